/*
 * Lets the user pick a city by typing into an autocomplete field. Once at least two characters are
 * typed, the adapter's filter passes the text to WeatherFetcher.searchPlaces and replaces its list
 * with the results; each row shows city, region and country. Choosing a row writes the location's
 * woeid, city name, country and a display summary to the default shared preferences, then closes
 * the activity. The adapter starts with a null list, so its count and lookups treat null as empty
 * until the first search result arrives.
 */
package com.symevo.szczotka.weatheralertpink.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.model.LocationInfo;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;

import java.util.ArrayList;
import java.util.List;

public class CityFinderActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cityfinder_layout);
        AutoCompleteTextView edtCity = findViewById(R.id.edtCity);
        // The null list passed here overwrites the field's empty default, so getCount returns 0
        // until a search publishes results.
        edtCity.setAdapter(new CityResultAdapter(this,null));
        edtCity.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type into the focused field at once.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which returns the
                // LocationInfo from the most recent search results.
                LocationInfo city = (LocationInfo) parent.getItemAtPosition(position);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CityFinderActivity.this).edit();
                editor.putString(WeatherKeys.woeid, city.getWoeid());
                editor.putString(WeatherKeys.cityName, city.getCityName());
                editor.putString(WeatherKeys.country, city.getCountry());
                // The summary is the summary_loc text followed by "City, Country", for example the
                // label then " Paris, France".
                editor.putString(WeatherKeys.location,
                        getResources().getText(R.string.summary_loc) + " " + city.getCityName() + ", " + city.getCountry());
                // commit writes synchronously, so the values are stored before finish() closes the
                // screen.
                editor.commit();
                finish();
            }
        });
    }

    private class CityResultAdapter extends ArrayAdapter implements Filterable {

        private List<LocationInfo> cities = new ArrayList<LocationInfo>();
        private Context context;

        public CityResultAdapter(Context context,List<LocationInfo> cities) {
            super(context, R.layout.cityresult_layout, cities);
            this.cities = cities;
            this.context = context;
        }

        public LocationInfo getCity(int position) {
            // The null check covers the state before any search, when there is no list yet.
            return cities != null ? cities.get(position) : null;
        }

        @Override
        public int getCount() {
            return cities != null ? cities.size() : 0;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint != null) {
                        // A null constraint or one shorter than two characters returns results
                        // with null values and count 0; publishResults then sets cities to null
                        // and the dropdown shows nothing.
                        if (constraint.length() < 2) {
                            return results;
                        } else {
                            List<LocationInfo> cities = WeatherFetcher.searchPlaces(constraint.toString());
                            results.values = cities;
                            results.count = cities.size();
                            return results;
                        }
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the whole list rather than merging; this runs on the UI thread,
                    // after performFiltering has finished.
                    cities = (List<LocationInfo>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's hash code as its id, and 0 while there is no list.
            return cities != null ? cities.get(position).hashCode() : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            LayoutInflater inflater = null;
            if (v == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.cityresult_layout, viewGroup, false);
            }
            TextView txtCityName = v.findViewById(R.id.txtCityName);
            // A row reads like "Paris, Ile-de-France, France". There is no null check here,
            // because rows are requested only while getCount is above 0.
            txtCityName.setText(cities.get(position).getCityName() + ", " +
                    cities.get(position).getRegion() + ", " + cities.get(position).getCountry());
            return v;
        }
    }
}
