/*
 * Holds the preference key for whether the token was sent, and the action name of the
 * registration-complete broadcast.
 */
package com.dranofen.yegaraapp.gcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
