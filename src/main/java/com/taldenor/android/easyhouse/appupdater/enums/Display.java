/*
 * Enumerates three presentation choices: dialog, snackbar or notification.
 */
package com.taldenor.android.easyhouse.appupdater.enums;

public enum Display {
    DIALOG,
    SNACKBAR,
    NOTIFICATION
}
