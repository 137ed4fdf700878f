/*
 * Callback contract for credit card entry through the creditcardentry library. It has one notice
 * per change of card number, expiry, security code or card type, and one per field becoming valid.
 * It also passes the affected field on bad input and when focus should move forward or back.
 */
package com.norrato.smartappcity.pagos.listener;

import android.widget.EditText;

import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.library.CardType;

public interface OnCreditCardChangeListener {

    public void onCreditCardNumberChange(String cardNumber);

    public void onExpDateChange(String ExpDate);

    public void onSecurityCodeChange(String cvc);

    public void onCardTypeChange(CardType cardType);

    public void onCreditCardNumberValid(String cardNumber);

    public void onExpirationDateValid(String expDate);

    public void onSecurityCodeValid(String cvc);

    public void onBadInput(EditText field);

    public void focusOnField(CreditEntryFieldBase field, String text);

    public void focusOnPreviousField(CreditEntryFieldBase field);

}
