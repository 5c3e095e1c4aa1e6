package com.taldenor.android.easyhouse.appupdater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update prompt's own settings, in a preferences file of its own.
 */
public class LibraryPreferences {

    private static final String PREFS_NAME = "appupdater_preferences";
    private static final String KEY_APP_UPDATER_SHOW = "prefAppUpdaterShow";

    private final SharedPreferences sharedPreferences;

    public LibraryPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * false keeps the update prompt hidden from now on.
     */
    public void setAppUpdaterShow(boolean show) {
        sharedPreferences.edit().putBoolean(KEY_APP_UPDATER_SHOW, show).commit();
    }
}
