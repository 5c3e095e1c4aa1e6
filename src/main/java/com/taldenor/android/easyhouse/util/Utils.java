/*
 * Returns fixed primary colours parsed from hex strings.
 */
package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Color;

final class Utils {

    /**
     * The private constructor and the final class leave only the static helpers.
     */
    private Utils() {

    }

    /**
     * The context is unused, so the colour never changes.
     */
    static int getPrimaryColor(Context context) {
        return Color.parseColor("#bf0731");
    }

    static int getPrimaryDarkColor(Context context) {
        return Color.parseColor("#cecece");
    }

}
