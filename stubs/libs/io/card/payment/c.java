/*
 * Stand-in for card.io's obfuscated helper io.card.payment.c, which CardNumberValidator calls for
 * the card number check digit (Luhn); that library is not served in the form this code calls.
 */
package io.card.payment;

class c {

    private c() {
    }

    static boolean a(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int k = number.length() - 1; k >= 0; k--) {
            int digit = number.charAt(k) - '0';
            if (digit < 0 || digit > 9) {
                return false;
            }
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
