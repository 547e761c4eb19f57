/*
 * Formats card-number input in two passes. filter runs before each edit: it rejects edits whose
 * digits would exceed the length of the CardType detected from them, and it adds spaces to the
 * typed text where that text crosses a group boundary. afterTextChanged then stores the number in
 * cardNumber and re-spaces the whole text. deleteCursorPosition links the two passes, and isValid
 * and hasFullLength read the stored cardNumber.
 */
package io.card.payment;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Formats, filters, and validates card number
 */
class CardNumberValidator implements Validator {
	private String cardNumber;
	/**
	 * Set by filter when a backspace removes a space, then used and reset to 0 by
	 * afterTextChanged; values of 0 or 1 are ignored.
	 */
	private int deleteCursorPosition;
	/**
	 * Space indexes in the formatted text, so 15 digits group as 4-6-5 and 16 digits as 4-4-4-4.
	 */
	static final int[] spacingPositions15 = new int[]{4, 11};
	static final int[] spacingPositions16 = new int[]{4, 9, 14};

	public CardNumberValidator() {
	}

	public CardNumberValidator(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		cardNumber = i.a(editable.toString());
		final CardType cardNumberType = CardType.fromCardNumber(cardNumber);

		// Backspacing over the space at index 4 of "1234 5678" removes the space, and this step
		// then deletes the '4' at index 3.
		if (deleteCursorPosition > 1) {
			int cursor = deleteCursorPosition;
			int from = cursor - 1;
			deleteCursorPosition = 0;
			if (cursor > from) {
				editable.delete(from, cursor);
			}
		}

		// Keeps spaces only at the group indexes for the detected length. 14-digit numbers use the
		// 16-digit indexes, and i1-- rechecks the same index after a stray space is removed.
		for (int i1 = 0; i1 < editable.length(); i1++) {

			char c = editable.charAt(i1);
			if ((cardNumberType.numberLength() == 15 && (i1 == 4 || i1 == 11))
					|| ((cardNumberType.numberLength() == 16 || cardNumberType.numberLength() == 14) && (i1 == 4 || i1 == 9 || i1 == 14))) {
				if (c != ' ') {
					editable.insert(i1, " ");
				}
			} else if (c == ' ') {
				editable.delete(i1, i1 + 1);
				i1--;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean isValid() {
		if (!hasFullLength()) {
			return false;
		}

		if (!c.a(cardNumber)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean hasFullLength() {
		if (TextUtils.isEmpty(cardNumber)) {
			return false;
		}
		final CardType cardType = CardType.fromCardNumber(cardNumber);
		if (cardNumber.length() == cardType.numberLength()) {
			return true;
		}
		return false;
	}

	@Override
	public String getValue() {
		return cardNumber;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(dest);
		ssb.replace(dstart, dend, source, start, end);
		String pan = i.a(ssb.toString());
		CardType cardType = CardType.fromCardNumber(pan);
		int panMaxLength = cardType.numberLength();
		if (pan.length() > panMaxLength) {
			return "";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(source); // to insert spaces
		int[] spacePos = (cardType.numberLength() == 15 ? spacingPositions15 : spacingPositions16);
		// Number of dest characters the edit replaces; 0 for a plain insertion.
		int lengthFilled = dend - dstart;
		for (int i1 = 0; i1 < spacePos.length; i1++) {
			if (source.length() == 0 && dstart == spacePos[i1] && dest.charAt(dstart) == ' ') {
				deleteCursorPosition = spacePos[i1]; // remember where the cursor was so we can delete this space
			}
			// Typing '5' at dstart 4 into "1234": 4 <= 4 and 4 + 1 >= 4, and index 0 holds '5', so
			// a space goes in first and the field becomes "1234 5".
			if (dstart - lengthFilled <= spacePos[i1]
					&& dstart + end - lengthFilled >= spacePos[i1]) {
				int offset = spacePos[i1] - dstart;
				int index = offset;
				// make sure the cursor is not replacing a space - cursor is then already before the space
				if (index == end
						|| (index >= 0 && index < end && sb.charAt(index) != ' ')) { // insert space (also if cursor at 2nd last position)
					sb.insert(index, " ");
					end++;
				}
			}
		}
		return sb;
	}
}
