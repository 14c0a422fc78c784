/*
 * Exposes the package-scoped MAPS_RECEIVE permission name as a constant for code.
 */
package br.com.vallenex.android.activities;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="br.com.vallenex.android.activities.permission.MAPS_RECEIVE";
    }

}
