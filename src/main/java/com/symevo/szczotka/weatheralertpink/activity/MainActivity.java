/*
 * Hosts the settings screen on a layout that also holds a forecast grid and a button that opens
 * the weather page in a browser. onCreate loads the preferences, builds one Volley queue and hands
 * it to the ForecastAdapter. onResume reads the stored location, woeid and temperature unit from
 * the default shared preferences and refetches with that same queue. A successful fetch hands the
 * forecast list to the adapter and redraws the grid; a failed one leaves the earlier cells in
 * place.
 */
package com.symevo.szczotka.weatheralertpink.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.adapter.ForecastAdapter;
import com.symevo.szczotka.weatheralertpink.model.Weather;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;

/**
 * Launcher screen: the chosen location, its forecast grid, the weather page and the settings
 * that the widget, WeatherService and Notifier read.
 */
public class MainActivity extends PreferenceActivity {

    private RequestQueue requestQueue;

    private ForecastAdapter forecastAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        // onResume looks up the location preference declared in this resource, so it has to be
        // loaded here before the first resume.
        addPreferencesFromResource(R.xml.settings);

        // One queue serves both the adapter's image requests and every resume's forecast fetch for
        // the life of the activity.
        requestQueue = Volley.newRequestQueue(this);
        forecastAdapter = new ForecastAdapter(this, requestQueue);
        ((GridView) findViewById(R.id.forecastGrid)).setAdapter(forecastAdapter);

        findViewById(R.id.btnWeatherPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is built at each click rather than in onCreate, so a city picked
                // after the screen opened is the one shown.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WeatherFetcher.buildWeatherPageUrl(MainActivity.this))));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from CityFinderActivity or a settings change shows the new choice.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored location the summary falls back to the initial_warning string, which the
        // tests read as "Choose a city first".
        findPreference(WeatherKeys.location).setSummary(
                preferences.getString(WeatherKeys.location, getString(R.string.initial_warning)));

        // No woeid means no fetch, so the grid keeps what it showed; the unit falls back to "c"
        // when none is stored.
        String woeid = preferences.getString(WeatherKeys.woeid, null);
        if (woeid != null) {
            WeatherFetcher.fetchWeather(woeid, preferences.getString(WeatherKeys.tempUnit, "c"),
                    requestQueue, new WeatherFetcher.WeatherCallback() {

                        // Errors are dropped, and the grid keeps its previous forecasts.
                        @Override
                        public void onError(VolleyError error) {
                        }

                        @Override
                        public void onSuccess(Weather weather) {
                            // setForecasts only swaps the data; notifyDataSetChanged makes the
                            // GridView ask for its cell views again.
                            forecastAdapter.setForecasts(weather.forecasts);
                            forecastAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }
}
