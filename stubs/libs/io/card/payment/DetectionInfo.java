/*
 * Stand-in for card.io's DetectionInfo (io.card.payment), what the camera recognizer found in a
 * frame; that library is not served in the form this code calls. A new one holds no prediction.
 */
package io.card.payment;

class DetectionInfo {

    private final CreditCard creditCard = new CreditCard();

    DetectionInfo() {
    }

    boolean predicted() {
        return creditCard.cardNumber != null;
    }

    CreditCard creditCard() {
        return creditCard;
    }
}
