/*
 * Immutable holder for one country's display name, short country code and dialing code, all set
 * once in the constructor and read only through getters.
 */
package com.solverex.findme.model;

public class CountryCode {

    private String countryName;
    private String countryCode;
    private String countryDialingCode;

    public CountryCode(String countryName, String countryCode, String countryDialingCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryDialingCode = countryDialingCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryDialingCode() {
        return countryDialingCode;
    }
}
