/*
 * A started service that the minute alarm runs to redraw the widget clock and the cached weather,
 * without any network request. Each start builds fresh RemoteViews, reattaches both click actions
 * and pushes them to every widget of WeatherAlertWidget through its component name.
 */
package com.symevo.szczotka.weatheralertpink.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.service.DateUtils;

/**
 * Service used to change clock display on widget.
 *
 *
 */
public class WidgetUpdateService extends Service {

	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only used through start calls.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Fetched once per service instance and reused by each start.
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		updateViews();

		return super.onStartCommand(intent, flags, startId);
	}

	private void updateViews() {
		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.weather_alert_widget);

		// set clock
		views.setTextViewText(R.id.hour,
				DateUtils.formatNow("HH:mm"));
		views.setTextViewText(R.id.nowDate,
				DateUtils.formatNow("EEEE, d MMMM"));

		if (preferences != null) {
			WidgetHelper.applyStoredWeather(views, preferences);
		}

		// set click intents
		views.setOnClickPendingIntent(R.id.main_widget,
				WidgetHelper.createActionIntent(getApplicationContext(), "ShowWeather"));
		views.setOnClickPendingIntent(R.id.refreshLay,
				WidgetHelper.createActionIntent(getApplicationContext(), "Refresh"));

		ComponentName componentName = new ComponentName(this,
				WeatherAlertWidget.class);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		// Replaces the full views of all widgets, so the click intents must be set again on each
		// redraw or taps would stop working.
		appWidgetManager.updateAppWidget(componentName, views);

		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager
				.getAppWidgetIds(componentName), R.layout.weather_alert_widget);
	}
}
