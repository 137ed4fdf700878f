// Stand-in for the CreditCardFieldDelegate of devmarvel's CreditCardEntry: what the card fields tell their form as they are typed in.
package com.devmarvel.creditcardentry.library;

import android.widget.EditText;

import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;

public interface CreditCardFieldDelegate {
    void onCreditCardNumberChange(String cardNumber);

    void onExpDateChange(String expDate);

    void onSecurityCodeChange(String securityCode);

    void onCardTypeChange(CardType type);

    void onCreditCardNumberValid(String cardNumber);

    void onExpirationDateValid(String expDate);

    void onSecurityCodeValid(String securityCode);

    void onBadInput(EditText field);

    void focusOnField(CreditEntryFieldBase field, String text);

    void focusOnPreviousField(CreditEntryFieldBase field);
}
