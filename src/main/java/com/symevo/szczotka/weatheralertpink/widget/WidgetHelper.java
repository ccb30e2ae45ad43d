/*
 * Shared drawing helpers for the widget provider and the clock service. They create the click
 * broadcasts and repaint RemoteViews from values kept in default shared preferences, choosing the
 * background from the weather code and the time of day.
 */
package com.symevo.szczotka.weatheralertpink.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.model.WeatherCode;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;
import com.symevo.szczotka.weatheralertpink.service.BitmapUtils;
import com.symevo.szczotka.weatheralertpink.service.DateUtils;
import com.symevo.szczotka.weatheralertpink.service.WeatherFetcher;

import java.util.Date;

public class WidgetHelper {

	/**
	 * Sends an explicit broadcast back to WeatherAlertWidget carrying the given action. Both
	 * actions share request code 0 but differ in action, so they yield separate PendingIntents,
	 * and FLAG_UPDATE_CURRENT keeps each one current.
	 */
	public static PendingIntent createActionIntent(Context app, String action) {
		Intent intentActive = new Intent(app, WeatherAlertWidget.class);
		intentActive.setAction(action);
		return PendingIntent.getBroadcast(app, 0,
				intentActive, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Reads the keys written by the success callback in WeatherAlertWidget, so the widget can be
	 * repainted before any fetch. Missing strings are set as null text, the unit falls back to °C
	 * and a missing code to NotAvailable. The icon is replaced only when a stored bitmap decodes.
	 */
	public static void applyStoredWeather(RemoteViews views,
			SharedPreferences preferences) {

		String storedCurrentTemp = preferences.getString(WeatherKeys.weatherTemp, null);

		views.setTextViewText(R.id.temp, storedCurrentTemp);

		final String storedTempUnit = preferences.getString(WeatherKeys.weatherTempUnit, "\u00b0C");

		views.setTextViewText(R.id.tempUnit, storedTempUnit);

		final String storedMinTemp = preferences.getString(WeatherKeys.weatherMinTemp, null);

		views.setTextViewText(R.id.tempMin, storedMinTemp);

		final String storedMaxTemp = preferences.getString(WeatherKeys.weatherMaxTemp, null);

		views.setTextViewText(R.id.tempMax, storedMaxTemp);

		String city = preferences.getString(WeatherKeys.cityName, null);
		String refreshDate = preferences.getString(WeatherKeys.lastRefreshDate, null);

		views.setTextViewText(R.id.city, city);
		views.setTextViewText(R.id.actual, refreshDate);

		applyBackground(
				preferences.getString(WeatherKeys.sunRise, null),
				preferences.getString(WeatherKeys.sunSet, null), preferences
						.getInt(WeatherKeys.code, WeatherCode.NotAvailable
								.getCode()), views);

		String storedIcon = preferences.getString(WeatherKeys.weatherIcon, null);

		Bitmap storedBitmap = BitmapUtils.decodeBitmap(storedIcon);

		if (storedBitmap != null) {
			views.setImageViewBitmap(R.id.imgWeather, storedBitmap);
		}
	}

	/**
	 * Leaves the background unchanged unless both sun times are present. Snow takes precedence
	 * over storm, and storm over rain; only for other codes does the time decide. It is night when
	 * a time fails to parse, or when now is at or before sunrise or at or after sunset; for
	 * example, sunrise 6:00, sunset 20:00 and now 21:15 give the night background.
	 */
	public static void applyBackground(String sunrise, String sunset, int code,
			RemoteViews view) {
		if (sunrise == null || sunset == null) {
			return;
		}

		Date sunsetDate = DateUtils.parseTime(sunset);
		Date sunriseDate = DateUtils.parseTime(sunrise);

		// current time of day on 1 January 1970, comparable with parsed times
		Date now = new Date();
		now.setYear(70);
		now.setMonth(0);
		now.setDate(1);

		boolean isSnowy = WeatherFetcher.isSnowy(code);
		boolean isRainy = WeatherFetcher.isRainy(code);
		boolean isStormy = WeatherFetcher.isStormy(code);

		int background = isSnowy ? R.drawable.widget_background_snow
				: (isStormy ? R.drawable.widget_background_thunderstorms : (isRainy ? R.drawable.widget_background_rain
						: (sunriseDate == null
								|| sunsetDate == null
								|| (now.getTime() <= sunriseDate.getTime() || now.getTime() >= sunsetDate
								.getTime()) ? R.drawable.widget_background_night
								: R.drawable.widget_background)));

		view.setInt(R.id.main_widget, "setBackgroundResource", background);

	}
}
