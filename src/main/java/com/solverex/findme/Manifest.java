/*
 * Holds the app's custom cloud-messaging permission name as a constant.
 */
package com.solverex.findme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solverex.findme.permission.C2D_MESSAGE";
    }
}
