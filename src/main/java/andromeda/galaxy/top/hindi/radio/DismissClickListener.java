/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked; which button
 * was clicked is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

        DismissClickListener(Radio30922 owner) {
            radio = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            radio.showingTrackInfo = false;
        }

        final Radio30922 radio;
    }
