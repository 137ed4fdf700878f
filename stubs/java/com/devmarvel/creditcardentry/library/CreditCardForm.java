// Stand-in for the CreditCardForm of devmarvel's CreditCardEntry: a row of card number, expiry and security-code fields that moves on as each is complete and calls back once the card is valid; a subclass may override the delegate methods to hear every field event.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.devmarvel.creditcardentry.fields.CreditCardText;
import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.fields.ExpDateText;
import com.devmarvel.creditcardentry.fields.SecurityCodeText;

public class CreditCardForm extends LinearLayout implements CreditCardFieldDelegate {
    private final CreditCardText cardNumber;
    private final ExpDateText expDate;
    private final SecurityCodeText securityCode;
    private CardValidCallback cardValidCallback;

    /**
     * In this stub the attrs go only to LinearLayout, so the form's own attributes, such as
     * whether to include the zip, expiry and security-code fields, are never read, and there is no
     * zip field or card image, unlike the library's form.
     */
    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        cardNumber = new CreditCardText(context);
        expDate = new ExpDateText(context);
        securityCode = new SecurityCodeText(context);
        addView(cardNumber, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3f));
        addView(expDate, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.2f));
        addView(securityCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cardNumber.setDelegate(this);
        expDate.setDelegate(this);
        securityCode.setDelegate(this);
    }

    public void setOnCardValidCallback(CardValidCallback callback) {
        cardValidCallback = callback;
    }

    public boolean isCreditCardValid() {
        return cardNumber.isValid() && expDate.isValid() && securityCode.isValid();
    }

    public CreditCard getCreditCard() {
        return new CreditCard(cardNumber.getText().toString(), expDate.getText().toString(),
                securityCode.getText().toString(), cardNumber.getType());
    }

    private void checkValid() {
        if (cardValidCallback != null && isCreditCardValid()) {
            cardValidCallback.cardValid(getCreditCard());
        }
    }

    @Override
    public void onCreditCardNumberChange(String number) {
    }

    @Override
    public void onExpDateChange(String date) {
    }

    @Override
    public void onSecurityCodeChange(String code) {
    }

    @Override
    public void onCardTypeChange(CardType type) {
        securityCode.setType(type);
    }

    @Override
    public void onCreditCardNumberValid(String number) {
        expDate.requestFocus();
        checkValid();
    }

    @Override
    public void onExpirationDateValid(String date) {
        securityCode.requestFocus();
        checkValid();
    }

    @Override
    public void onSecurityCodeValid(String code) {
        checkValid();
    }

    /**
     * Empty in this stub, so a complete but invalid field gets no feedback, unlike the library,
     * which shakes the field and turns its text red.
     */
    @Override
    public void onBadInput(EditText field) {
    }

    @Override
    public void focusOnField(CreditEntryFieldBase field, String text) {
    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase field) {
        if (field == securityCode) {
            expDate.requestFocus();
        } else if (field == expDate) {
            cardNumber.requestFocus();
        }
    }
}
