/*
 * Stand-in for card.io's Validator (io.card.payment), the contract of its card entry field
 * validators; that library is not served in the form this code calls.
 */
package io.card.payment;

import android.text.InputFilter;
import android.text.TextWatcher;

interface Validator extends TextWatcher, InputFilter {
    String getValue();

    boolean isValid();

    boolean hasFullLength();
}
