/*
 * Shows the service's playback position on the seek bar and in the time text. While playing, it
 * reposts radio.timeUpdater one second later, so updates continue until playback stops. Without a
 * service it does nothing.
 */
package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable30886 implements Runnable {

    private final Radio30886 radio;

    ProgressUpdateRunnable30886(Radio30886 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int currentPosition = radio.audioService.getPosition();
            // A position of -1 shows "0:00", yet the seek bar still receives -1.
            if (currentPosition != -1) {
                radio.seekBar.setProgress(currentPosition);
                radio.setTimeText(TimeFormatter.format(currentPosition));
            } else {
                radio.seekBar.setProgress(currentPosition);
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            }
        } else {
            // With no seek bar, the repost goes through currentTimeView, which must then exist.
            int currentPosition = radio.audioService.getPosition();
            if (currentPosition != -1) {
                radio.setTimeText(TimeFormatter.format(currentPosition));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
