/*
 * Stand-in for card.io's CardType (io.card.payment), the card brand read from the leading digits
 * of a card number; that library is not served in the form this code calls. Only the members the
 * project calls are here.
 */
package io.card.payment;

enum CardType {
    AMEX(15),
    DINERSCLUB(14),
    DISCOVER(16),
    JCB(16),
    MASTERCARD(16),
    VISA(16),
    UNKNOWN(16);

    private final int numberLength;

    CardType(int numberLength) {
        this.numberLength = numberLength;
    }

    int numberLength() {
        return numberLength;
    }

    static CardType fromCardNumber(String number) {
        if (number == null || number.isEmpty()) {
            return UNKNOWN;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return AMEX;
        }
        if (number.startsWith("36") || number.startsWith("38") || number.matches("^30[0-5].*")) {
            return DINERSCLUB;
        }
        if (number.startsWith("6011") || number.startsWith("65")) {
            return DISCOVER;
        }
        if (number.startsWith("35")) {
            return JCB;
        }
        if (number.matches("^5[1-5].*") || number.matches("^2[2-7].*")) {
            return MASTERCARD;
        }
        if (number.startsWith("4")) {
            return VISA;
        }
        return UNKNOWN;
    }
}
