/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package obsanor.vcamp.vkinny;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "obsanor.vcamp.vkinny.permission.C2D_MESSAGE";
    }
}
