/*
 * The position is read fresh from the service on every run, and the runnable is posted on
 * currentTimeView. The chain therefore lives only while that view is set, and a null service ends
 * it silently.
 */
package andromeda.galaxy.top.hindi.radio;

// Shows the play position of Radio30875 on its seek bar and time text, again every second while
// the service plays.
final class Radio30875PositionRunnable implements Runnable {
    final Radio30875 radio;

    Radio30875PositionRunnable(Radio30875 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 shows "0:00".
            if(radio.seekBar != null) {
                // The seek bar takes the raw position, even -1.
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Once playback stops the chain ends; refreshPlaybackUi starts it again.
            if(radio.audioService.isPlaying() && radio.currentTimeView != null) {
                radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
