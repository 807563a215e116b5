/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained. No track info
 * fields change.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.Toast;

final class ShowUnavailableToast implements Runnable {
  final Radio30903 radio;
  
  ShowUnavailableToast(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }
  
  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();            
  }
}
