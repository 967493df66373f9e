// Stand-in for Google Play services, a program on the phone that is not rebuilt here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
