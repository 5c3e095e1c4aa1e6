/*
 * Declares the name of this package's C2D_MESSAGE permission as a string constant.
 */
package com.taldenor.android.easyhouse;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.taldenor.android.easyhouse.permission.C2D_MESSAGE";
    }
}
