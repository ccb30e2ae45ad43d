/*
 * Robolectric tests of the home-screen widget against WeatherServer. Placing it fetches, stores
 * and draws the weather, schedules a one-minute alarm for WidgetUpdateService and starts
 * WeatherService. Refresh shows progress and reports a missing network. A widget with no city asks
 * for one, and disabling the last widget cancels the alarm. The clock update redraws from stored
 * preferences without any request.
 */
package com.symevo.szczotka.weatheralertpink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevo.szczotka.weatheralertpink.activity.MainActivity;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.BitmapUtils;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;
import com.symevo.szczotka.weatheralertpink.service.WeatherService;
import com.symevo.szczotka.weatheralertpink.widget.WeatherAlertWidget;
import com.symevo.szczotka.weatheralertpink.widget.WidgetUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private View placeWarsawWidget() throws InterruptedException {
        preferences().edit().putString(WeatherKeys.woeid, "523920").putString(WeatherKeys.cityName, "Warsaw").commit();
        int id = widgets().createWidget(WeatherAlertWidget.class, R.layout.weather_alert_widget);
        // The stored icon is what this waits on before the widget is read.
        idleUntil(() -> preferences().getString(WeatherKeys.weatherIcon, null) != null);
        // The placing broadcasts start more fetches than one: let them all arrive.
        settle(50);
        return widgets().getViewFor(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        return shadowOf(view.findViewById(R.id.main_widget).getBackground()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsAndStoresTheWeatherAndSchedulesTheClock() throws Exception {
        View view = placeWarsawWidget();

        // The clock shows two-digit hours and minutes.
        assertTrue(text(view, R.id.hour).matches("\\d\\d:\\d\\d"));
        assertEquals("Warsaw", text(view, R.id.city));
        // Values from the Warsaw line of the data file. Its stored code 11 is rainy but not
        // severe, snowy or stormy, so the background below is rain.
        assertEquals("4", text(view, R.id.temp));
        assertEquals("\u00b0C", text(view, R.id.tempUnit));
        assertEquals("5 \u00b0C", text(view, R.id.tempMax));
        assertEquals("1 \u00b0C", text(view, R.id.tempMin));
        assertEquals(preferences().getString(WeatherKeys.lastRefreshDate, null), text(view, R.id.actual));
        assertEquals(R.drawable.widget_background_rain, background(view));
        assertNotNull(((ImageView) view.findViewById(R.id.imgWeather)).getDrawable());

        assertEquals("4", preferences().getString(WeatherKeys.weatherTemp, null));
        assertEquals(11, preferences().getInt(WeatherKeys.code, 0));
        assertEquals("7:39 am", preferences().getString(WeatherKeys.sunRise, null));
        assertEquals("3:24 pm", preferences().getString(WeatherKeys.sunSet, null));
        // The icon is kept in preferences as a string that BitmapUtils can decode back.
        assertNotNull(BitmapUtils.decodeBitmap(preferences().getString(WeatherKeys.weatherIcon, null)));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 60000 ms, one minute.
        assertEquals(60000L, alarm.getIntervalMs());
        assertEquals(WidgetUpdateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent alerts = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), alerts.getComponent().getClassName());
        // The alert service gets the chosen woeid as an extra.
        assertEquals("523920", alerts.getStringExtra("woeid"));

        view.findViewById(R.id.main_widget).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshShowsProgressAndAFailedFetchWithoutNetworkShowsTheToast() throws Exception {
        View view = placeWarsawWidget();
        // The next fetch goes to a service that answers nothing until it is closed.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The socket's backlog accepts the connection but never answers, so the fetch hangs
            // and the progress bar stays visible until the socket is closed.
            WeatherFetcher.forecastUrlFormat = "http://127.0.0.1:" + silent.getLocalPort() + "/%s/%s";
            // With no active network, NetworkChecker reports false, which is what the toast below
            // depends on.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

            view.findViewById(R.id.refreshLay).performClick();
            idleUntil(() -> view.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view.findViewById(R.id.imgRefresh).getVisibility());
            // Accepts the pending fetch within 10 s and closes it, which makes the request fail.
            silent.setSoTimeout(10000);
            silent.accept().close();
        }
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> view.findViewById(R.id.imgRefresh).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.progressBar1).getVisibility());
        // Exactly one toast, for the failed refresh.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void widgetWithoutACityAsksForOne() {
        widgets().createWidget(WeatherAlertWidget.class, R.layout.weather_alert_widget);
        assertEquals("Choose a city first", ShadowToast.getTextOfLatestToast());
        // No city means no request reached the server.
        assertEquals(0, server.answered.get());
    }

    @Test
    public void removingTheLastWidgetStopsTheClock() {
        widgets().createWidget(WeatherAlertWidget.class, R.layout.weather_alert_widget);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // The system sends the last removal to a new provider instance.
        new WeatherAlertWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // The disabled broadcast cancels the repeating alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void clockUpdateRedrawsTheStoredWeatherWithoutFetching() throws Exception {
        View view = placeWarsawWidget();
        // The request count before the update must not grow.
        int answered = server.answered.get();
        ((TextView) view.findViewById(R.id.temp)).setText("");
        // The temperature is blanked and the background reset, so only a redraw can bring back the
        // stored values.
        view.findViewById(R.id.main_widget).setBackgroundResource(R.drawable.widget_background);

        // The start command runs inside this call, so the redrawn views can be asserted without
        // waiting.
        Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);

        assertEquals("4", text(view, R.id.temp));
        assertEquals("Warsaw", text(view, R.id.city));
        assertEquals(R.drawable.widget_background_rain, background(view));
        assertEquals(answered, server.answered.get());
    }
}
