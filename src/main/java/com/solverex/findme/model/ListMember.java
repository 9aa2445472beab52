/*
 * Immutable pair of a name and an msisdn string, both fixed at construction and read through
 * getters.
 */
package com.solverex.findme.model;

public class ListMember {

    private String name;
    private String msisdn;

    public ListMember(String name, String msisdn) {
        this.name = name;
        this.msisdn = msisdn;
    }

    public String getName() {
        return name;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
