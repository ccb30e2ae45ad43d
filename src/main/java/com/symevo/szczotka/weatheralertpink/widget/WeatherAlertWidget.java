/*
 * Drives the home screen widget: it draws the clock, shows cached weather, refreshes it over the
 * network and schedules a repeating alarm that starts WidgetUpdateService. System callbacks and
 * the two click actions all lead to updateAllWidgets, which builds fresh RemoteViews for each
 * widget id. refreshWidget first paints values cached in shared preferences, then fetches new
 * weather asynchronously. On success it writes both the views and the same preference keys that
 * WidgetHelper and the update service read back later. The fields belong to this receiver
 * instance, so refreshRequested and alarmScheduled only carry over between calls made on that same
 * instance.
 */
package com.symevo.szczotka.weatheralertpink.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.activity.MainActivity;
import com.symevo.szczotka.weatheralertpink.model.Weather;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.BitmapUtils;
import com.symevo.szczotka.weatheralertpink.service.DateUtils;
import com.symevo.szczotka.weatheralertpink.service.IconLoader;
import com.symevo.szczotka.weatheralertpink.service.NetworkChecker;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;
import com.symevo.szczotka.weatheralertpink.service.WeatherService;

import java.util.Calendar;

/**
 * Controls widget created for application.
 * 
 * 
 */
public class WeatherAlertWidget extends AppWidgetProvider {

	/**
	 * Created lazily in refreshWidget and reused for both the forecast and the icon requests of
	 * this instance.
	 */
	private RequestQueue requestQueue;

	/**
	 * Guards scheduleUpdates so that one instance registers the alarm at most once.
	 */
	boolean alarmScheduled;

	/**
	 * Held so that a later scheduleUpdates or onDisabled on the same instance can cancel the
	 * alarm.
	 */
	private PendingIntent updateIntent;

	private IconLoader iconLoader = new IconLoader();

	private SharedPreferences preferences;

	/**
	 * Set by the Refresh action before updateAllWidgets runs; the error callback checks it so the
	 * network toast appears only for a user refresh, then clears it.
	 */
	private boolean refreshRequested;

	/**
	 * Swaps the progress bar back for the refresh image and pushes the whole view set for one
	 * widget. Every path of refreshWidget past the preferences check ends here, so the spinner
	 * shown by Refresh is hidden again.
	 */
	private void showRefreshIcon(RemoteViews views,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		views.setViewVisibility(R.id.progressBar1,
				View.GONE);
		views.setViewVisibility(R.id.imgRefresh,
				View.VISIBLE);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Uses REST service to refresh widget content.
	 * 
	 * @param views
	 *            displayed ones.
	 * @param app
	 *            to perform update on.
	 */
	private void refreshWidget(final RemoteViews views, final Context app,
			final AppWidgetManager appWidgetManager, final int appWidgetId) {
		// Cached on first use; applyStoredWeather and both callbacks read and write through this
		// same object.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(app);
		}

		if (preferences == null) {
			return;
		}

		final String woeid = preferences.getString(WeatherKeys.woeid, null);
		if (woeid != null) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(app);
			}
			
			String tempUnit = preferences.getString(WeatherKeys.tempUnit, "c");

			// Paints the cached values first, so the last known weather shows while the request is
			// in flight; updateWidget pushes these views right after this method returns.
			WidgetHelper.applyStoredWeather(views, preferences);

			// Starts or stops the background service on each refresh, according to the
			// notification setting.
			updateWeatherService(woeid, app);

			WeatherFetcher.fetchWeather(woeid, tempUnit, requestQueue,
					new WeatherFetcher.WeatherCallback() {

						@Override
						public void onError(VolleyError err) {
							// Scheduled refreshes and failures while the network is up get no
							// toast; in every case the refresh icon is restored.
							if (refreshRequested
									&& !NetworkChecker.isNetworkAvailable(app)) {

								refreshRequested = false;

								Toast toast = Toast.makeText(app,
										R.string.network_unavailable,
										Toast.LENGTH_SHORT);
								toast.show();
							}

							showRefreshIcon(views, appWidgetManager, appWidgetId);
						}

						@Override
						public void onSuccess(Weather weather) {
							if (weather != null) {
								// Views and preferences are written in pairs, so a later redraw by
								// applyStoredWeather shows the same text as this response; for
								// example, low 12 with unit °C is stored as 12 °C.
								SharedPreferences.Editor writePreferenes = preferences.edit();

								String dateString = DateUtils
										.formatNow("dd.MM.yyyy HH:mm");

								views.setTextViewText(R.id.actual, dateString);

								writePreferenes.putString(
										WeatherKeys.lastRefreshDate, dateString);

								views.setTextViewText(R.id.city,
										weather.location.city);

								views.setTextViewText(R.id.temp, String
										.valueOf(weather.condition.temp));
								writePreferenes.putString(
										WeatherKeys.weatherTemp,
										String.valueOf(weather.condition.temp));

								views.setTextViewText(R.id.tempUnit,
										weather.image.temperature);
								writePreferenes.putString(
										WeatherKeys.weatherTempUnit,
										weather.image.temperature);

								String tempMin = weather.forecast.low
										+ " "
										+ weather.image.temperature;

								views.setTextViewText(R.id.tempMin, tempMin);
								writePreferenes.putString(
										WeatherKeys.weatherMinTemp, tempMin);

								String tempMax = weather.forecast.high
										+ " "
										+ weather.image.temperature;

								views.setTextViewText(R.id.tempMax, tempMax);
								writePreferenes.putString(
										WeatherKeys.weatherMaxTemp, tempMax);

								int code = weather.condition.code;
								writePreferenes.putInt(WeatherKeys.code, code);

								writePreferenes.putString(WeatherKeys.sunRise, weather.astronomy.sunrise);
								writePreferenes.putString(WeatherKeys.sunSet, weather.astronomy.sunset);

								// The background is chosen from the fresh code and sun times,
								// which are also stored above for later redraws.
								WidgetHelper.applyBackground(
										weather.astronomy.sunrise,
										weather.astronomy.sunset, code, views);

								// The icon arrives after this callback; its own editor stores the
								// encoded bitmap, and the views are pushed again once the image is
								// set.
								iconLoader.loadIcon(code, requestQueue,
										new IconLoader.IconCallback() {

											@Override
											public void onIconLoaded(Bitmap bit) {
												SharedPreferences.Editor edit = preferences.edit();

												String base64 = BitmapUtils
														.encodeBitmap(bit);

												edit.putString(
														WeatherKeys.weatherIcon,
														base64);

												views.setImageViewBitmap(
														R.id.imgWeather, bit);

												edit.commit();

												appWidgetManager
														.updateAppWidget(
																appWidgetId,
																views);
											}
										});

								// Commits every field of this response in one write.
								writePreferenes.commit();

							}

							showRefreshIcon(views, appWidgetManager, appWidgetId);
						}
					});
		} else {
			// No place has been chosen yet, so the user is warned and no request is made.
			Toast.makeText(app, R.string.initial_warning, Toast.LENGTH_SHORT)
					.show();

			showRefreshIcon(views, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * The setting defaults to true, so the service runs unless the user turned notifications off.
	 */
	private void updateWeatherService(final String woeid, final Context app) {

		final boolean isServiceEnabled = preferences.getBoolean(
				"notifications_new_message", true);

		if (isServiceEnabled) {
			WeatherService.startWeatherService(app, woeid);
		} else {
			WeatherService.stopWeatherService(app);
		}

	}

	/**
	 * Registers a repeating RTC alarm that starts WidgetUpdateService every 60000 ms, once a
	 * minute; RTC does not wake a sleeping device. The first trigger is the top of the current
	 * hour, which is already past, so the first run fires right away; for example, 14:37:12
	 * becomes 14:00:00.000.
	 */
	private void scheduleUpdates(Context context) {
		if (!alarmScheduled) {
			alarmScheduled = true;

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			if (updateIntent != null) {
				alarmManager.cancel(updateIntent);
			}

			Calendar calendar = Calendar.getInstance();

			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long firstUpdateTime = calendar.getTime().getTime();

			Intent updateIntentLocal = new Intent(context,
					WidgetUpdateService.class);

			if (updateIntent == null) {
				// Created with request code 0; onDisabled looks up an intent with these same
				// values to cancel the alarm.
				updateIntent = PendingIntent.getService(context, 0,
						updateIntentLocal, PendingIntent.FLAG_CANCEL_CURRENT);
			}

			alarmManager.setRepeating(AlarmManager.RTC, firstUpdateTime, 60000L, updateIntent);
		}
	}

	/**
	 * Redraws every placed widget of this provider; when none exist, the blank layout is still
	 * pushed to the component.
	 */
	public void updateAllWidgets(Context app) {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int[] ids = manager.getAppWidgetIds(new ComponentName(app,
				WeatherAlertWidget.class));

		for (int i = 0; i < ids.length; ++i) {
			updateWidget(app, manager, ids[i]);
		}

		if (ids.length == 0) {
			RemoteViews view = new RemoteViews(app.getPackageName(),
					R.layout.weather_alert_widget);

			manager.updateAppWidget(new ComponentName(app,
					WeatherAlertWidget.class), view);
		}
	}

	/**
	 * Builds a fresh view set with the clock, click actions and cached weather, then pushes it;
	 * network results arrive later and are pushed again by the callbacks.
	 */
	void updateWidget(Context app, AppWidgetManager appWidgetManager,
			int appWidgetId) {

		final RemoteViews views = new RemoteViews(app.getPackageName(),
				R.layout.weather_alert_widget);

		// set time
		views.setTextViewText(R.id.hour,
				DateUtils.formatNow("HH:mm"));
		views.setTextViewText(R.id.nowDate,
				DateUtils.formatNow("EEEE, d MMMM"));

		// set click intents
		views.setOnClickPendingIntent(R.id.main_widget,
				WidgetHelper.createActionIntent(app, "ShowWeather"));

		views.setOnClickPendingIntent(R.id.refreshLay,
				WidgetHelper.createActionIntent(app, "Refresh"));

		refreshWidget(views, app, appWidgetManager, appWidgetId);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// The system sends this to a new instance: look up the alarm's intent if it is not held.
		if (updateIntent == null) {
			updateIntent = PendingIntent.getService(context, 0, new Intent(context,
					WidgetUpdateService.class), PendingIntent.FLAG_NO_CREATE);
		}
		// FLAG_NO_CREATE yields null when no matching intent exists, so in that case nothing is
		// cancelled.
		if (updateIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(updateIntent);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		updateAllWidgets(context);

		scheduleUpdates(context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled before the custom actions below are checked.
		super.onReceive(context, intent);

		String action = intent.getAction();

		// A tap on the widget body resets the widget to its plain layout and opens MainActivity in
		// a fresh task. NEW_TASK is needed because a receiver context has no activity task. This
		// branch returns before updateAllWidgets.
		if ("ShowWeather".equals(action)) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			final RemoteViews views = new RemoteViews(
					context.getPackageName(), R.layout.weather_alert_widget);

			appWidgetManager.updateAppWidget(new ComponentName(context,
					WeatherAlertWidget.class), views);

			Intent openMainActivity = new Intent(context, MainActivity.class);
			openMainActivity
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(openMainActivity);

			return;
		} else if ("Refresh".equals(action)
				|| "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)) {
			// A Refresh tap or the resize broadcast shows the progress bar on all widgets at once
			// and marks the refresh as user requested; the update call below performs the refresh.
			final RemoteViews views = new RemoteViews(
					context.getPackageName(), R.layout.weather_alert_widget);

			// show progress
			views.setViewVisibility(R.id.progressBar1,
					View.VISIBLE);
			views.setViewVisibility(R.id.imgRefresh,
					View.GONE);

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);

			appWidgetManager.updateAppWidget(new ComponentName(context,
					WeatherAlertWidget.class), views);

			refreshRequested = true;
		}

		// Every other action also redraws all widgets, including the standard widget broadcasts
		// already handled by the base class.
		updateAllWidgets(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		updateAllWidgets(context);

		scheduleUpdates(context);
	}
}
