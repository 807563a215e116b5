/*
 * Refreshes the position display once. While the service reports playing, it reposts
 * positionUpdater after 1000 ms, so updates stop on their own once playback stops. With a seek bar
 * it moves the bar and the time text; without one it updates the play/pause buttons and the time
 * text instead.
 */
package andromeda.galaxy.top.hindi.radio;

final class Radio30874ProgressUpdater implements Runnable {
    final Radio30874 radio;

    Radio30874ProgressUpdater(Radio30874 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // When no service is bound, nothing is updated and nothing is reposted.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted, although the bar still
                // receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // The repost goes on whichever view exists, the seek bar or timeCurrentView,
                    // so the delay runs on that view's handler.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                radio.updatePlayPauseButtons(radio.audioService.isPlaying());
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
        return;
    }
}
