/*
 * Offers two duration choices as constants: normal or indefinite.
 */
package com.taldenor.android.easyhouse.appupdater.enums;

public enum Duration {
    NORMAL,
    INDEFINITE
}
