package com.alvevia.bestvideodownloader.util;

/**
 * Text helpers for display.
 */
public class StringUtils {

    /**
     * Cuts text longer than limit to its first limit characters followed by "...". Null gives "",
     * since a lookup may come without a title.
     */
    public static String limitString(String text, int limit) {
        if (text == null) {
            return "";
        }
        if (text.length() <= limit) {
            return text;
        }
        return text.substring(0, limit) + "...";
    }
}
