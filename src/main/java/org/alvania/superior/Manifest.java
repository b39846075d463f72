/*
 * Holds one app-scoped Android permission name as a string constant.
 */
package org.alvania.superior;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "org.alvania.superior.permission.C2D_MESSAGE";
    }
}
