/*
 * Clears showingTrackInfo on Radio30914 when the dialog is cancelled, undoing the flag set just
 * before showDialog(2).
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class LegacyOnCancelDismissListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Radio30914 radio;

    LegacyOnCancelDismissListener(Radio30914 radio)
    {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
