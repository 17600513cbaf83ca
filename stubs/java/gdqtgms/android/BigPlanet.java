/*
 * Stand-in for the BigPlanet map viewer (gdqtgms.android), a map renderer no registry serves.
 * Written for this project: the app only starts it by intent (extras v_line_id, number,
 * v_line_name); the stand-in is a plain screen that draws no map.
 */
package gdqtgms.android;

import android.app.Activity;

public class BigPlanet extends Activity {
}
