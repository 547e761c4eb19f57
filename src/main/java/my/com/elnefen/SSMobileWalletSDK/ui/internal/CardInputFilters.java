package my.com.elnefen.SSMobileWalletSDK.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters of the card entry fields.
 */
public final class CardInputFilters {

    private CardInputFilters() {
    }

    /**
     * Lets only digits and the group separator (a space) into the card number; the bind card
     * screen places the separators itself.
     */
    public static class CardNumberInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder filtered = new StringBuilder();
            boolean changed = false;

            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isDigit(c) || c == ' ') {
                    filtered.append(c);
                } else {
                    changed = true;
                }
            }

            // null keeps the source as typed
            return changed ? filtered : null;
        }
    }
}
