/*
 * Mutable holder for one location's identifier, city, country, region and temperature unit, set
 * and read field by field through plain accessors with no validation.
 */
package com.symevo.szczotka.weatheralertpink.model;

/**
 * Holds one chosen location. toString gives "city, country", e.g. "Oslo, Norway", and prints
 * "null" for any part not yet set.
 */
public class LocationInfo {

    private String woeid;
    private String cityName;
    private String country;
    /**
     * The unit is kept as free text, and nothing here checks or converts it.
     */
    private String tempUnit;
    /**
     * Region is kept but left out of toString, so two locations that differ only by region print
     * the same text.
     */
    private String region;

    public String getWoeid() {
        return woeid;
    }

    public void setWoeid(String woeid) {
        this.woeid = woeid;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return cityName + ", " + country;
    }

}
