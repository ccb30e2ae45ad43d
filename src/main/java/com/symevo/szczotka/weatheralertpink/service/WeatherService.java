/*
 * Runs a polling loop that checks the weather for one woeid every 12 hours and alerts when
 * WeatherFetcher.isSevere accepts the current code or the first forecast code. startWeatherService
 * sends an intent carrying the woeid, and onCreate puts the service in the foreground on Android O
 * and later. onHandleIntent runs on the IntentService worker thread: it fetches through
 * WeatherFetcher, sleeps and repeats. The worker field is shared between that thread and the main
 * thread, where onStartCommand and onDestroy interrupt it to end the loop.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.model.Weather;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WeatherService extends IntentService {

    /** The handler thread, while onHandleIntent loops on it. */
    private volatile Thread worker;

    public WeatherService() {
        super("WeatherService");
    }

    public static void stopWeatherService(Context context) {
        context.stopService(new Intent(context, WeatherService.class));
    }

    /**
     * On Android O and later the service must call startForeground soon after
     * startForegroundService, which onCreate does.
     */
    public static void startWeatherService(Context context, String woeidStr) {

        Intent intent = new Intent(context, WeatherService.class);
        intent.setAction("com.symevo.szczotka.weatheralertpink.service.action.BAZ");
        intent.putExtra("woeid", woeidStr);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // The notification id comes from the clock's last four decimal digits, so it is below
        // 10000.
        int id = (int) (System.currentTimeMillis() % 10000);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel and icon that Notifier's alerts use.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("channel-01", "WeatherAlert", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(this, "channel-01")
                    .setSmallIcon(R.drawable.attention_48).build();
            startForeground(id, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A newer intent ends the running loop, so that it is handled next.
        if (worker != null) {
            worker.interrupt();
        }
        // super queues the new intent. IntentService runs queued intents one after another, so the
        // interrupted loop must return before this one starts.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String woeid = intent.getStringExtra("woeid");
            final Context appContext = getApplicationContext();
            // Without a woeid the intent is finished at once and no polling starts.
            if (woeid != null && !woeid.isEmpty() && appContext != null) {

                // One request queue per handled intent, reused by every pass of the loop.
                RequestQueue requestQueue = Volley.newRequestQueue(appContext);

                // Each pass queues one fetch and then sleeps. A newer intent or stopping the service
                // interrupts the sleep and ends the loop.
                worker = Thread.currentThread();
                while (true) {

                    WeatherFetcher.fetchWeather(woeid, "c", requestQueue,new WeatherFetcher.WeatherCallback() {
                        @Override
                        public void onSuccess(Weather weather) {

                            String message = "";
                            // Severe current condition: notify with an empty message. Otherwise, a
                            // severe first forecast entry gives a message of the tomorrow string,
                            // a comma and space, then its description. Any other case returns
                            // without notifying.
                            if (WeatherFetcher.isSevere(weather.condition.code)) {
                                // severe weather now: notify with an empty message
                            } else if (weather.forecasts.size() > 0) {

                                // check tomorrow's weather forecast
                                int code = weather.forecasts.get(0).code;
                                if (WeatherFetcher.isSevere(code)) {
                                    String tomorrow = getResources().getString(R.string.tomorrow);
                                    String condDsc = new ConditionText().getConditionDescription(code, appContext);
                                    message = tomorrow + ", " + condDsc;
                                } else {
                                    return;
                                }

                            } else {
                                return;
                            }

                            Notifier.showNotification(appContext, message);
                        }


                        // Errors are ignored; the next attempt comes after the sleep.
                        @Override
                        public void onError(VolleyError error) {

                        }
                    });

                    try {
                        // 60000 ms times 60 times 12 is 43,200,000 ms, or 12 hours, which still
                        // fits in an int. If the interrupt arrived during the fetch, sleep throws
                        // at once because the interrupt flag is already set.
                        Thread.sleep(60000 * 60 * 12);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

            }
        }
    }
}
