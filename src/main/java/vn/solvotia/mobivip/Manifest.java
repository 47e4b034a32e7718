/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package vn.solvotia.mobivip;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vn.solvotia.mobivip.permission.C2D_MESSAGE";
    }
}
