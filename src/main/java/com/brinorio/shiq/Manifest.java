/*
 * Holds the name of the app's C2D_MESSAGE custom permission as a constant.
 */
package com.brinorio.shiq;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brinorio.shiq.permission.C2D_MESSAGE";
    }
}
