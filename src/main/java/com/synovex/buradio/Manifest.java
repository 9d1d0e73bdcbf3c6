/*
 * Exposes one permission name string as a constant under Manifest.permission.
 */
package com.synovex.buradio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.radioapp.permission.C2D_MESSAGE";
    }
}
