// Stand-in for the CardType of devmarvel's CreditCardEntry: the card brand found from the number's first digits, with its number and security-code lengths.
package com.devmarvel.creditcardentry.library;

public enum CardType {
    VISA("VISA", 16, 3),
    MASTERCARD("MasterCard", 16, 3),
    AMEX("American Express", 15, 4),
    DISCOVER("Discover", 16, 3),
    INVALID("Unknown", 16, 3);

    public final String name;
    public final int numberLength;
    public final int securityCodeLength;

    CardType(String name, int numberLength, int securityCodeLength) {
        this.name = name;
        this.numberLength = numberLength;
        this.securityCodeLength = securityCodeLength;
    }

    /** Visa 4; Mastercard 51-55 and 2221-2720; Amex 34 and 37; Discover 6011, 644-649 and 65. */
    public static CardType fromNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int three = digits.length() >= 3 ? Integer.parseInt(digits.substring(0, 3)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (digits.startsWith("4")) {
            return VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        } else if (two == 34 || two == 37) {
            return AMEX;
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return DISCOVER;
        }
        return INVALID;
    }

    /** A known brand, the full length and a right Luhn check digit. */
    public static boolean isValidNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        CardType type = fromNumber(digits);
        if (type == INVALID || digits.length() != type.numberLength) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
