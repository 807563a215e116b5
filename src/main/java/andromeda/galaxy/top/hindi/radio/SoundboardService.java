/*
 * Plays soundboard samples through the AudioService base class. onStartCommand maps six action
 * strings to the base-class controls, and the getters hand the same strings back so the base class
 * can build matching intents. Playing again while a sample is already playing restarts it from
 * zero. onPrepared starts playback and shows a notification, and the lifecycle and tracking hooks
 * are left empty.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/* Service to play audio samples from the soundboard */
public class SoundboardService extends AudioService
{   
	
    @Override
	public IBinder onBind(Intent intent) {
		// handle interactions between service and clients        
		return new ServiceBinder( this );
	}

	/**
	 * Intents with a null or unmatched action do nothing. START_NOT_STICKY means the system does
	 * not recreate the service on its own after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action;
        if ( intent != null && ( action = intent.getAction() ) != null ) {
    		if ( PLAY.equals( action ) ) {
    			play( intent );
    		}
    		else if ( PAUSE.equals( action ) ) {
                pause( true );
    		}
    		else if ( SKIP.equals( action ) ) {
    			skip();
    		}
    		else if ( STOP.equals( action ) ) {
    			stop();
            }
    		else if ( REWIND.equals( action ) ) {
    			rewind();
    		}
    		else if ( URL.equals( action ) ) {
    			openUrl( intent );
    		}
        }
        return START_NOT_STICKY;
    }
    
    /**
     * Asks for focus only when it is not already held and a helper exists; a refused request
     * leaves audioFocusState unchanged.
     */
    @Override
	final void requestAudioFocus() {
		// Request audio focus for playback
		if ( audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus( AudioManager.STREAM_MUSIC ) ) {
			// Got audio focus
			audioFocusState = AudioFocusState.Focused;
		}
    }
    
	@Override
	final void play(Intent intent)
    {
		// restart the sample if it is already playing
		if ( ( playbackState == PlaybackState.Playing ) && ( player != null ) && ( player.supports( PlayerCommand.SEEK_TO ) ) ) {
			// Seeks back to zero only when the player supports SEEK_TO, and then lets the base
			// class handle the intent as usual.
			player.seekTo( 0 );
		}
		super.play( intent );
    }
	
	@Override
	public void onPrepared(MediaPlayer player)
	{
		// Audio file is ready to play
		setPlaybackState( PlaybackState.Playing );
		// The notification text is the track title followed by the localized playing label in
		// parentheses.
		updateNotification( getTrackTitle() + " (" + getString( R.string.audio_notification_playing ) + ")" );
		startPlayback();
	}
	
	@Override
	protected final void onAfterPause() {
		// execute after pause
	}
	
	@Override
	protected final void onAfterStop() {
		// execute after stop
	}
	
	@Override
	protected final void onAfterSkip() {
		// execute after skipping
	}
	
	@Override
	protected final void onServiceDestroyed() {
		// execute when this service is destroyed
	}
	
	@Override
	protected final void trackAction(String gaId) {
		// execute to track an action
	}
	
	@Override
	protected final void trackTiming(String category, long action) {
		// execute to track a timing
	}
	
	@Override
	final int getAudioFocusGain() {
		// Full, long-term focus gain on the music stream, the same stream requestAudioFocus asks
		// for.
		return AudioManager.AUDIOFOCUS_GAIN;
	}

	@Override
	final int getAudioStream() {
		return AudioManager.STREAM_MUSIC;
	}

	@Override
	public final String getPlayAction() {
		return PLAY;
	}
	
    public static final String PLAY = "andromeda.galaxy.top.hindi.de.soundboard.action.PLAY"; 

    public static final String PAUSE = "andromeda.galaxy.top.hindi.de.soundboard.action.PAUSE";

    public static final String STOP = "andromeda.galaxy.top.hindi.de.soundboard.action.STOP";

    public static final String SKIP = "andromeda.galaxy.top.hindi.de.soundboard.action.SKIP";

    public static final String REWIND = "andromeda.galaxy.top.hindi.de.soundboard.action.REWIND";

    public static final String URL = "andromeda.galaxy.top.hindi.de.soundboard.action.URL";
    
	@Override
	public final String getPauseAction() {
		return PAUSE;
	}

	@Override
	public final String getStopAction() {
		return STOP;
	}

	@Override
	public final String getSkipAction() {
		return SKIP;
	}

	@Override
	public final String getRewindAction() {
		return REWIND;
	}

}
