/*
 * A broadcast receiver whose onReceive body is empty, so every intent it receives goes unhandled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio30874$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio30874 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
