/*
 * A broadcast receiver that keeps a Radio30889 reference in radio; its onReceive ignores every
 * intent it receives.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30889$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio30889 radio;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
