/*
 * Tests the plain rules. It checks which condition codes WeatherFetcher counts as severe, rainy,
 * stormy and snowy, and which background WidgetHelper picks from sunrise, sunset and code. It also
 * checks how a forecast reply from WeatherServer is parsed into Weather. The background test
 * renders RemoteViews and reads the resource id the drawable was created from.
 */
package com.symevo.szczotka.weatheralertpink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.symevo.szczotka.weatheralertpink.model.Weather;
import com.symevo.szczotka.weatheralertpink.model.WeatherCode;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;
import com.symevo.szczotka.weatheralertpink.widget.WidgetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<Integer> codesWhere(IntPredicate rule) {
        // Runs through 0 to 47 inclusive, every defined code but NotAvailable, which is checked on
        // its own.
        return IntStream.rangeClosed(0, 47).filter(rule).boxed().collect(Collectors.toList());
    }

    @Test
    public void codesAreSortedIntoSevereRainyStormyAndSnowy() {
        // The groups overlap: 10 and 17 are both severe and rainy, and 0 to 4 are both severe and
        // stormy, while 3200 belongs to none.
        assertEquals(List.of(0, 1, 2, 3, 4, 8, 10, 13, 17, 22, 35, 36, 41, 43, 45), codesWhere(WeatherFetcher::isSevere));
        assertEquals(List.of(5, 6, 9, 10, 11, 17, 35, 38, 39), codesWhere(WeatherFetcher::isRainy));
        assertEquals(List.of(0, 1, 2, 3, 4, 37, 45, 47), codesWhere(WeatherFetcher::isStormy));
        assertEquals(List.of(7, 13, 14, 15, 16, 41, 42, 43, 46), codesWhere(WeatherFetcher::isSnowy));
        int notAvailable = WeatherCode.NotAvailable.getCode();
        assertFalse(WeatherFetcher.isSevere(notAvailable) || WeatherFetcher.isRainy(notAvailable)
                || WeatherFetcher.isStormy(notAvailable) || WeatherFetcher.isSnowy(notAvailable));
    }

    /**
     * Fresh views for every call, so no background carries over from the previous case.
     */
    private int background(String sunrise, String sunset, int code) {
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.weather_alert_widget);
        WidgetHelper.applyBackground(sunrise, sunset, code, views);
        View widget = views.apply(app, null);
        return shadowOf(widget.findViewById(R.id.main_widget).getBackground()).getCreatedFromResId();
    }

    @Test
    public void backgroundFollowsSnowThenStormThenRainThenDayOrNight() throws Exception {
        // The whole day lies between these sunrise and sunset times but for its last minute.
        while (LocalTime.now().getHour() == 23 && LocalTime.now().getMinute() == 59) {
            Thread.sleep(1000);
        }
        String sunrise = "12:00 am";
        String sunset = "11:59 pm";
        // Order of precedence: 13 is snowy and severe, so it gets snow. 4 is stormy and severe, so
        // it gets thunderstorms. 17 is rainy and severe, so it gets rain. 32 is in no group, so it
        // gets the day background.
        assertEquals(R.drawable.widget_background_snow, background(sunrise, sunset, 13));
        assertEquals(R.drawable.widget_background_thunderstorms, background(sunrise, sunset, 4));
        assertEquals(R.drawable.widget_background_rain, background(sunrise, sunset, 17));
        assertEquals(R.drawable.widget_background, background(sunrise, sunset, 32));
        // With the times swapped, now lies outside the window, which gives night.
        assertEquals(R.drawable.widget_background_night, background(sunset, sunrise, 32));
        // An unreadable sunrise gives the night background rather than an exception.
        assertEquals(R.drawable.widget_background_night, background("noon", sunset, 32));
    }

    @Test
    public void forecastReplyIsParsedIntoWeather() throws Exception {
        AtomicReference<Weather> reply = new AtomicReference<>();
        // A fresh queue asking in Fahrenheit. Errors are dropped, so a failed fetch shows up as
        // idleUntil timing out.
        WeatherFetcher.fetchWeather("2459115", "f", Volley.newRequestQueue(app), new WeatherFetcher.WeatherCallback() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(Weather weather) {
                reply.set(weather);
            }
        });
        idleUntil(() -> reply.get() != null);
        Weather weather = reply.get();

        // Asking in "f" makes the reply carry the degree-F and mph unit labels.
        assertEquals("\u00b0F", weather.image.temperature);
        assertEquals("mph", weather.image.speed);
        assertEquals("New York", weather.location.city);
        assertEquals("New York", weather.location.region);
        assertEquals("United States", weather.location.country);
        assertEquals(41, weather.wind.chill);
        assertEquals(310f, weather.wind.direction, 0);
        assertEquals(11f, weather.wind.speed, 0);
        assertEquals(52, weather.atmosphere.humidity);
        assertEquals(30.15f, weather.atmosphere.pressure, 0.001);
        assertEquals(9.94f, weather.atmosphere.visibility, 0.001);
        assertEquals("7:12 am", weather.astronomy.sunrise);
        assertEquals("4:30 pm", weather.astronomy.sunset);
        // lastUpdate is taken from the condition's date.
        assertEquals(weather.condition.date, weather.lastUpdate);
        assertEquals(32, weather.condition.code);
        assertEquals(41, weather.condition.temp);
        assertEquals("Sunny", weather.condition.text);

        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // forecast is today's entry, with its date text in English "dd MMM yyyy" form.
        assertEquals(day.format(new Date()), weather.forecast.dateText);
        assertEquals(43, weather.forecast.high);
        assertEquals(30, weather.forecast.low);
        // The list holds six entries starting tomorrow, so today's entry is not in it.
        assertEquals(6, weather.forecasts.size());
        Weather.Forecast tomorrow = weather.forecasts.get(0);
        assertEquals(day.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)), day.format(tomorrow.date));
        assertEquals(34, tomorrow.code);
        assertEquals(45, tomorrow.high);
        assertEquals(32, tomorrow.low);
    }
}
