/*
 * Declares one string constant naming a package-scoped permission, reachable as
 * Manifest.permission.C2D_MESSAGE.
 */
package vellavio.ru.relaxfm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.vellavio.nrj.permission.C2D_MESSAGE";
    }
}
