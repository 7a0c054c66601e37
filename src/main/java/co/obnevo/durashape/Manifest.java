/*
 * Holds the app's C2D_MESSAGE permission name as a constant for GCM messaging.
 */
package co.obnevo.durashape;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="co.obnevo.durashape.permission.C2D_MESSAGE";
    }
}
