/*
 * Exposes a single permission name string as a constant under a nested permission class.
 */
package com.talvetor.xhafe.earthquakepro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvetor.xhafe.earthquakepro.permission.C2D_MESSAGE";
    }
}
