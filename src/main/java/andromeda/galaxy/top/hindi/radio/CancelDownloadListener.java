/*
 * If an info task is pending when the dialog is cancelled, cancels it with interruption allowed,
 * clears the task and the requested item, and removes dialog 3.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnCancelListener {
  final Radio30903 radio;

  CancelDownloadListener(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      radio.infoTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }    
  }
}
