/*
 * Exposes the C2D_MESSAGE permission name as a nested compile-time string constant.
 */
package com.dev.puer.guestsvk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dev.puer.guestsvk.permission.C2D_MESSAGE";
    }
}
