/*
 * Cancelling the dialog clears showingTrackInfo, which is what ClickDismissListener2 does for a
 * button click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnCancelListener {
  final Radio30903 radio;

  DismissFlagListener(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }
  
  @Override
  public final void onCancel(DialogInterface dlg)
  {
    radio.showingTrackInfo = false;
  }
}
