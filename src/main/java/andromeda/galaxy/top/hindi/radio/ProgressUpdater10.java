package andromeda.galaxy.top.hindi.radio;

/**
 * Reposts itself every 1000 ms only while the service is playing. Once playback stops, updates end
 * until it is posted again.
 */
final class ProgressUpdater10 implements Runnable {
  final Radio30903 radio;

  ProgressUpdater10(final Radio30903 radioInstance)
  {
    radio = radioInstance;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        // The seek bar is updated from the audio service once per second while it is playing
        final int position = radio.audioService.getPosition(); 
        // A position of -1 shows "0:00" instead of a formatted time.
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormatter.format(position));
        }
        else {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.timeUpdater, 1000);
        }
      }
      else {
        // Without a seek bar only the time text is updated
        final int position = radio.audioService.getPosition(); 
        if (position != -1) {
          radio.setTimeText(TimeFormatter.format(position));
        }
        else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000);
        }
      }
    }
  }
}
