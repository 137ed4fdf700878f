/*
 * Mutable holder that collects a payment's card, identity document type and number, and the
 * category, nrc, document number, year and amount strings.
 */
package com.norrato.smartappcity.pagos.models;

import com.devmarvel.creditcardentry.library.CreditCard;

public class Payment {
    public CreditCard creditCard;
    public String nifPassPortType;
    public String nifPassPortNumber;
    public String category;
    public String nrc;
    public String docNumber;
    public String year;
    public String docAmount;
}
