package com.taldenor.android.easyhouse.appupdater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldenor.android.easyhouse.appupdater.enums.UpdateFrom;

import java.net.URL;

public class UtilsLibrary {

    /**
     * Opens where the update comes from: this app's store page for GOOGLE_PLAY (the web page when
     * no store app handles it), otherwise the given URL.
     */
    public static void goToUpdate(Context context, UpdateFrom updateFrom, URL url) {
        Intent intent;
        if (updateFrom == UpdateFrom.GOOGLE_PLAY) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
