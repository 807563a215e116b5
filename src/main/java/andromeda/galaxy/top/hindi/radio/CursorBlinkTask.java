/*
 * Each run flips the Radio30895 activity's current-time view between VISIBLE and INVISIBLE and
 * records the new state in timeHidden, so repeated runs make the time blink; with no view it does
 * nothing.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

final class CursorBlinkTask implements Runnable {
    final Radio30895 activity;

    CursorBlinkTask(Radio30895 radio) {
        this.activity = radio;
    }

    @Override
    public final void run() {
        boolean toggled = false;
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeHidden) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio30895 radio = this.activity;
            if (!this.activity.timeHidden) {
                // toggled ends as the inverse of timeHidden: a shown view becomes hidden (true), a
                // hidden one shown (false).
                toggled = true;
            }
            radio.timeHidden = toggled;
        }
    }
}
