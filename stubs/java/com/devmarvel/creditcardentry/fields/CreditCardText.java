// Stand-in for the CreditCardText of devmarvel's CreditCardEntry: the card number field, in groups of four digits (Amex 4-6-5); it finds the brand and checks the number when complete.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;

import com.devmarvel.creditcardentry.library.CardType;

public class CreditCardText extends CreditEntryFieldBase {
    private CardType type = CardType.INVALID;

    public CreditCardText(Context context) {
        super(context);
        setHint("1234 5678 9012 3456");
    }

    public CardType getType() {
        return type;
    }

    @Override
    protected String format(String typed) {
        String digits = typed.replaceAll("\\D", "");
        CardType t = CardType.fromNumber(digits);
        if (digits.length() > t.numberLength) {
            digits = digits.substring(0, t.numberLength);
        }
        int[] groups = t == CardType.AMEX ? new int[]{4, 10} : new int[]{4, 8, 12};
        StringBuilder sb = new StringBuilder(digits);
        for (int i = groups.length - 1; i >= 0; i--) {
            if (digits.length() > groups[i]) {
                sb.insert(groups[i], ' ');
            }
        }
        return sb.toString();
    }

    @Override
    protected void textChanged(String text) {
        CardType t = CardType.fromNumber(text);
        if (t != type) {
            type = t;
            delegate.onCardTypeChange(t);
        }
        delegate.onCreditCardNumberChange(text);
        if (text.replaceAll("\\D", "").length() == type.numberLength) {
            if (isValid()) {
                delegate.onCreditCardNumberValid(text);
            } else {
                delegate.onBadInput(this);
            }
        }
    }

    @Override
    public boolean isValid() {
        return CardType.isValidNumber(getText().toString());
    }
}
