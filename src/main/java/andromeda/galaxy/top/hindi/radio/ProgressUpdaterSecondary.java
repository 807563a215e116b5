/*
 * Updates the owner's current-time text, and the seek bar when one exists, from the playback
 * service's position. It then reposts itself through the owner's positionUpdater field every
 * second while the service is playing.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdaterSecondary implements Runnable {

    ProgressUpdaterSecondary(Radio30923 owner) {
        radio = owner;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();

                // A position of -1 shows the text 0:00, while the seek bar is still handed -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.formatTime(position));
                }
                else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The next run is queued on the seek bar, or on the time view when there is
                    // none. Once playback stops, no repost happens and the updates end until
                    // started again.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            }
            else {
                int position = radio.audioService.getPosition();

                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.formatTime(position));
                }
                else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

    final Radio30923 radio;
}
