package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class NetworkStatus {

    /**
     * Returns true when the display is over 500 px high, so 800 gives true and 480 gives false. A
     * null context also gives true. Null resources give a height of 0, so false.
     */
    public static boolean isLargeScreen(Context c) {
        boolean z = c != null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (c != null) {
            if (c instanceof Activity) {
                ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else {
                Resources r = c.getResources();
                displayMetrics = new DisplayMetrics();
                if (r != null) {
                    displayMetrics = r.getDisplayMetrics();
                }
            }
        }
        if (!z || displayMetrics == null) {
            return true;
        }
        int screenHeight = displayMetrics.heightPixels;
        return screenHeight > 500;
    }
}
