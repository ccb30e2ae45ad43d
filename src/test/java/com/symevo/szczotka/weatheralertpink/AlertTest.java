/*
 * Robolectric tests of the alert path. WeatherService is started the way the widget starts it and
 * fetches from the local WeatherServer. It then posts or withholds notification 112 according to
 * the condition codes, the vibrate preference and the alerts switch. Each test rewrites the data
 * line through setWeather before the service runs. One test also checks that a later start
 * replaces the city being checked and that destroying the service ends its worker thread.
 */
package com.symevo.szczotka.weatheralertpink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symevo.szczotka.weatheralertpink.activity.MainActivity;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.WeatherService;
import com.symevo.szczotka.weatheralertpink.widget.WeatherAlertWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class AlertTest extends ServerTest {

    /**
     * String.format fills the first slot with the current condition code and the second with the
     * next day's code. The two severe-weather tests bear this out: 11 and 0 give "Tomorrow,
     * Tornado", while 3 and 11 give an alert with no day text.
     */
    private static final String WARSAW = "523920|Warsaw|Masovian|Poland|%s|Text|4|7:39 am|3:24 pm|250|22|91|1004|8|11:5:1,%s:6:2";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the alert service as the widget does and returns what it posts after one fetch. */
    private Notification alertFor(String woeid) throws InterruptedException {
        // Under Robolectric this only records the start intent; the service is built from that
        // intent and one start command is run by hand.
        WeatherService.startWeatherService(app, woeid);
        Robolectric.buildService(WeatherService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waiting for at least one answer and then about half a second more lets the reply be
        // parsed and any notification posted; fairWeatherPostsNothing needs this delay to trust a
        // null.
        idleUntil(() -> server.answered.get() > 0);
        settle(25);
        // Null when the service posted nothing.
        return notifications().getNotification(112);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void severeWeatherTomorrowPostsAnAlertThatOpensTheMainScreen() throws Exception {
        setWeather("523920", String.format(WARSAW, 11, 0));
        // With vibrate switched off the defaults hold only the sound; the next test leaves the
        // preference unset and gets sound plus vibrate.
        preferences().edit().putBoolean("notifications_new_message_vibrate", false).commit();

        Notification alert = alertFor("523920");
        assertEquals("Weather Alert", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Severe weather ahead", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tomorrow, Tornado", alert.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(Notification.DEFAULT_SOUND, alert.defaults);
        Intent[] opens = shadowOf(alert.contentIntent).getSavedIntents();
        // The pending intent can carry several intents, and the last one is the screen that opens.
        assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void severeWeatherNowPostsAnAlert() throws Exception {
        setWeather("523920", String.format(WARSAW, 3, 11));
        Notification alert = alertFor("523920");
        // Severe weather now gives empty sub text instead of the "Tomorrow, ..." form.
        assertEquals("", alert.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, alert.defaults);
    }

    @Test
    public void fairWeatherPostsNothing() throws Exception {
        // The copied data file's line for this woeid is left as is, and no alert is expected for
        // it.
        assertNull(alertFor("505120"));
    }

    @Test
    public void aNewCityTakesOverTheRunningCheckAndStoppingEndsIt() throws Exception {
        setWeather("523920", String.format(WARSAW, 11, 0));
        // The first start is for a city whose weather is left unchanged. The foreground
        // notification must have an icon and a channel that exists.
        WeatherService.startWeatherService(app, "505120");
        ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(running.getSmallIcon());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(running.getChannelId()));
        idleUntil(() -> server.answered.get() > 0);

        // A second intent on the same controller, with start id 2, switches the check to the
        // severe city; the alert that follows shows the new city took over.
        WeatherService.startWeatherService(app, "523920");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idleUntil(() -> notifications().getNotification(112) != null);

        // The worker thread is read through the service's looper field, so that after destroy the
        // test can require it to end within 10 s.
        Thread worker = ((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).getThread();
        service.destroy();
        worker.join(10000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void alertsOffStopTheServiceAndPostNothing() throws Exception {
        // Alerts are switched off and a woeid is stored before the widget is placed, so placing it
        // stops WeatherService instead of starting it.
        preferences().edit().putBoolean("notifications_new_message", false)
                .putString(WeatherKeys.woeid, "523920").commit();
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherAlertWidget.class, R.layout.weather_alert_widget);
        assertEquals(WeatherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        setWeather("523920", String.format(WARSAW, 11, 0));
        // Even when started directly with severe weather, the service posts nothing.
        assertNull(alertFor("523920"));
    }
}
