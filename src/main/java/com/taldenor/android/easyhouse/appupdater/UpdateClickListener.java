/*
 * Dialog button listener that captures a context, an update source and an APK URL when built, then
 * hands all three to UtilsLibrary.goToUpdate on any click. The dialog and button arguments are not
 * used.
 */
package com.taldenor.android.easyhouse.appupdater;

import android.content.Context;
import android.content.DialogInterface;

import com.taldenor.android.easyhouse.appupdater.enums.UpdateFrom;

import java.net.URL;

public class UpdateClickListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final UpdateFrom updateFrom;
    private final URL apk;

    public UpdateClickListener(Context context,
                               UpdateFrom updateFrom,
                               URL apk){
        this.context = context;
        this.updateFrom = updateFrom;
        this.apk = apk;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UtilsLibrary.goToUpdate(context, updateFrom, apk);
    }
}
