/*
 * Stand-in for the BigPlanet map viewer's settings (gdqtgms.android.maps.Preferences), part of a
 * map renderer no registry serves. Written for this project: only the member the app calls; it
 * keeps the application context that the map viewer's settings would be read from.
 */
package gdqtgms.android.maps;

import android.content.Context;

public class Preferences {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
