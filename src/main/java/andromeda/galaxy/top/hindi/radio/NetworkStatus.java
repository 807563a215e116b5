/*
 * Decides whether the screen counts as large from its height in pixels. The height is measured
 * through the window's default display when an Activity is given, and through the context's
 * resources otherwise.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class NetworkStatus {

    public static boolean isLargeScreen(Context context) {
        // A null context, or metrics that resolve to null, counts as large, so the method returns
        // true without measuring.
        boolean hasContext = context != null;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else {
                Resources resources = context.getResources();
                displayMetrics = new DisplayMetrics();
                if (resources != null) {
                    displayMetrics = resources.getDisplayMetrics();
                }
            }
        }
        if (!hasContext || displayMetrics == null) {
            return true;
        }
        int screenHeight = displayMetrics.heightPixels;
        // Only raw pixels are compared, not density: a height of 501 is large, 500 is not.
        return screenHeight > 500;
    }
}
