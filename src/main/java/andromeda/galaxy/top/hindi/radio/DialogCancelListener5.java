/*
 * Clears showingTrackInfo when its dialog is cancelled, for example by the back key, so the screen
 * stops treating track info as shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener5
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener5(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio30887 radio;
}
