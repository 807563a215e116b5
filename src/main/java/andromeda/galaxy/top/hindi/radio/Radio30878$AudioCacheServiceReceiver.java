/*
 * Broadcast receiver that holds a radio activity reference; its onReceive takes no action on any
 * broadcast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30878$AudioCacheServiceReceiver extends BroadcastReceiver {

  Radio30878 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
 }
}
