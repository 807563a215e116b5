/*
 * Each run toggles the Radio30898 activity's time view between VISIBLE and INVISIBLE and stores
 * the new state in timeHidden, giving a blink across runs; a null view leaves everything
 * unchanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class CursorBlinkTaskB implements Runnable {
    final Radio30898 activity;

    CursorBlinkTaskB(Radio30898 radio) {
        this.activity = radio;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        if (this.activity.timeView != null) {
            if (this.activity.timeHidden) {
                this.activity.timeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeView.setVisibility(View.INVISIBLE);
            }
            Radio30898 radio = this.activity;
            if (!this.activity.timeHidden) {
                // timeHidden becomes its own inverse, matching the visibility just set: hidden
                // after INVISIBLE, not hidden after VISIBLE.
                toggled = true;
            }
            radio.timeHidden = toggled;
        }
    }
}
