/*
 * Declares one permission-name string constant, JPUSH_MESSAGE, for other code to reference.
 */
package com.mellezo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dhyt.xny.permission.JPUSH_MESSAGE";
    }
}
