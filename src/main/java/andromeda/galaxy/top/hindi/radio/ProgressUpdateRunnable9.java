/*
 * Shows the playback service's position on the Radio30899 seek bar and time text, and while
 * playback continues it posts radio.progressUpdater again one second later, so updates repeat each
 * second.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable9 implements Runnable {
    final Radio30899 radio;

    ProgressUpdateRunnable9(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service, nothing is shown and nothing is rescheduled.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int millis = radio.audioService.getPosition();
                // A position of -1 shows 0:00, yet the bar still receives -1.
                if (millis != -1) {
                    radio.seekBar.setProgress(millis);
                    Radio30899.showCurrentTime(radio, Radio30899.formatTime(millis));
                } else {
                    radio.seekBar.setProgress(millis);
                    Radio30899.showCurrentTime(radio, "0:00");
                }
                // Polling stops once the service is not playing, and a new post is needed to
                // resume it.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a progress bar only the time text is refreshed, and the next run is
                // posted on currentTimeView.
                int millis = radio.audioService.getPosition();
                if (millis != -1) {
                    Radio30899.showCurrentTime(radio, Radio30899.formatTime(millis));
                } else {
                    Radio30899.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
