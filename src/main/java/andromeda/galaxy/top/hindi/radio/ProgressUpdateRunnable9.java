package andromeda.galaxy.top.hindi.radio;

final class ProgressUpdateRunnable9 implements Runnable {
    final Radio30899 radio;

    ProgressUpdateRunnable9(Radio30899 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.progressBar != null) {
                int millis = radio.audioService.getPosition();
                // -1 means there is no position, and the text then shows 0:00.
                if (millis != -1) {
                    radio.progressBar.setProgress(millis);
                    Radio30899.setCurrentTimeText(radio, Radio30899.formatTime(millis));
                } else {
                    radio.progressBar.setProgress(millis);
                    Radio30899.setCurrentTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Reposts itself every 1000 ms only while playing. Once playback stops,
                    // updates end until it is posted again.
                    radio.progressBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a progress bar only the time text is refreshed, and the next run is
                // posted on timeView.
                Radio30899.refreshState();
                int millis = radio.audioService.getPosition();
                if (millis != -1) {
                    Radio30899.setCurrentTimeText(radio, Radio30899.formatTime(millis));
                } else {
                    Radio30899.setCurrentTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
