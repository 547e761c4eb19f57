/*
 * Stand-in for card.io's obfuscated helper io.card.payment.i, which CardNumberValidator calls to
 * reduce typed card text to its digits; that library is not served in the form this code calls.
 */
package io.card.payment;

class i {

    private i() {
    }

    static String a(String text) {
        StringBuilder digits = new StringBuilder();
        for (int k = 0; k < text.length(); k++) {
            char ch = text.charAt(k);
            if (Character.isDigit(ch)) {
                digits.append(ch);
            }
        }
        return digits.toString();
    }
}
