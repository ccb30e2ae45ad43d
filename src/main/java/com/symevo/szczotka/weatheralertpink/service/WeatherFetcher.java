/*
 * Talks to a remote query service to look up places and fetch forecasts, and classifies weather
 * codes for the widget. searchPlaces blocks on an HTTP connection and pull-parses place elements
 * into LocationInfo objects. fetchWeather queues an asynchronous Volley GET, parses the XML body
 * into a new Weather and hands it to a WeatherCallback. The URL builders turn the query templates
 * into request strings, and buildWeatherPageUrl reads the chosen place from default shared
 * preferences. The is* predicates map a numeric code through WeatherCode to decide severity and
 * which background to draw.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.symevo.szczotka.weatheralertpink.model.LocationInfo;
import com.symevo.szczotka.weatheralertpink.model.Weather;
import com.symevo.szczotka.weatheralertpink.model.WeatherCode;
import com.symevo.szczotka.weatheralertpink.model.WeatherKeys;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherFetcher {

	// url to make request

	public static String placeSearchUrl = "https://query.yahooapis.com/v1/public/yql?q="
			+ "select woeid,name,admin1,country from geo.places(6) where text=\"";

	/**
	 * The two %s slots are filled in order with the woeid and the temperature unit by
	 * buildForecastUrl; parseWeatherXml expects the XML this format suffix requests.
	 */
	public static String forecastUrlFormat = "https://query.yahooapis.com/v1/public/yql?q="
			+ "select * from weather.forecast where woeid in ('%s') and u='%s'&format=xml";

	private static String encodedKey = "YOUR_YAHOO_CONSUMER_KEY";

	public static String buildWeatherPageUrl(Activity context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		StringBuilder builder = new StringBuilder("https://weather.yahoo.com");

		if (preferences != null) {
			String country = preferences.getString(
					WeatherKeys.country, null);
			String cityName = preferences.getString(
					WeatherKeys.cityName, null);
			String woeid = preferences.getString(
					WeatherKeys.woeid, null);

			if (country != null && cityName != null && woeid != null) {
				builder.append("/");
				builder.append(country);
				builder.append("/");
				builder.append(cityName);
				builder.append("/");
				builder.append("city-");
				builder.append(woeid);
			}
		}

		return builder.toString();
	}

	/**
	 * Spaces are replaced after formatting, so spaces inside the filled values also become %20.
	 * With woeid 123 and unit c the query ends
	 * ...where%20woeid%20in%20('123')%20and%20u='c'&format=xml; quotes and parentheses are left as
	 * they are.
	 */
	private static String buildForecastUrl(String woeid, String tempUnit) {
		return String.format(forecastUrlFormat, woeid, tempUnit).replaceAll(
				" ", "%20");
	}

	/**
	 * Receives the outcome of fetchWeather: onError with the Volley failure, or onSuccess with the
	 * parsed Weather.
	 */
	public static interface WeatherCallback {

		public void onError(VolleyError error);

		public void onSuccess(Weather weather);

	}

	/**
	 * Opens a plain HTTP connection on the calling thread, so it has to run off the main thread.
	 * Each place element starts a new LocationInfo, text is assigned according to the most recent
	 * start tag name, and the object is added when the place element closes. Any failure, whether
	 * network or parse, is printed and the places collected so far are returned, so an empty list
	 * can mean either no match or an error.
	 */
	public static List<LocationInfo> searchPlaces(String name) {
		List<LocationInfo> places = new ArrayList<LocationInfo>();

		HttpURLConnection connection = null;

		try {

			String searchUrl = buildSearchUrl(name);

			connection = (HttpURLConnection) new URL(searchUrl)
					.openConnection();

			connection.connect();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = factory.newPullParser();

			myparser.setInput(new InputStreamReader(connection.getInputStream()));

			String tagName = null;
			LocationInfo currentInfo = null;

			int eventType = myparser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String currentTag = myparser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					tagName = currentTag;
					if (currentTag.equals("place")) {
						currentInfo = new LocationInfo();
					}
				} else if (eventType == XmlPullParser.TEXT
						&& currentInfo != null) {
					// Text outside any place element is dropped, because currentInfo stays null
					// until the first place start tag.
					if ("woeid".equals(tagName)) {
						currentInfo.setWoeid(myparser.getText());
					} else if ("name".equals(tagName)) {
						currentInfo.setCityName(myparser.getText());
					} else if ("country".equals(tagName)) {
						currentInfo.setCountry(myparser.getText());
					} else if ("admin1".equals(tagName)) {
						currentInfo.setRegion(myparser.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("place".equals(currentTag)) {
						places.add(currentInfo);
					}
				}

				eventType = myparser.next();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			// The disconnect in finally releases the connection whether or not parsing finished; a
			// failure here is ignored so the collected list is still returned.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Throwable ex) {

				}
			}
		}

		return places;
	}

	/**
	 * Returns at once after queuing the request; Volley delivers the listener calls on the main
	 * thread. A new Weather is made per call, and onSuccess is reached even when parsing stopped
	 * early, leaving fields the parser had not reached unset by it.
	 */
	public static void fetchWeather(String woeid, String tempUnit, RequestQueue queue,
			final WeatherCallback callback) {
		String url = buildForecastUrl(woeid, tempUnit);
		final Weather currentWeather = new Weather();
		// GET request
		queue.add(new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String xmlResponse) {
						parseWeatherXml(xmlResponse, currentWeather);
						callback.onSuccess(currentWeather);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError(error);
					}
				}));
	}

	/**
	 * Returns whether the weather code denotes severe weather.
	 * 
	 * @param code
	 *            weather code.
	 * @return true for severe weather.
	 */
	public static boolean isSevere(int code) {
		WeatherCode weatherCode = WeatherCode.fromCode(code);

		boolean severeWeather = false;

		// Every listed case falls through to the single assignment, so these fifteen codes count
		// as severe and every other code stays false.
		switch (weatherCode) {
		case Tornado:

		case TropicalStorm:

		case Hurricane:

		case SevereThunderstorms:

		case Thunderstorms:

		case FreezingDrizzle:

		case FreezingRain:

		case SnowFlurries:

		case Hail:

		case Smoky:

		case MixedRainAndHail:

		case Hot:

		case Thundershowers:

		case HeavySnow:

		case HeavySnow2:
			severeWeather = true;
			break;
		default:
			break;
		}

		return severeWeather;
	}

	/**
	 * Fills currentWeather in place and also returns it. Attribute values are read with no
	 * namespace and parsed with parseInt or parseFloat, so a missing or non-numeric attribute
	 * throws; the catch prints the error and stops reading, keeping whatever was already set.
	 */
	private static Weather parseWeatherXml(String xmlResponse,
			Weather currentWeather) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = factory.newPullParser();

			myparser.setInput(new StringReader(xmlResponse));

			String tagName = null;
			int eventType = myparser.getEventType();

			// The first forecast element fills the main forecast slot; every later one is appended
			// through addForecast.
			boolean readFirst = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String currentTag = myparser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (currentTag.equals("yweather:wind")) {
						currentWeather.wind.chill = Integer
								.parseInt(myparser.getAttributeValue(null,
										"chill"));
						currentWeather.wind.direction = Integer
								.parseInt(myparser.getAttributeValue(null,
										"direction"));
						// Speed can carry a fraction, so it is parsed as a float and truncated;
						// for example, 7.9 becomes 7.
						currentWeather.wind.speed = (int) Float
								.parseFloat(myparser.getAttributeValue(null,
										"speed"));

					} else if (currentTag.equals("yweather:atmosphere")) {
						currentWeather.atmosphere.humidity = Integer
								.parseInt(myparser.getAttributeValue(null,
										"humidity"));
						currentWeather.atmosphere.visibility = Float
								.parseFloat(myparser.getAttributeValue(null,
										"visibility"));
						currentWeather.atmosphere.pressure = Float
								.parseFloat(myparser.getAttributeValue(null,
										"pressure"));
						currentWeather.atmosphere.rising = Integer
								.parseInt(myparser.getAttributeValue(null,
										"rising"));
					} else if (currentTag.equals("yweather:forecast")) {
						if (readFirst) {
							currentWeather.forecast.code = Integer
									.parseInt(myparser.getAttributeValue(null,
											"code"));
							currentWeather.forecast.dateText = myparser
									.getAttributeValue(null, "date");
							currentWeather.forecast.low = Integer
									.parseInt(myparser.getAttributeValue(null,
											"low"));
							currentWeather.forecast.high = Integer
									.parseInt(myparser.getAttributeValue(null,
											"high"));

							readFirst = false;
						} else {
							// addForecast takes code, date, high and low in that order, while the
							// first forecast above is filled low before high.
							currentWeather.addForecast(Integer
									.parseInt(myparser.getAttributeValue(null,
											"code")), myparser
									.getAttributeValue(null, "date"), Integer
									.parseInt(myparser.getAttributeValue(null,
											"high")), Integer
									.parseInt(myparser.getAttributeValue(null,
											"low")));
						}
					} else if (currentTag.equals("yweather:condition")) {
						currentWeather.condition.code = Integer
								.parseInt(myparser.getAttributeValue(null,
										"code"));
						currentWeather.condition.text = (myparser
								.getAttributeValue(null, "text"));
						currentWeather.condition.temp = Integer
								.parseInt(myparser.getAttributeValue(null,
										"temp"));
						currentWeather.condition.date = (myparser
								.getAttributeValue(null, "date"));

					} else if (currentTag.equals("yweather:units")) {
						// The degree sign is prefixed here, so a unit attribute of F is stored as
						// °F and shown directly next to the temperatures.
						currentWeather.image.temperature = "\u00b0"
								+ (myparser.getAttributeValue(null,
										"temperature"));
						currentWeather.image.pressure = (myparser
								.getAttributeValue(null, "pressure"));
						currentWeather.image.distance = (myparser
								.getAttributeValue(null, "distance"));
						currentWeather.image.speed = (myparser
								.getAttributeValue(null, "speed"));
					} else if (currentTag.equals("yweather:location")) {
						currentWeather.location.city = (myparser
								.getAttributeValue(null, "city"));
						currentWeather.location.region = (myparser
								.getAttributeValue(null, "region"));
						currentWeather.location.country = (myparser
								.getAttributeValue(null, "country"));
					} else if (currentTag.equals("image")) {
						// Marks that an image element was opened. A url start tag seen before the
						// next end tag is then skipped, and any end tag clears the mark in the
						// END_TAG branch.
						tagName = "image";
					} else if (currentTag.equals("url")) {
						// Only a url start tag met while no mark is set supplies the title, taken
						// from its src attribute.
						if (tagName == null) {
							currentWeather.title = myparser.getAttributeValue(
									null, "src");
						}
					} else if (currentTag.equals("lastBuildDate")) {
						// The build date arrives as a later TEXT event, so this mark routes that
						// text into lastUpdate until the next end tag clears it.
						tagName = "update";
					} else if (currentTag.equals("yweather:astronomy")) {
						currentWeather.astronomy.sunrise = myparser
								.getAttributeValue(null, "sunrise");
						currentWeather.astronomy.sunset = myparser
								.getAttributeValue(null, "sunset");
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if ("image".equals(tagName) || "update".equals(tagName)) {
						tagName = null;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if ("update".equals(tagName)) {
						currentWeather.lastUpdate = myparser.getText();
					}
				}

				eventType = myparser.next();
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return currentWeather;
	}

	private static String buildSearchUrl(String name) {
		// name goes encoded inside the quoted text clause. Spaces across the whole query become %20,
		// e.g. "New York" gives ...where%20text="New%20York".
		return (placeSearchUrl + Uri.encode(name) + "\"").replaceAll(" ", "%20");
	}

	/**
	 * Checks whether to show rainy background.
	 * 
	 * @param code
	 *            weather code.
	 * @return true for rainy weather.
	 */
	public static boolean isRainy(int code) {
		// Matches on the enum position returned by fromCode, not on the numeric code, so
		// reordering the WeatherCode constants changes which codes count as rainy; isStormy and
		// isSnowy depend on this order in the same way.
		WeatherCode weatherCode = WeatherCode.fromCode(code);

		boolean isRainy = false;

		// cases are WeatherCode ordinals
		switch (weatherCode.ordinal()) {
		case 5:
		case 6:
		case 9:

		case 10:
		case 11:
		case 17:

		case 35:
		case 38:
		case 39:

			isRainy = true;
			break;

		default:
			break;
		}

		return isRainy;
	}

	/**
	 * Checks whether to show stormy background.
	 * 
	 * @param code
	 *            weather code.
	 * @return true for stormy weather.
	 */
	public static boolean isStormy(int code) {
		WeatherCode weatherCode = WeatherCode.fromCode(code);

		boolean isStormy = false;

		// cases are WeatherCode ordinals
		switch (weatherCode.ordinal()) {
		case 0:
		case 1:
		case 2:
		case 3:

		case 4:

		case 37:
		case 45:
		case 47:

			isStormy = true;
			break;

		default:
			break;
		}

		return isStormy;
	}

	/**
	 * Checks whether to show snowy background.
	 * 
	 * @param code
	 *            weather code.
	 * @return true for snowy weather.
	 */
	public static boolean isSnowy(int code) {
		WeatherCode weatherCode = WeatherCode.fromCode(code);

		boolean isSnowy = false;

		// cases are WeatherCode ordinals
		switch (weatherCode.ordinal()) {
		case 7:
		case 13:
		case 14:

		case 15:
		case 16:

		case 41:
		case 42:
		case 43:
		case 46:
			isSnowy = true;
			break;

		default:
			break;
		}

		return isSnowy;
	}
}
