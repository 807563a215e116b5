/*
 * Any click, whatever index arrives in i, clears radio.showingTrackInfoFlag, as
 * DialogCancelListener3 does on cancel.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickListener3
    implements android.content.DialogInterface.OnClickListener
{

    DialogClickListener3(Radio30878 radio30878)
    {
        radio = radio30878;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfoFlag = false;
    }

    final Radio30878 radio;
}
