/*
 * A broadcast receiver that ignores every broadcast, since its onReceive has an empty body.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30890$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30890 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
