package andromeda.galaxy.top.hindi.radio;

/**
 * Refreshes the position display once, then reposts radio.progressUpdater after 1000 ms while the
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
        if (radio.player == null) {
            return;
        }
        if (radio.seekBar != null) {
            int z = radio.player.getCurrentPosition();
            // A position of -1 is shown as "0:00" rather than passed to access$2800.
            if (z != -1) {
                radio.seekBar.setProgress(z);
                Radio30904.access$5600(radio, Radio30904.access$2800(z));
            } else {
                radio.seekBar.setProgress(z);
                Radio30904.access$5600(radio, "0:00");
            }
            if (radio.player.isPlaying()) {
                radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        } else {
            Radio30904.access$3700();
            int z1 = radio.player.getCurrentPosition();
            if (z1 != -1) {
                Radio30904.access$5600(radio, Radio30904.access$2800(z1));
            } else {
                Radio30904.access$5600(radio, "0:00");
            }
            if (radio.player.isPlaying()) {
                radio.timeView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
