/*
 * Robolectric tests of the main screen against the local WeatherServer. They cover picking a city
 * in CityFinderActivity and seeing it after resume, and the forecast grid in both temperature
 * units. They also check the weather page intent and that the preference rows write the keys the
 * alerts and widget read. Activities are driven through ActivityController, and idleUntil waits
 * for Volley's replies.
 */
package com.symevo.szczotka.weatheralertpink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.symevo.szczotka.weatheralertpink.activity.CityFinderActivity;
import com.symevo.szczotka.weatheralertpink.activity.MainActivity;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {

    @Test
    public void choosingACityStoresItAndShowsItOnTheMainScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Before any city is chosen the summary shows the initial warning.
        assertEquals("Choose a city first", main.findPreference(WeatherKeys.location).getSummary());
        Intent open = main.findPreference(WeatherKeys.location).getIntent();
        assertEquals(CityFinderActivity.class.getName(), open.getComponent().getClassName());

        CityFinderActivity finder = Robolectric.buildActivity(CityFinderActivity.class, open).setup().get();
        AutoCompleteTextView edtCity = finder.findViewById(R.id.edtCity);
        ListAdapter adapter = edtCity.getAdapter();

        // A single letter starts no lookup: the list stays empty and the server has had no
        // request.
        edtCity.setText("W");
        assertEquals(0, adapter.getCount());
        assertEquals(0, server.answered.get());

        // Two letters start a lookup; "wr" and "WA" each find one city whatever their case.
        edtCity.setText("wr");
        idleUntil(() -> adapter.getCount() == 1);
        TextView row = (TextView) adapter.getView(0, null, null);
        // A row joins city, region and country with commas.
        assertEquals("Wroclaw, Lower Silesia, Poland", row.getText().toString());

        edtCity.setText("WA");
        idleUntil(() -> adapter.getCount() == 1);
        // Robolectric's window is never app-visible, so the field's list is shown by hand; the
        // user taps its first row.
        edtCity.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListPopupWindow) ReflectionHelpers.getField(edtCity, "mPopup")).performItemClick(0);
        assertTrue(finder.isFinishing());
        assertEquals("523920", preferences().getString(WeatherKeys.woeid, null));
        assertEquals("Warsaw", preferences().getString(WeatherKeys.cityName, null));
        assertEquals("Poland", preferences().getString(WeatherKeys.country, null));

        // Pause and resume rerun onResume, which rereads the stored city and country into the
        // summary.
        controller.pause().resume();
        assertEquals("Location: Warsaw, Poland", main.findPreference(WeatherKeys.location).getSummary());
    }

    @Test
    public void forecastGridShowsTheFollowingDaysInTheUnitSet() throws Exception {
        // The woeid and Fahrenheit are stored before the activity starts, so its first resume
        // fetches in that unit.
        preferences().edit().putString(WeatherKeys.woeid, "523920").putString(WeatherKeys.tempUnit, "f").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.forecastGrid);
        // Six cells, matching the six forecasts the parser keeps.
        idleUntil(() -> grid.getChildCount() == 6);

        // Day 0 in the data is today; the grid starts with tomorrow: 6/2 in C is 43/36 in F.
        Date tomorrow = new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        TextView label = grid.getChildAt(0).findViewById(R.id.grid_item_label);
        TextView data = grid.getChildAt(0).findViewById(R.id.grid_item_data);
        TextView temp = grid.getChildAt(0).findViewById(R.id.grid_item_temp);
        // The label holds the abbreviated weekday and the data cell the day and month.
        assertEquals(DateUtils.formatDate("EE", tomorrow), label.getText().toString());
        assertEquals(DateUtils.formatDate("dd.MM", tomorrow), data.getText().toString());
        assertEquals("43°/36°", temp.getText().toString());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.grid_item_image);
        // The icon arrives through its own later image request, so it needs a separate wait.
        idleUntil(() -> icon.getDrawable() != null);

        // Back from the settings in Celsius, the same cells show the new forecast.
        preferences().edit().putString(WeatherKeys.tempUnit, "c").commit();
        // Resuming after the unit change starts a new fetch, and the adapter redraws the same
        // cells.
        controller.pause().resume();
        idleUntil(() -> "6°/2°".equals(((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_temp)).getText().toString()));
    }

    @Test
    public void weatherPageOpensForTheChosenCity() {
        preferences().edit().putString(WeatherKeys.woeid, "523920").putString(WeatherKeys.cityName, "Warsaw")
                .putString(WeatherKeys.country, "Poland").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnWeatherPage).performClick();

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The address is built from the stored country, city and woeid.
        assertEquals("https://weather.yahoo.com/Poland/Warsaw/city-523920", page.getDataString());
    }

    @Test
    public void settingsAreWrittenWhereTheirReadersLook() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user taps vibrate, then alerts, then the unit and Fahrenheit in its list.
        main.getListView().performItemClick(null, 2, 0);
        main.getListView().performItemClick(null, 1, 0);
        main.getListView().performItemClick(null, 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // In the unit dialog, index 1 is Fahrenheit.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The tapped switches flip from on to off. The ringtone key reads true although it was
        // never tapped, so a default for it has been stored.
        assertFalse(preferences().getBoolean("notifications_new_message", true));
        assertFalse(preferences().getBoolean("notifications_new_message_vibrate", true));
        assertTrue(preferences().getBoolean("notifications_new_message_ringtone", false));
        assertEquals("f", preferences().getString(WeatherKeys.tempUnit, null));
    }
}
