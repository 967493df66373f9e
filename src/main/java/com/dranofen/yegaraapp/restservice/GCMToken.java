/*
 * JSON body sent when registering: the instance ID token and the "android-" device id.
 */
package com.dranofen.yegaraapp.restservice;

public class GCMToken {
    public String reg_id;
    public String uuid;
}
