/*
 * Holds a loyalty user's profile, counters and tokens as strings, built either from basic identity
 * data or from the full set of values.
 */
package com.norrato.smartappcity.loyalty.models;

public class LoyaltyUser {

    public String id;
    public String name;
    public String lastname;
    public String email;
    public String phone;
    public String points;
    public String participations;
    public String scans;
    public String comercios;
    public String token;
    public String push_token;

    /**
     * Sets phone to an empty string but leaves points, participations, scans, comercios, token and
     * push_token null; JsonUserFbParser builds users this way.
     */
    public LoyaltyUser(String id, String name, String lastname, String email) {
        this.id = id;
        this.name = name;
        this.lastname = lastname;
        this.email = email;
        this.phone = "";
    }

    public LoyaltyUser(String id, String name, String lastname, String email, String phone, String points, String participations, String scans, String comercios, String token, String push_token) {
        this.id = id;
        this.name = name;
        this.lastname = lastname;
        this.email = email;
        this.phone = phone;
        this.points = points;
        this.participations = participations;
        this.scans = scans;
        this.comercios = comercios;
        this.token = token;
        this.push_token = push_token;
    }
}
