/*
 * Dialog button listener that calls setAppUpdaterShow(false) on a preferences helper built once
 * from the given context; which dialog or button fired is ignored.
 */
package com.taldenor.android.easyhouse.appupdater;

import android.content.Context;
import android.content.DialogInterface;

public class DisableClickListener implements DialogInterface.OnClickListener {

    private final LibraryPreferences libraryPreferences;

    public DisableClickListener(Context context) {
        this.libraryPreferences = new LibraryPreferences(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        libraryPreferences.setAppUpdaterShow(false);
    }
}
