/*
 * Maps a numeric weather condition code to a localized description taken from the app's string
 * resources. The code is first turned into a WeatherCode constant, and a switch picks the matching
 * string. Constants without a case, such as the not-available code a new Weather starts with,
 * yield an empty string. WeatherService uses it to build the text of a forecast alert.
 */
package com.symevo.szczotka.weatheralertpink.service;

import android.content.Context;
import android.content.res.Resources;

import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.model.WeatherCode;

public class ConditionText {

    /**
     * Holds no state, so callers such as WeatherService create a throwaway instance per call;
     * context must be non-null because its resources are read before the switch.
     */
    public String getConditionDescription(int key, Context context) {

        // Default result, kept for every constant that falls through to the default branch.
        String description = "";
        // Resources are fetched once and reused by whichever case matches; the returned text
        // follows the device's current locale and configuration.
        Resources resources = context.getResources();

        // A null result from fromCode would make the enum switch throw NullPointerException, so
        // the empty default only covers constants that have no case.
        WeatherCode result = WeatherCode.fromCode(key);
        switch(result) {

            // Each case reads one string resource named after its constant with a desc_ prefix and
            // stops at break; a missing break would overwrite the text with the next case's
            // string.
            case Tornado:
                description = resources.getString(R.string.desc_tornado);
                break;
            case TropicalStorm:
                description = resources.getString(R.string.desc_tropicalStorm);
                break;
            case Hurricane:
                description = resources.getString(R.string.desc_hurricane);
                break;
            case SevereThunderstorms:
                description = resources.getString(R.string.desc_SevereThunderstorms);
                break;
            case Thunderstorms:
                description = resources.getString(R.string.desc_Thunderstorms);
                break;
            case MixedRainAndSnow:
                description = resources.getString(R.string.desc_MixedRainAndSnow);
                break;
            case MixedRainAndSleet:
                description = resources.getString(R.string.desc_MixedRainAndSleet);
                break;
            case MixedSnowAndSleet:
                description = resources.getString(R.string.desc_MixedSnowAndSleet);
                break;
            case FreezingDrizzle:
                description = resources.getString(R.string.desc_FreezingDrizzle);
                break;
            case Drizzle:
                description = resources.getString(R.string.desc_Drizzle);
                break;
            case FreezingRain:
                description = resources.getString(R.string.desc_FreezingRain);
                break;
            case Showers:
                description = resources.getString(R.string.desc_Showers);
                break;
            // Showers2 has its own resource rather than reusing desc_Showers, so the two constants
            // can be given different wording in the string files.
            case Showers2:
                description = resources.getString(R.string.desc_Showers2);
                break;
            case SnowFlurries:
                description = resources.getString(R.string.desc_SnowFlurries);
                break;
            case LightSnowShowers:
                description = resources.getString(R.string.desc_LightSnowShowers);
                break;
            case BlowingSnow:
                description = resources.getString(R.string.desc_BlowingSnow);
                break;
            case Snow:
                description = resources.getString(R.string.desc_Snow);
                break;
            case Hail:
                description = resources.getString(R.string.desc_Hail);
                break;
            case Sleet:
                description = resources.getString(R.string.desc_Sleet);
                break;
            case Dust:
                description = resources.getString(R.string.desc_Dust);
                break;
            case Foggy:
                description = resources.getString(R.string.desc_Foggy);
                break;
            case Haze:
                description = resources.getString(R.string.desc_Haze);
                break;
            case Smoky:
                description = resources.getString(R.string.desc_Smoky);
                break;
            case Blustery:
                description = resources.getString(R.string.desc_Blustery);
                break;
            case Windy:
                description = resources.getString(R.string.desc_Windy);
                break;
            case Cold:
                description = resources.getString(R.string.desc_Cold);
                break;
            case Cloudy:
                description = resources.getString(R.string.desc_Cloudy);
                break;
            // Constant and resource names are spelled alike here, Nnight and Dday included;
            // renaming either side alone stops the code from compiling.
            case MostlyCloudyNnight:
                description = resources.getString(R.string.desc_MostlyCloudyNnight);
                break;
            case MostlyCloudyDday:
                description = resources.getString(R.string.desc_MostlyCloudyDday);
                break;
            case PartlyCloudyNight:
                description = resources.getString(R.string.desc_PartlyCloudyNight);
                break;
            case PartlyCloudyDay:
                description = resources.getString(R.string.desc_PartlyCloudyDay);
                break;
            case ClearNight:
                description = resources.getString(R.string.desc_ClearNight);
                break;
            case FairNight:
                description = resources.getString(R.string.desc_FairNight);
                break;
            case FairDay:
                description = resources.getString(R.string.desc_FairDay);
                break;
            case Sunny:
                description = resources.getString(R.string.desc_Sunny);
                break;
            case MixedRainAndHail:
                description = resources.getString(R.string.desc_MixedRainAndHail);
                break;
            case Hot:
                description = resources.getString(R.string.desc_Hot);
                break;
            case IsolatedThunderstorms:
                description = resources.getString(R.string.desc_IsolatedThunderstorms);
                break;
            case ScatteredThunderstorms:
                description = resources.getString(R.string.desc_ScatteredThunderstorms);
                break;
            // Like Showers2, ScatteredThunderstorms2 and HeavySnow2 below read separate resources
            // from their unnumbered twins.
            case ScatteredThunderstorms2:
                description = resources.getString(R.string.desc_ScatteredThunderstorms2);
                break;
            case ScatteredShowers:
                description = resources.getString(R.string.desc_ScatteredShowers);
                break;
            case HeavySnow:
                description = resources.getString(R.string.desc_HeavySnow);
                break;
            case HeavySnow2:
                description = resources.getString(R.string.desc_HeavySnow2);
                break;
            case ScatteredSnowShowers:
                description = resources.getString(R.string.desc_ScatteredSnowShowers);
                break;

            // Cases after the blank line follow the same pattern; the order of cases does not
            // affect the result because each constant matches exactly one case.
            case PartlyCloudy:
                description = resources.getString(R.string.desc_PartlyCloudy);
                break;
            case Thundershowers:
                description = resources.getString(R.string.desc_Thundershowers);
                break;
            case SnowShowers:
                description = resources.getString(R.string.desc_SnowShowers);
                break;
            case IsolatedThundershowers:
                description = resources.getString(R.string.desc_IsolatedThundershowers);
                break;
            // Reached by WeatherCode constants with no case, including NotAvailable; a new
            // constant added to WeatherCode needs a case here or it shows as an empty string.
            default:
                break;
        }

        // Never null: either a resource string or the empty default, so callers may concatenate it
        // directly.
        return description;
    }// getConditionDescription()
}
