// Stand-in for the CardValidCallback of devmarvel's CreditCardEntry: told once every field of the form holds a valid card.
package com.devmarvel.creditcardentry.library;

public interface CardValidCallback {
    void cardValid(CreditCard card);
}
