package my.com.elnefen.SSMobileWalletCore.walletsupport.formatting;

/**
 * Encapsulates functions to format certain inputs.
 */
public class MaskRules {
    /**
     * Determines length of the input string based on the format requirements.
     *
     * @param input input string
     * @return expected length.
     */
    public static final int getExpectedLength(String input) {
        // Only an input of exactly 10 characters keeps 10; a shorter or longer one, e.g. 9 or 11
        // characters, expects 12.
        int expectedLength = 10;

        if (input.length() != 10) expectedLength = 12;

        return expectedLength;
    }

    /**
     * Places the cursor position based on the desired format requirements.
     *
     * @param input                 string value entered on edittext
     * @param currentCursorPosition current position of the cursor
     * @param type                  format type
     * @return adjusted cursor position
     */
    public static final int adjustCursorPosition(String input, int currentCursorPosition, int type) {

        int cursorPosition = currentCursorPosition;

        // The hyphen rule only applies to type 0; any other type, or input without a hyphen, goes
        // to the else branch.
        if (input.contains(String.valueOf('-')) && type == 0) {
            // Positions 7 and 10 step forward by one, e.g. 7 becomes 8; any other position is
            // returned as given.
            if (currentCursorPosition == 7 || currentCursorPosition == 10) {
                cursorPosition++;
            }
        } else {
            // Positions 6 and 9 step back by one, e.g. 9 becomes 8; every other position is
            // returned unchanged.
            if (currentCursorPosition == 6 || currentCursorPosition == 9) {
                cursorPosition--;
            }
        }

        return cursorPosition;
    }

    /**
     * Moves the cursor position after it has been corrected from an edit function.
     *
     * @param input           string value being edited
     * @param inputBeforeEdit sequence of characters before edit
     * @param inputAfterEdit  sequence of characters after edit
     * @param cursorPosition  position of the cursor right after correction
     * @param type            format type
     * @param isDelete        true if the edit was a deletion
     * @return adjusted cursor position
     */
    public static final int adjustCursorAfterEdit(String input, String inputBeforeEdit, String inputAfterEdit, int cursorPosition, int type, boolean isDelete) {

        // spaced input, type 0
        if (input.contains(String.valueOf(' ')) && type == 0) {
            // Cursor at 3 or 7 moves one place forward, e.g. 3 becomes 4.
            if (cursorPosition == 3 || cursorPosition == 7) {
                cursorPosition++;
            }
        }

        // spaced input, type 1
        else if (input.contains(String.valueOf(' ')) && type == 1) {
            if (cursorPosition == 5 || cursorPosition == 6 || cursorPosition == 7) {
                // Only an after-edit length of 9 moves the cursor forward, except at 6 when the
                // text before the edit was not 10 long.
                if (inputAfterEdit.length() == 9) {
                    if (cursorPosition == 6) {
                        // From 6 with a 10-character text before the edit, the cursor lands on 8.
                        if (inputBeforeEdit.length() == 10) {
                            cursorPosition++;
                            cursorPosition++;
                        } else {
                            cursorPosition--;
                        }
                    } else if (cursorPosition != 5) {
                        cursorPosition++;
                        cursorPosition++;
                    } else {
                        cursorPosition++;
                    }
                }
                else {
                    // With an input of length 6, position 6 steps back to 5, while 5 or 7 jumps to
                    // the end, which is 6.
                    if (input.length() == 6) {
                        if (cursorPosition == 6) {
                            cursorPosition--;
                        } else {
                            cursorPosition = input.length();
                        }
                    } else if (cursorPosition != 5) {
                        cursorPosition--;
                    }
                }
            } else if (cursorPosition == 3) {
                if (inputAfterEdit.length() != 9) cursorPosition--;
                else cursorPosition++;
            } else if (inputAfterEdit.length() == 9 && isDelete) {
                cursorPosition = input.length();
            }
            else {
                // Position 4 steps to 5 and 8 jumps to 10 when 9 characters remain; otherwise only
                // 2 steps back to 1.
                if (inputAfterEdit.length() == 9) {
                    if (cursorPosition == 4) {
                        cursorPosition++;
                    } else if (cursorPosition == 8) {
                        cursorPosition++;
                        cursorPosition++;
                    }
                } else {
                    if (cursorPosition == 2) {
                        cursorPosition--;
                    }
                }
            }
            // input without spaces
        } else {
            // This branch also takes spaced input whose type is neither 0 nor 1; a 10-character
            // input sends the cursor to its end.
            if (input.length() == 10) {
                cursorPosition = input.length();
            } else {
                // In shorter input, positions 2 and 3 step back one, e.g. 3 becomes 2.
                if (cursorPosition == 2 || cursorPosition == 3) {
                    cursorPosition--;
                }
            }
        }

        return cursorPosition;
    }

    /**
     * Check input starts with 01 or 1
     *
     * @param input input string
     * @return true or false
     */
    public static final boolean isMobilePrefix(String input) {
        // Index 1 is read only after a leading '0', so "1" alone returns true but "0" alone
        // returns false; an empty string always throws.
        if (input.charAt(0) == '0') {
            return input.length() > 1 && input.charAt(1) == '1';
        } else return input.charAt(0) == '1';
    }
}
