/*
 * When the attached dialog is cancelled, cancels the activity's current loader, forgets the item
 * being fetched and removes dialog 3; with no loader set it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {

    final Radio30895 activity;

    CancelTaskListener8(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.currentLoader != null) {
            this.activity.currentLoader.cancel(true);
            // Both fields are cleared together so no later result handler finds a pending item or
            // loader.
            this.activity.gettingItem = null;
            this.activity.currentLoader = null;
            this.activity.removeDialog(3);
        }
    }
}
