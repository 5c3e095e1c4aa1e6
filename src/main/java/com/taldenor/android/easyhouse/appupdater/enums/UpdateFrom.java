/*
 * Enumerates six places an update may come from, including XML and JSON sources.
 */
package com.taldenor.android.easyhouse.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY,
    GITHUB,
    AMAZON,
    FDROID,
    XML,
    JSON
}
