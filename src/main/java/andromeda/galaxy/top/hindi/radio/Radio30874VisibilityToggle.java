package andromeda.galaxy.top.hindi.radio;

// Blinks the time view by switching its visibility on each run.
final class Radio30874VisibilityToggle implements Runnable {
    final Radio30874 radio;

    Radio30874VisibilityToggle(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Each run flips pendingRefresh, so repeated runs alternate VISIBLE (0) and INVISIBLE (4);
        // without a view the flag stays as it is.
        if (radio.timeCurrentView != null) {
            if (radio.pendingRefresh) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
