/*
 * Holds one helper that shortens a string by its last character.
 */
package com.norvolin.android.brainfitness.util;

/**
 * Edits of typed input text.
 */
public class InputUtil {

    /**
     * Drops the last character; callers pass non-empty text, e.g. "123" gives "12".
     */
    public static String deleteLastChar(String text) {
        // An empty string makes this call substring(0, -1), which throws
        // StringIndexOutOfBoundsException.
        return text.substring(0, text.length() - 1);
    }
}
