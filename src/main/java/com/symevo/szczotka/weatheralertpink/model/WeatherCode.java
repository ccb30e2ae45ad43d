/*
 * Maps the weather service's integer condition codes to named constants. For codes 0 to 47 the
 * ordinal equals the code, but NotAvailable carries 3200 and breaks that match. fromCode is the
 * lookup in the other direction.
 */
package com.symevo.szczotka.weatheralertpink.model;

/**
 * Condition codes of the weather service, declared in code order: WeatherFetcher's isRainy,
 * isStormy and isSnowy switch on the ordinals.
 */
public enum WeatherCode {

    Tornado(0), TropicalStorm(1), Hurricane(2), SevereThunderstorms(3), Thunderstorms(4),
    MixedRainAndSnow(5), MixedRainAndSleet(6), MixedSnowAndSleet(7), FreezingDrizzle(8),
    Drizzle(9), FreezingRain(10), Showers(11), Showers2(12), SnowFlurries(13),
    LightSnowShowers(14), BlowingSnow(15), Snow(16), Hail(17), Sleet(18), Dust(19), Foggy(20),
    Haze(21), Smoky(22), Blustery(23), Windy(24), Cold(25), Cloudy(26), MostlyCloudyNnight(27),
    MostlyCloudyDday(28), PartlyCloudyNight(29), PartlyCloudyDay(30), ClearNight(31), Sunny(32),
    FairNight(33), FairDay(34), MixedRainAndHail(35), Hot(36), IsolatedThunderstorms(37),
    ScatteredThunderstorms(38), ScatteredThunderstorms2(39), ScatteredShowers(40), HeavySnow(41),
    ScatteredSnowShowers(42), HeavySnow2(43), PartlyCloudy(44), Thundershowers(45),
    SnowShowers(46), IsolatedThundershowers(47), NotAvailable(3200);

    private final int code;

    WeatherCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null for a code the service does not define. */
    public static WeatherCode fromCode(int code) {
        // Linear scan over all 49 constants: fromCode(32) gives Sunny, while 48 or any negative
        // number falls through to null, so callers must check before use.
        for (WeatherCode weatherCode : values()) {
            if (weatherCode.code == code) {
                return weatherCode;
            }
        }
        return null;
    }
}
