package com.zenrelor.maps5.mvc;

public class StringMatcher {

    /**
     * Performs match of two strings
     *
     * @param text matching text
     * @param pattern matching pattern
     * @return true if match occurred, otherwise false
     */
    public static boolean match(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        if (pattern.length() > text.length()) {
            return false;
        }

        int i = 0;
        int j = 0;
        // A mismatch after a partial match tries again one character after where that match began,
        // so "aab" matches "ab". An empty pattern always matches.
        while (i < text.length() && j < pattern.length()) {
            char cti = text.charAt(i);
            char ctj = pattern.charAt(j);
            if (ctj == cti) {
                j++;
                i++;
            } else {
                if (j > 0) {
                    // match lost: go back to one past where it began
                    i -= j;
                    j = 0;
                }
                i++;
            }
        }
        if (j == pattern.length()) {
            return true;
        } else {
            // Can happen if we walk off the end of the text but still haven't
            // matched the pattern
            return false;
        }
    }

}
