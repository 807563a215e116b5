/*
 * Clears showingTrackInfo on Radio30913 when the dialog is cancelled, undoing the flag set before
 * showDialog(2).
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class OnCancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio30913 radio;

    OnCancelDismissListener(Radio30913 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
