/*
 * Broadcast receiver that keeps a Radio30906 reference in a field; its onReceive returns without
 * acting on the intent.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30906$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio30906 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
    }
}
