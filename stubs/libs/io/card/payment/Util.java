/*
 * Stand-in for card.io's Util (io.card.payment), device checks for the camera card scanner; that
 * library is not served in the form this code calls. The stand-in uses no camera, so there is no
 * torch.
 */
package io.card.payment;

import android.app.Activity;

class Util {

    private Util() {
    }

    static boolean deviceSupportsTorch(Activity activity) {
        return false;
    }
}
