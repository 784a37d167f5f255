/*
 * Holds an app-specific permission name, prefixed with the package, as a compile-time constant.
 */
package com.obroria.fanfiction;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obroria.fanfiction.permission.C2D_MESSAGE";
    }
}
