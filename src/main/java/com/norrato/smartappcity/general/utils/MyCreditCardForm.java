/*
 * Wraps the library's card entry form so that each field event it overrides reaches an optional
 * outside listener as well. Each override first lets the superclass handle the event and then
 * passes the same argument on unchanged. The listener is the only added state, and it may be set
 * or replaced at any time. While no listener is set, the form behaves exactly like its superclass.
 */
package com.norrato.smartappcity.general.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.library.CardType;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.norrato.smartappcity.pagos.listener.OnCreditCardChangeListener;

/**
 * The credit card form that also tells a listener every change of its fields, so the payment
 * screen can draw the card as it is typed.
 */
public class MyCreditCardForm extends CreditCardForm {

    /**
     * Stays null until setCardListener is called, so every forward checks it before use.
     */
    private OnCreditCardChangeListener cardListener;

    public MyCreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing null stops all forwarding, and a new listener replaces the old one.
     */
    public void setCardListener(OnCreditCardChangeListener cardListener) {
        this.cardListener = cardListener;
    }

    @Override
    public void onCreditCardNumberChange(String number) {
        // The superclass runs first, so the listener sees each value only after the library's own
        // handling of it.
        super.onCreditCardNumberChange(number);
        if (cardListener != null) cardListener.onCreditCardNumberChange(number);
    }

    @Override
    public void onExpDateChange(String date) {
        super.onExpDateChange(date);
        if (cardListener != null) cardListener.onExpDateChange(date);
    }

    @Override
    public void onSecurityCodeChange(String code) {
        super.onSecurityCodeChange(code);
        if (cardListener != null) cardListener.onSecurityCodeChange(code);
    }

    @Override
    public void onCardTypeChange(CardType type) {
        super.onCardTypeChange(type);
        if (cardListener != null) cardListener.onCardTypeChange(type);
    }

    @Override
    public void onCreditCardNumberValid(String number) {
        super.onCreditCardNumberValid(number);
        if (cardListener != null) cardListener.onCreditCardNumberValid(number);
    }

    @Override
    public void onExpirationDateValid(String date) {
        super.onExpirationDateValid(date);
        if (cardListener != null) cardListener.onExpirationDateValid(date);
    }

    @Override
    public void onSecurityCodeValid(String code) {
        super.onSecurityCodeValid(code);
        if (cardListener != null) cardListener.onSecurityCodeValid(code);
    }

    @Override
    public void onBadInput(EditText field) {
        // The listener receives the same EditText instance the library flagged as bad.
        super.onBadInput(field);
        if (cardListener != null) cardListener.onBadInput(field);
    }

    @Override
    public void focusOnField(CreditEntryFieldBase field, String text) {
        // Focus moves are forwarded too, together with the text the library supplied.
        super.focusOnField(field, text);
        if (cardListener != null) cardListener.focusOnField(field, text);
    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase field) {
        super.focusOnPreviousField(field);
        if (cardListener != null) cardListener.focusOnPreviousField(field);
    }
}
