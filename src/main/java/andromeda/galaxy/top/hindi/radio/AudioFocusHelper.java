/*
 * Wraps AudioManager focus for the music stream. requestFocus and abandonFocus report whether the
 * system granted the request. The system later calls onAudioFocusChange, which turns focus codes
 * into AudioFocusCallback calls.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Helper class for audio focus management.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	
	AudioManager audioManager;
	AudioFocusCallback listener;

	public AudioFocusHelper(Context ctx, AudioFocusCallback audioFocusCallback) {
		this.audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		this.listener = audioFocusCallback;
	}

	public final boolean abandonFocus(){
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED==
			this.audioManager.abandonAudioFocus(this);}

	public final boolean requestFocus(int durationHint) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED==
			this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);}

	/**
	 * Transient loss with ducking maps to onFocusLost(true), transient or permanent loss maps to
	 * onFocusLost(false), and gain maps to onFocusGained. Any other code, and every change
	 * arriving while the listener is null, is ignored.
	 */
	@Override public final void onAudioFocusChange(int focusChange) {
		if(this.listener!=null)
			switch(focusChange){
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					this.listener.onFocusLost(true);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					this.listener.onFocusLost(false);
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					this.listener.onFocusGained();
					break;
			}
	}
}
