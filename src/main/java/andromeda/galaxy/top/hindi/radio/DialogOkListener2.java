/*
 * Clears showingTrackInfo when any button of its dialog is clicked. The button index is ignored,
 * so every button has the same effect.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    DialogOkListener2(Radio30887 radio30887)
    {
        radio = radio30887;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio30887 radio;
}
