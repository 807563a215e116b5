/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

        DismissCancelListener(Radio30922 owner) {
            radio = owner;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            radio.showingTrackInfo = false;
        }

        final Radio30922 radio;
    }
