package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30891$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Not assigned anywhere in this class.
     */
    Radio30891 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // cache broadcasts need no handling in this activity
    }
}
