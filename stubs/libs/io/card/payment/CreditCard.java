/*
 * Stand-in for card.io's CreditCard (io.card.payment), the result of a card scan; that library is
 * not served in the form this code calls. Only the member the project reads is here.
 */
package io.card.payment;

public class CreditCard {

    public String cardNumber;

    public CreditCard() {
    }

    public CreditCard(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
