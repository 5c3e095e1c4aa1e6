package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DateFormatSymbols;

public class EHFunctions {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Takes Calendar's 0-based month and returns its short name ("Jan" to "Dec" in English), the
     * same text as "MMM" in a SimpleDateFormat of the default locale.
     */
    public static String getMonthName(int month) {
        return new DateFormatSymbols().getShortMonths()[month];
    }
}
