package com.alvevia.bestvideodownloader.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.UUID;

/**
 * Shared typefaces and generated names.
 */
public class Values {
    private static Typeface fontLight;
    private static Typeface fontRegular;

    public static Typeface getFontLight(Context context) {
        if (fontLight == null) {
            fontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return fontLight;
    }

    public static Typeface getFontRegular(Context context) {
        if (fontRegular == null) {
            fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return fontRegular;
    }

    /**
     * A fresh name such as "video_3f2a9c1b", for a video that came without a title.
     */
    public static String getNewRandomString() {
        return "video_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
