/*
 * If Radio30901 has a loading task when the dialog is cancelled, cancels it with interruption
 * allowed, clears it and trackInfoItem, and removes dialog 3. With no task it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelMetadataListener implements DialogInterface.OnCancelListener {
  final Radio30901 radio;

  CancelMetadataListener(final Radio30901 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    if (radio.loadingTask != null) {
      radio.loadingTask.cancel(true);
      radio.loadingTask = null;
      radio.trackInfoItem = null;
      radio.removeDialog(3);
    }    
  }
}
