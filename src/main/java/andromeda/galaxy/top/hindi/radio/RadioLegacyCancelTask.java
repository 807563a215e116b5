package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class RadioLegacyCancelTask implements DialogInterface.OnCancelListener {

    final Radio30920 radio;

    RadioLegacyCancelTask(Radio30920 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing if no lookup was started. Otherwise it cancels the lookup, allowing
        // interruption, and tidies the views.
        if (this.radio.trackTask != null) {
            this.radio.trackTask.cancel(true);
            Radio30920.updateTrackInfoViews(this.radio);
            Radio30920.hideRefreshProgress(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
