package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioCache service BroadcastReceiver.
 */

public class Radio30905$AudioCacheServiceReceiver extends BroadcastReceiver
{

  /**
   * onReceive takes no action on any intent.
   */
  Radio30905 activity;

  /*
   * Overriden superclass methods.
   */

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
