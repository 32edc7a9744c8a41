/*
 * Exposes one permission name as a string constant so code can refer to it by field.
 */
package com.pelvotec.basicknx;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelvotec.basicknx.permission.C2D_MESSAGE";
    }
}
