/*
 * Holds the string name of the app's custom C2D_MESSAGE permission.
 */
package com.pridera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pridera.permission.C2D_MESSAGE";
    }
}
