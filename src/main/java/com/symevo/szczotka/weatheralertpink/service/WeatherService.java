package com.symevo.szczotka.weatheralertpink.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.u;
import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.b.Weather;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class WeatherService extends IntentService {

    public WeatherService() {
        super("WeatherService");
    }

    public static void stopWeatherService(Context context) {
        context.stopService(new Intent(context, WeatherService.class));
    }

    /**
     * On Android O and later the service must be started as a foreground service. It then has to
     * call startForeground soon after, which onCreate does.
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
        // Millisecond clock mod 10000, so the id is in 0..9999.
        int id = (int) (System.currentTimeMillis() % 10000);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this).build();
            startForeground(id, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String woeid = intent.getStringExtra("woeid");
            final Context appContext = getApplicationContext();
            // A missing or empty woeid, or no application context, does nothing and the service
            // finishes.
            if (woeid != null && !woeid.isEmpty() && appContext != null) {

                o requestQueue = n.a(appContext);

                // Never exits. Each pass queues one fetch and then sleeps, so this handler thread
                // stays occupied and later intents wait behind it.
                while (true) {

                    WeatherFetcher.fetchWeather(woeid, "c", requestQueue,new WeatherFetcher.WeatherCallback() {
                        @Override
                        public void onSuccess(Weather weather) {

                            String message = "";
                            // A severe current condition notifies with an empty message.
                            if (WeatherFetcher.isSevere(weather.condition.code)) {
                                // severe weather now: notify with an empty message
                            } else if (weather.forecasts.size() > 0) {

                                // check tomorrow's weather forecast
                                int code = weather.forecasts.get(0).code;
                                // Only a severe forecast notifies, with a message of the tomorrow
                                // text, a comma, then the condition description.
                                if (WeatherFetcher.isSevere(code)) {
                                    String tomorrow = getResources().getString(R.string.tomorrow);
                                    String condDsc = new ConditionText().getConditionDescription(code, appContext);
                                    message = tomorrow + ", " + condDsc;
                                } else {
                                    return;
                                }

                            } else {
                                // With no forecasts and no severe current condition, nothing is
                                // shown.
                                return;
                            }

                            Notifier.showNotification(appContext, message);
                        }


                        @Override
                        public void onError(u error) {

                        }
                    });

                    try {
                        // 60000 * 60 * 12 = 43,200,000 ms, which is 12 hours and still fits in an
                        // int.
                        Thread.sleep(60000 * 60 * 12);
                    } catch (InterruptedException e) {
                        // An interrupt only logs. The loop goes on and fetches again at once.
                        e.printStackTrace();
                    }
                }

            }
        }
    }
}
