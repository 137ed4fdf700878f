/*
 * Plain data holder for one sport card: nine public string fields set once by the constructor,
 * which SportCardParser fills from a server reply, using null for absent fields and a formatted
 * expiration date.
 */
package com.norrato.smartappcity.sport_card.model;

public class SportCard {
    public String name;
    public String surname;
    public String image;
    public String birthdate;
    public String dni;
    public String type_subscriber;
    public String level_access;
    public String qr_code;
    public String expiration_date;

    public SportCard(String name, String surname, String image, String birthdate, String dni, String type_subscriber, String level_access, String qr_code, String expiration_date) {
        this.name = name;
        this.surname = surname;
        this.image = image;
        this.birthdate = birthdate;
        this.dni = dni;
        this.type_subscriber = type_subscriber;
        this.level_access = level_access;
        this.qr_code = qr_code;
        this.expiration_date = expiration_date;
    }
}
