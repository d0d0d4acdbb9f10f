/*
 * Holds one constant index, fixed to zero in a static initializer.
 */
package de.rendavia.mticket.backend;

public class BackendDefaults {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }
}
