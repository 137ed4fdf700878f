/*
 * Plain holder for one user record, filled by LogroUserParser from JSON and handed to the database
 * helper. Every field is public, mutable and set only by the constructor.
 */
package com.norrato.smartappcity.tarjeta_virtual.models;

public class LogroUser {
    /**
     * Any of these strings may be null, because the parser passes absent or JSON-null values
     * through as null.
     */
    public String number, state, pin, name, surnames, birthdate, mobile, email, image, rol, code, uuid,
            expiration_date;
    public boolean family;

    /**
     * Parameter order differs from field order: state and pin come before number, and family sits
     * between rol and code, so callers must match this signature by position.
     */
    public LogroUser(String state, String pin, String number, String name, String surnames, String birthdate,
                     String mobile, String email, String image, String rol, boolean family, String code, String uuid,
                     String expiration_date) {
        this.number = number;
        this.state = state;
        this.pin = pin;
        this.name = name;
        this.surnames = surnames;
        this.birthdate = birthdate;
        this.mobile = mobile;
        this.email = email;
        this.image = image;
        this.rol = rol;
        this.family = family;
        this.code = code;
        this.uuid = uuid;
        this.expiration_date = expiration_date;
    }
}
