/*
 * Holds the app's custom permission name as a string constant.
 */
package br.welvora.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.welvora.app.permission.C2D_MESSAGE";
    }
}
