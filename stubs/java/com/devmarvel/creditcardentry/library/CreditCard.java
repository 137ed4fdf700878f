// Stand-in for the CreditCard of devmarvel's CreditCardEntry: a card as typed (number, expiry MM/YY, security code) and its brand.
package com.devmarvel.creditcardentry.library;

public class CreditCard {
    private final String cardNumber;
    private final String expDate;
    private final String securityCode;
    private final CardType cardType;

    public CreditCard(String cardNumber, String expDate, String securityCode, CardType cardType) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public CardType getCardType() {
        return cardType;
    }
}
