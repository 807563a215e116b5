package andromeda.galaxy.top.hindi.radio;

/**
 * Refreshes the position display once, then reposts radio.progressTicker after 1000 ms while the
 * player is playing, so the updates stop when playback does.
 */
final class ProgressTicker implements Runnable {
    final Radio30904 radio;
    
    ProgressTicker(Radio30904 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        // With no player there is nothing to read, and returning here also ends the repost chain.
        if (radio.audioService == null) {
            return;
        }
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 is shown as "0:00" rather than passed to TimeFormatter.format.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressTicker, 1000L);
            }
        } else {
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.progressTicker, 1000L);
            }
        }
    }
}
