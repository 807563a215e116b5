/*
 * A broadcast receiver that keeps a reference to the radio activity but ignores every broadcast it
 * receives.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30869$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio30869 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
