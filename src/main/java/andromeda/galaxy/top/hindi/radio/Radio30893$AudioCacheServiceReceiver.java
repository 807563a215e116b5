/*
 * Accepts any broadcast delivered to it and ignores it, since onReceive does nothing with the
 * intent.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30893$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio30893 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
