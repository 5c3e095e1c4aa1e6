/*
 * Holds shared static constants: a preferences file name, string keys for user and cart values, a
 * server base URL, broadcast and topic names, and notification ids.
 */
package com.taldenor.android.easyhouse.util;

public class EHConstants {
    public static final String PREFS_NAME = "eh_shared_preference";
    public static final String ADDRESS = "useraddress";
    public static final String CONTACT = "usercontact";
    public static final String USERCITY = "usercity";
    public static final String ADDRESSID = "useraddressid";
    public static final String NAME = "username";
    public static final String EMAIL = "useremail";
    public static final String PASSWORD = "userpassword";
    public static final String USERID = "userid";
    public static final String FIREBASE_TOKEN = "fb_token";
    public static final String CARTITEMS = "cartitems";
    /**
     * The URL ends with a slash, so an endpoint path appended to it needs no leading slash.
     */
    public static final String SERVER_URL = "https://www.backend-service.example/webservices/";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String TOPIC_GLOBAL = "global";
    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    /**
     * Kept distinct from NOTIFICATION_ID, because posting a notification with an equal id replaces
     * the one already shown.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
