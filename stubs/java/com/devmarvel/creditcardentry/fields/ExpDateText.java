// Stand-in for the ExpDateText of devmarvel's CreditCardEntry: the expiry field, MM/YY, valid for a month 01-12 not yet past.
package com.devmarvel.creditcardentry.fields;

import android.content.Context;

import java.util.Calendar;

public class ExpDateText extends CreditEntryFieldBase {

    public ExpDateText(Context context) {
        super(context);
        setHint("MM/YY");
    }

    @Override
    protected String format(String typed) {
        String digits = typed.replaceAll("\\D", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        return digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
    }

    @Override
    protected void textChanged(String text) {
        delegate.onExpDateChange(text);
        if (text.length() == 5) {
            if (isValid()) {
                delegate.onExpirationDateValid(text);
            } else {
                delegate.onBadInput(this);
            }
        }
    }

    @Override
    public boolean isValid() {
        String text = getText().toString();
        if (!text.matches("\\d\\d/\\d\\d")) {
            return false;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = 2000 + Integer.parseInt(text.substring(3));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1));
    }
}
