package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ColumnsUtility {

    /**
     * One column per 180dp of screen width, at least one.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return Math.max(1, (int) (dpWidth / 180));
    }
}
