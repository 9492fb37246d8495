/*
 * Pairs a country code with a country name, both plain strings that stay null until their setters
 * run.
 */
package com.cylelix.shortvideoapp.model;

public class CountryCodesBeen {

    String countryCode,countryname;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }
}
