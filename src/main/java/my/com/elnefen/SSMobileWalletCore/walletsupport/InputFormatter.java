package my.com.elnefen.SSMobileWalletCore.walletsupport;

import android.os.Build;

import my.com.elnefen.SSMobileWalletCore.walletsupport.formatting.MaskRules;

/**
 * Encapsulates functions to format certain inputs.
 * 
 */
public class InputFormatter {

	/**
	 * Determines length of the input string based on the format requirements.
	 * 
	 * @param input
	 *            input string
	 * @return expected length.
	 */
	public static final int getExpectedLength(String input) {
		// Returns 10 only when the input is exactly 10 characters long and 12 for every other
		// length; a null input throws.
		return MaskRules.getExpectedLength(input);
	}

	/**
	 * Places the cursor position based on the desired format requirements.
	 * 
	 * @param input
	 *            string value entered on edittext
	 * @param currentCursorPosition
	 *            current position of the cursor
	 * @param type
	 *            format type
	 * @return adjusted cursor position
	 */
	public static final int adjustCursorPosition(String input, int currentCursorPosition, int type) {

		// Type 0 with a hyphen in the input is the only case that moves the cursor forward; every
		// other case can only step it back.
		return MaskRules.adjustCursorPosition(input, currentCursorPosition, type);
	}

	/**
	 * Moves the cursor position after it has been corrected from an edit function.
	 * 
	 * @param input
	 *            string value being edited
	 * @param inputBeforeEdit
	 *            sequence of characters before edit
	 * @param inputAfterEdit
	 *            sequence of characters after edit
	 * @param cursorPosition
	 *            position of the cursor right after correction
	 * @param type
	 *            format type
	 * @param isDelete
	 *            true if the edit was a deletion
	 * @return adjusted cursor position
	 */
	public static final int adjustCursorAfterEdit(String input, String inputBeforeEdit, String inputAfterEdit,
			int cursorPosition, int type, boolean isDelete) {
		// All rules live in MaskRules; this wrapper adds no checks of its own.
		return MaskRules.adjustCursorAfterEdit(input, inputBeforeEdit, inputAfterEdit, cursorPosition, type, isDelete);
	}

	/**
	 * Determines if android's version is Marshmallow and above.
	 * 
	 * @return true if version is flagged as marshmallow and above
	 */
	public static final boolean isAtLeastMarshmallow() {
		// VERSION_CODES.M is API level 23, so any device below that returns false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

    /**
     *  Check input starts with 01 or 1
     *
     * @param input input string
     * @return true or false
     */
    public static final boolean isMobilePrefix(String input) {
        // Reads the first one or two characters, so an empty string throws and "0" on its own
        // returns false.
        return MaskRules.isMobilePrefix(input);
    }
}
