/*
 * Shared constants: the server host, the int AFTER_REGISTER and string keys. CastInfoAdapter reads
 * the TAGS key from app preferences to label each row.
 */
package com.dranofen.yegaraapp;

public class Global {
    public static final String SERVER_LOCATION = "castfeed.example";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String PHONE_NUMBER = "phone_number";
    public static final int AFTER_REGISTER = 1;
    public static final String ACTION = "action";


    public static final String TAGS = "tag";
    public static final String OFFLINE_MODE = "offline_mode";
    public static final String USER_ID = "userId";
}
