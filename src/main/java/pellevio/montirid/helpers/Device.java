/*
 * Converts density-independent pixels to physical pixels by multiplying by the display density.
 */
package pellevio.montirid.helpers;

import android.content.Context;
import android.content.res.Resources;

public class Device {

	public static float dpToPixels(Context context, float dps) {
	    Resources r = context.getResources();
	    return dps * r.getDisplayMetrics().density;
	}

}
