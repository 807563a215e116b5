/*
 * A click on any button of the dialog clears showingTrackInfo on Radio30903, whatever button id is
 * passed.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
  final Radio30903 radio;
  
  ClickDismissListener2(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void onClick(DialogInterface dlg, int btn)
  {
    radio.showingTrackInfo = false;
  }
}
