/*
 * Broadcast receiver that holds a Radio30913 field and changes nothing when onReceive is called.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30913$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30913 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
