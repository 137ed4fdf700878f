// Stand-in for the SecurityCodeText of devmarvel's CreditCardEntry: the security code field, 3 digits (4 for Amex).
package com.devmarvel.creditcardentry.fields;

import android.content.Context;

import com.devmarvel.creditcardentry.library.CardType;

public class SecurityCodeText extends CreditEntryFieldBase {
    private CardType type = CardType.INVALID;

    public SecurityCodeText(Context context) {
        super(context);
        setHint("CVV");
    }

    public void setType(CardType type) {
        this.type = type;
        setText(format(getText().toString()));
    }

    @Override
    protected String format(String typed) {
        String digits = typed.replaceAll("\\D", "");
        return digits.length() > type.securityCodeLength ? digits.substring(0, type.securityCodeLength) : digits;
    }

    @Override
    protected void textChanged(String text) {
        delegate.onSecurityCodeChange(text);
        if (isValid()) {
            delegate.onSecurityCodeValid(text);
        }
    }

    @Override
    public boolean isValid() {
        return getText().length() == type.securityCodeLength;
    }
}
