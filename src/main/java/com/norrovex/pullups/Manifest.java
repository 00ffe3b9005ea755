/*
 * Exposes the package-scoped permission string C2D_MESSAGE as a nested constant for other code to
 * reference.
 */
package com.norrovex.pullups;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norrovex.pullups.permission.C2D_MESSAGE";
    }
}
