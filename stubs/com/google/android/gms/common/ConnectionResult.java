/*
 * Stand-in for Google Play services (no Play services app or map renderer here): result codes.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
