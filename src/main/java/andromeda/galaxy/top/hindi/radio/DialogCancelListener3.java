/*
 * Clears radio.showingTrackInfoFlag when the dialog is cancelled; DialogClickListener3 does the
 * same on a click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener3
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelListener3(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfoFlag = false;
    }

    final Radio30878 radio;
}
