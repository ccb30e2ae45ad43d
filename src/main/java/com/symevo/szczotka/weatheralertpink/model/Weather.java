/*
 * Plain data holder for one weather report. Nested classes group wind, atmosphere, astronomy,
 * image, location, current condition and per-day forecasts. The report owns one instance of each,
 * created eagerly so fields can be filled without null checks. Forecast entries are appended
 * through addForecast, which also turns their date text into a Date. WeatherService reads
 * condition.code and the first entry of forecasts to decide whether to alert.
 */
package com.symevo.szczotka.weatheralertpink.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Weather {

        public static class Wind {
            public int chill;
            public float direction;
            public float speed;
            public int extra;
        }

        public static class Atmosphere {
            public int humidity;
            public float visibility;
            public float pressure;
            public int rising;
        }

        public static class Astronomy {
            public String sunrise;
            public String sunset;
            public String date;
        }

        public static class Image {
            public String title;
            public String description;
            public String link;
            public String url;
            public String temperature;
            public String pressure;
            public String distance;
            public String speed;
        }

        public static class Location {
            public String city;
            public String region;
            public String country;
        }

        public static class Forecast {
            public int high;
            public int low;
            public Date date;
            public int code;
            public String dateText;
        }

        /**
         * Unlike the other nested classes this one is an inner class, so a Condition can only be
         * created through a Weather instance, as the condition field does.
         */
        public class Condition {
            public String text;
            public int code;
            public String date;
            public int temp;
        }

        public String title;

        public String lastUpdate;

        public Condition condition = new Condition();

        public Atmosphere atmosphere = new Atmosphere();

        public Wind wind = new Wind();

        public Forecast forecast = new Forecast();

        public Astronomy astronomy = new Astronomy();

        public Location location = new Location();

        public Image image = new Image();

        public List<Forecast> forecasts = new ArrayList<Forecast>();

        /**
         * Marks the condition as not available until real data is stored; that constant has no
         * case in ConditionText, so an unfilled report yields an empty description.
         */
        public Weather () {
            condition.code = WeatherCode.NotAvailable.getCode();
        }

        public void addForecast(int code, String dateText, int high, int low){
            Forecast f = new Forecast();
            f.code = code;
            f.dateText = dateText;
            f.high = high;
            f.low = low;
            // parse
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            // The text must read as day, English month abbreviation and year, separated by spaces.
            // If parsing fails, the stack trace is printed, date stays null and the entry is still
            // appended with its text.
            try {
                f.date = sdf.parse(dateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            forecasts.add(f);
        }
}
