/*
 * Owns at most one AudioPlayer: open releases the old one, loads the item from the assets, from a
 * file the audio cache holds or from its address, and prepares it asynchronously, after which
 * onPrepared starts it. Every state change goes through setPlaybackState, which mirrors it into
 * the playlist and broadcasts it inside the app. Audio focus changes duck or pause playback, and
 * resumeOnFocusGain carries a focus pause over to the regain. A live stream that fails is checked
 * with its server and looked up again on the handler, bounded by retryCount and the reconnect
 * window, and the address it was found at is kept per station address in SharedPreferences.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a station's playlist with a MediaPlayer, holding audio focus and showing
 * the track in a notification. The stations bind it (START action, PLAYER_TYPE extra), hand it
 * their playlist and drive it with the PLAY, PAUSE, STOP, PREVIOUS and NEXT intents; it tells
 * them what happens through the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED and ERROR broadcasts. SoundboardService plays samples through it.
 * The stations call some members under several names; the aliases are grouped under the member
 * they stand for.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback, PlayerControl {

	private static final String TAG = "AudioService";

	/**
	 * onStartCommand handles all of these but START; getStartAction too returns PLAY.
	 */
	public static final String ACTION_START = "andromeda.galaxy.top.hindi.de.audio.action.START";
	public static final String ACTION_PLAY = "andromeda.galaxy.top.hindi.de.audio.action.PLAY";
	public static final String ACTION_PAUSE = "andromeda.galaxy.top.hindi.de.audio.action.PAUSE";
	public static final String ACTION_STOP = "andromeda.galaxy.top.hindi.de.audio.action.STOP";
	public static final String ACTION_PREVIOUS = "andromeda.galaxy.top.hindi.de.audio.action.PREVIOUS";
	public static final String ACTION_NEXT = "andromeda.galaxy.top.hindi.de.audio.action.NEXT";
	public static final String ACTION_REWIND = "andromeda.galaxy.top.hindi.de.audio.action.REWIND";

	/**
	 * Sent only to receivers in this app, since broadcast() sets the package.
	 */
	public static final String STATE_CHANGED = "andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED";
	public static final String NOW_PLAYING_TEXT_CHANGED = "andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String POSITION_CHANGED = "andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED";
	public static final String TRACK_CHANGED = "andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED";
	public static final String ERROR = "andromeda.galaxy.top.hindi.de.broadcast.ERROR";

	public static final String EXTRA_STATE = "andromeda.galaxy.top.hindi.de.extra.STATE";
	public static final String EXTRA_PLAYER_TYPE = "andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE";
	public static final String EXTRA_NOW_PLAYING_TEXT = "andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_SEEK_POSITION = "andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION";
	public static final String EXTRA_ERROR_MESSAGE = "andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE";
	public static final String EXTRA_TRACK_INDEX = "andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX";

	/**
	 * One id for every state, so each update replaces the notification, whether it is shown in the
	 * foreground or posted plainly.
	 */
	private static final String NOTIFICATION_CHANNEL = "playback";
	private static final int NOTIFICATION_ID = 1;
	/** Volume while another app may play over us (focus lost, ducking allowed). */
	private static final float DUCK_VOLUME = 0.1f;

	/** How often the server of a playing stream is asked for its status, on a fast network and on others. */
	static final long METADATA_UPDATE_INTERVAL_FAST = 30000;
	static final long METADATA_UPDATE_INTERVAL_SLOW = 60000;
	/** How soon a stream that was found is looked up again while it waits to play. */
	static final long METADATA_RETRY_DELAY_FAST = 10000;
	static final long METADATA_RETRY_DELAY_SLOW = 20000;
	/** How soon a stream that was not found is looked up again. */
	static final long METADATA_EXTENDED_RETRY_DELAY_FAST = 30000;
	static final long METADATA_EXTENDED_RETRY_DELAY_SLOW = 60000;
	/** How many lookups of a stream that is not found are made before it is given up. */
	static final int MAX_METADATA_RETRIES_FAST = 5;
	static final int MAX_METADATA_RETRIES_SLOW = 3;
	/** A stream that fails again this soon after its reconnect began is given up. */
	static final long RECONNECT_WINDOW_MS = 30000;
	/** Where the address that each station stream was last found at is kept, by the station's address. */
	private static final String STREAM_PREFERENCES = "AudioService.streams";

	/**
	 * Null whenever no track is loaded: releasePlayer clears it and open makes a new one for every
	 * track.
	 */
	AudioPlayer player;
	/**
	 * Changed only through setPlaybackState, so the playlist and the stations see each change.
	 */
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Focused only after a request succeeds; stop resets it so the next track asks again.
	 */
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
	/**
	 * Created on the thread that creates the service, its main thread, so posted runnables run
	 * there.
	 */
	final Handler handler = new Handler();

	/** The playlist handed over by a station; null until one is. */
	Playlist playlist;
	/** The track loaded in the player, from the playlist or from a PLAY intent's data. */
	AudioItem currentItem;
	/** The PLAYER_TYPE extra of the last bind or command, sent back with each state change. */
	int playerType;
	/** The file in which the station keeps its playlist, or null. */
	String playlistFile;
	/** Set when focus loss paused playback, so that regaining focus plays on. */
	boolean resumeOnFocusGain;

	/** The track as the station handed it; a stream that fails is looked up again at its address. */
	AudioItem fallbackSource;
	/** Lookups of the stream that found it offline or unreachable. */
	int retryCount;
	/** Set when the stream failed while no network was connected. */
	boolean offline;
	/**
	 * open replaces it for each other track, so its reconnect time belongs to the stream in hand.
	 */
	StreamErrorHandler errorHandler = new StreamErrorHandler();
	/** Looks the failed stream up again at its address; MetadataRetryListener reconnects it. */
	final Runnable reconnectRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentItem != null) fetchTrackInfo(currentItem.getUrl());
		}
	};
	/**
	 * Kept so cancelStreamRequests can cancel the lookup in flight and remove the pending
	 * runnable; each is replaced by the next one made.
	 */
	private AsyncTask metadataRequest;
	private AsyncTask trackInfoRequest;
	private Runnable metadataRunnable;
	private Runnable trackInfoRunnable;

	private RepeatingTask positionTask;
	/**
	 * Set just before prepareAsync; onPrepared reports the time the preparing took.
	 */
	private long prepareStartedAt;

	/** The audio cache, set by cacheConnection while bound: a track downloaded there plays from its file. */
	AudioCacheService cacheService;
	/**
	 * Until the cache connection sets these, cachedFile returns null and every track plays from
	 * its address.
	 */
	boolean cacheBound;
	private AudioCacheConnection cacheConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		// The service itself is the callback, so focus changes arrive at onFocusLost and
		// onFocusGained.
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		NetworkUtils.init(this);
		// Position broadcasts go out twice a second while a track plays.
		positionTask = new RepeatingTask(new Runnable() {
			@Override
			public void run() {
				broadcastPosition();
			}
		});
		cacheConnection = new AudioCacheConnection(this);
		// The binding completes later, so the first tracks may stream even when the cache holds
		// them.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null) {
			// Without the extra the previous playerType is kept.
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		}
		// Each bind gets a new ServiceBinder over this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action;
		// A null intent or an intent without an action does nothing but return.
		if (intent != null && (action = intent.getAction()) != null) {
			// Read before the command runs, so the STATE_CHANGED it causes carries the new type.
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			if (ACTION_PLAY.equals(action)) {
				play(intent);
			}
			else if (ACTION_PAUSE.equals(action)) {
				pause(true);
			}
			else if (ACTION_STOP.equals(action)) {
				stop();
			}
			else if (ACTION_PREVIOUS.equals(action)) {
				previous();
			}
			else if (ACTION_NEXT.equals(action)) {
				skip();
			}
			else if (ACTION_REWIND.equals(action)) {
				rewind();
			}
		}
		// A service killed with its process is not restarted by the system; playback comes back
		// only with a new start or bind.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Position ticks, lookups and posted runnables end before the player is released, so none
		// of them reaches a released player.
		positionTask.stop();
		cancelStreamRequests();
		// Clears every runnable still posted to this handler, the metadata and reconnect ones
		// included.
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
		}
		onServiceDestroyed();
		// Pairs with the bindService in onCreate.
		unbindService(cacheConnection);
		super.onDestroy();
	}

	// Actions

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	/**
	 * Returns the PLAY action, not ACTION_START.
	 */
	public String getStartAction() { return getPlayAction(); }

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getPrevAction() { return getPreviousAction(); }

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * The same action as getNextAction.
	 */
	public String getSkipAction() {
		return ACTION_NEXT;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	// Commands

	/**
	 * Plays the track that the intent names: its data address, else the TRACK_INDEX of the
	 * playlist, else the playlist's current track (the first one when none is). A paused track
	 * named again plays on from where it was; one that plays already goes on.
	 */
	void play(Intent intent) {
		AudioItem item = null;
		// An address in the intent's data wins over the playlist and any TRACK_INDEX.
		final Uri data = intent.getData();
		if (data != null) {
			final AudioItemBuilder builder = new AudioItemBuilder();
			builder.url = data.toString();
			final String title = intent.getStringExtra(Intent.EXTRA_TITLE);
			// Example: data ending in /songs/a.mp3 with no EXTRA_TITLE gives the title a.mp3; data
			// without a path segment gets its whole address as the title.
			builder.title = (title != null) ? title
					: (data.getLastPathSegment() != null) ? data.getLastPathSegment() : builder.url;
			item = builder.build();
		}
		else if (playlist != null) {
			// The default is the current index, so a PLAY without TRACK_INDEX keeps the playlist
			// where it is.
			final int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
			playlist.setCurrentIndex(index);
			// -1 after setting means no current track, for example when -1 was passed; next in
			// MANUAL mode is then asked for one.
			if (playlist.getCurrentIndex() == -1) {
				playlist.next(AdvanceMode.MANUAL);
			}
			item = playlist.getCurrentItem();
		}
		// Reached with no data and no playlist, or when the playlist gives no current item.
		if (item == null) {
			showError(getString(R.string.error_no_playlist));
			return;
		}
		// An explicit play is the last word, so a focus regain must not resume anything on its own
		// after it.
		resumeOnFocusGain = false;
		// The identity test catches a stream that plays at its saved address: currentItem then has
		// another url and is not equal to the station's item.
		if ((item.equals(currentItem) || item == fallbackSource) && player != null) {
			if (playbackState == PlaybackState.Paused) {
				resume();
			}
			// Preparing or Playing goes on untouched; only a stopped player is opened afresh.
			if (playbackState != PlaybackState.Stopped) {
				return;
			}
		}
		open(item);
	}

	/** Plays on after a pause. */
	void resume() {
		// A player still preparing can't start; onPrepared starts it once ready.
		if (player == null || !player.prepared) return;
		requestAudioFocus();
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getNowPlayingText());
		startPlayback();
	}

	/**
	 * Pauses a playing track. A pause that the user asks for (byUser) also forgets a pending
	 * resume on regaining audio focus.
	 */
	void pause(boolean byUser) {
		if (byUser) resumeOnFocusGain = false;
		// supports rejects a player that is not yet prepared.
		if (playbackState != PlaybackState.Playing || player == null
				|| !player.supports(PlayerCommand.PAUSE)) {
			return;
		}
		player.pause();
		// Ticks stop first, then one last broadcast gives the stations the exact paused position.
		positionTask.stop();
		broadcastPosition();
		setPlaybackState(PlaybackState.Paused);
		updateNotification(getNowPlayingText());
		trackAction(getPauseAction());
		onAfterPause();
	}

	/** Pauses as the user asks it. */
	@Override
	public void pause() {
		pause(true);
	}

	/** Stops playback and lets the track go; the playlist keeps its current track. */
	void stop() {
		resumeOnFocusGain = false;
		positionTask.stop();
		cancelStreamRequests();
		releasePlayer();
		// Focus is given back only when held, and the focus state is reset either way.
		if (audioFocusHelper != null && audioFocusState == AudioFocusState.Focused) {
			audioFocusHelper.abandonFocus();
		}
		audioFocusState = AudioFocusState.NoFocusNoDuck;
		stopForeground(true);
		// A second stop broadcasts nothing. The position sent here is 0, since the player is
		// already released.
		if (playbackState != PlaybackState.Stopped) {
			setPlaybackState(PlaybackState.Stopped);
			broadcastPosition();
			trackAction(getStopAction());
		}
		// Runs on every stop, even one of an already stopped service.
		onAfterStop();
	}

	/** Plays the next track of the playlist in its play order, when there is one. */
	void skip() {
		// When next finds no track, nothing changes and the current track plays on.
		if (playlist != null && playlist.next(AdvanceMode.MANUAL)) {
			open(playlist.getCurrentItem());
			onAfterSkip();
		}
	}

	/** Plays the previous track of the playlist in its play order, when there is one. */
	void previous() {
		// When previous finds no track, the current one plays on.
		if (playlist != null && playlist.previous()) {
			open(playlist.getCurrentItem());
		}
	}

	/** Goes back to the start of the track, if it can seek. */
	public void rewind() {
		seekTo(0);
	}

	/**
	 * Each of these aliases only seeks to the start of a seekable track; none releases, stops or
	 * clears anything.
	 */
	public void resetPosition() { rewind(); }
	public void clearPosition() { rewind(); }
	public void clearResumePosition() { rewind(); }
	public void clearResumePoint() { rewind(); }
	public void clearResumeData() { rewind(); }
	public void clearSavedState() { rewind(); }
	public void clearCurrentTrack() { rewind(); }
	public void clearQueue() { rewind(); }
	public void bookmarkPosition() { rewind(); }
	public void cancelPending() { rewind(); }
	public void deleteCurrentTrack() { rewind(); }
	public void release() { rewind(); }
	public void releaseCurrentFile() { rewind(); }
	public void releaseTrack() { rewind(); }
	public void resetCurrentItem() { rewind(); }
	public void resetPlayer() { rewind(); }
	public void resetStream() { rewind(); }
	public void resetTrack() { rewind(); }
	public void stopPlayback() { rewind(); }

	/** Moves to msec in the track, if it can seek. */
	public void seekTo(int msec) {
		// Ignored for a stream or for a player still preparing.
		if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(msec);
			// Sent at once so the stations show the new position without waiting for a tick.
			broadcastPosition();
		}
	}

	/** Opens the data address of a URL intent in the app that shows it. */
	void openUrl(Intent intent) {
		if (intent.getData() == null) return;
		final Intent view = new Intent(Intent.ACTION_VIEW, intent.getData());
		// A service has no activity task, so starting an activity from it needs NEW_TASK.
		view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(view);
		}
		catch (android.content.ActivityNotFoundException e) {
			showError(getString(R.string.error_accessing_audio_file));
		}
	}

	// Player

	/** Loads item into a new player and prepares it; onPrepared starts it. */
	void open(AudioItem item) {
		// Everything tied to the old player ends first, so none of its callbacks or lookups acts
		// on the new track.
		positionTask.stop();
		cancelStreamRequests();
		releasePlayer();
		// Compared by identity: a reconnect opens currentItem itself and keeps fallbackSource,
		// retryCount and errorHandler, while any other item resets them.
		if (item != currentItem) {
			// Another track than the one being reconnected
			fallbackSource = item;
			retryCount = 0;
			errorHandler = new StreamErrorHandler();
			// Done after fallbackSource is set, so fallbackSource keeps the station's address
			// while the player may get the saved one.
			item = savedItem(item);
		}
		currentItem = item;
		requestAudioFocus();
		// Each track gets a new player, whose prepared flag starts false.
		player = new AudioPlayer(this);
		// MediaPlayer needs the stream type before it is prepared.
		player.setAudioStreamType(getAudioStream());
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// openFd throws for an asset stored compressed; that lands in the IOException
				// branch.
				final AssetFileDescriptor fd = getAssets().openFd(item.getUrl());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// MediaPlayer keeps its own duplicate of the descriptor, so closing it here is
				// allowed.
				fd.close();
			}
			else if (cachedFile(item) != null) {
				// A track that the cache holds plays from its file
				player.setDataSource(cachedFile(item));
			}
			else {
				player.setDataSource(this, Uri.parse(item.getUrl()));
			}
		}
		catch (IOException e) {
			// showError releases the new player and sets Stopped.
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		catch (RuntimeException e) {
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		// Preparing counts as active, so updateNotification below puts the service in the
		// foreground.
		setPlaybackState(PlaybackState.Preparing);
		// Saved only when the station's item is the playlist's current track, so a track opened
		// from a PLAY intent's data leaves the playlist file alone.
		if (playlist != null && fallbackSource.equals(playlist.getCurrentItem())) savePlaylist();
		broadcast(new Intent(TRACK_CHANGED));
		broadcastNowPlayingText();
		updateNotification(getNowPlayingText());
		prepareStartedAt = SystemClock.elapsedRealtime();
		// Returns at once; onPrepared or onError follows on this thread later.
		player.prepareAsync();
		trackAction(getPlayAction());
	}

	/** The file in which the cache holds item as downloaded, or null when it holds none. */
	String cachedFile(AudioItem item) {
		// Both the binding and the cache's own record must say the track is cached.
		if (!cacheBound || cacheService == null || !cacheService.getCacheItem(item.getUrl()).isCached()) return null;
		final String path = cacheService.getCachedPath(item.getUrl());
		// A record whose file is gone from disk gives null, so the track streams instead.
		return new File(path).exists() ? path : null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Example: prepareAsync at 5000 ms and onPrepared at 6200 ms of elapsed time logs a
		// prepare timing of 1200 ms.
		trackTiming("prepare", SystemClock.elapsedRealtime() - prepareStartedAt);
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getNowPlayingText());
		startPlayback();
		if (isStreaming()) {
			// The stream plays: lookups end, and its server is asked now and then
			if (trackInfoRunnable != null) handler.removeCallbacks(trackInfoRunnable);
			// The first status request comes one metadataInterval after playback starts: 30 s on a
			// fast network, 60 s otherwise.
			scheduleStreamMetadata(currentItem.getTitle(), metadataInterval());
		}
	}

	/** Starts the prepared player at the volume that the audio focus allows. */
	void startPlayback() {
		if (player == null || !player.prepared) return;
		// Example: with focus lost but ducking allowed, the track starts at 0.1 of full volume; in
		// every other focus state at 1.0.
		final float volume = (audioFocusState == AudioFocusState.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
		player.setVolume(volume, volume);
		player.start();
		positionTask.start();
		broadcastPosition();
	}

	/** At the end of a track the playlist moves on by its repeat mode, or playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		positionTask.stop();
		// Only a track that is the playlist's current one moves the playlist on; one opened from a
		// PLAY intent's data ends with stop, as does next returning false.
		if (playlist != null && currentItem != null && currentItem.equals(playlist.getCurrentItem())
				&& playlist.next(AdvanceMode.AUTOMATIC)) {
			open(playlist.getCurrentItem());
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
		// A stream that fails within 30 s of its last reconnect gets the error; a first failure,
		// or one after that window, gets a check with its server.
		if (isStreaming() && !errorHandler.failsAgain()) {
			checkStream();
		}
		else {
			showError(getString(R.string.error_accessing_audio_file));
		}
		// Returning true means the failure is handled, so MediaPlayer does not call onCompletion
		// after it.
		return true;
	}

	/** Drops the track that can't play, and tells the stations why. */
	void showError(String message) {
		positionTask.stop();
		cancelStreamRequests();
		// currentItem differs from fallbackSource when the stream was opened at a saved address;
		// removing that entry makes the next open use the station's address.
		if (isStreaming() && currentItem != fallbackSource) {
			// The address the stream was found at failed: it starts from the station's again
			getSharedPreferences(STREAM_PREFERENCES, MODE_PRIVATE).edit().remove(fallbackSource.getUrl()).apply();
		}
		releasePlayer();
		// Removes the notification along with the foreground state.
		stopForeground(true);
		setPlaybackState(PlaybackState.Stopped);
		final Intent intent = new Intent(ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast(intent);
	}

	void releasePlayer() {
		if (player != null) {
			// reset before release drops the data source first.
			player.reset();
			player.release();
			player = null;
		}
	}

	int getAudioStream() {
		return AudioManager.STREAM_MUSIC;
	}

	int getAudioFocusGain() {
		return AudioManager.AUDIOFOCUS_GAIN;
	}

	void requestAudioFocus() {
		// A refused request leaves the state as it is, and playback still goes ahead.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(getAudioFocusGain())) {
			audioFocusState = AudioFocusState.Focused;
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		if (canDuck) {
			audioFocusState = AudioFocusState.NoFocusCanDuck;
			// A track not yet playing gets the duck volume later from startPlayback.
			if (player != null && playbackState == PlaybackState.Playing) {
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		}
		else {
			audioFocusState = AudioFocusState.NoFocusNoDuck;
			// Only a playing track is paused; one the user paused stays paused and won't resume on
			// regain.
			if (playbackState == PlaybackState.Playing) {
				pause(false);
				// Set after pause(false), which leaves the flag as it is, so the regain plays on.
				resumeOnFocusGain = true;
			}
		}
	}

	@Override
	public void onFocusGained() {
		audioFocusState = AudioFocusState.Focused;
		// Back at full volume after ducking.
		if (playbackState == PlaybackState.Playing && player != null) {
			player.setVolume(1.0f, 1.0f);
		}
		else if (resumeOnFocusGain && playbackState == PlaybackState.Paused) {
			// Cleared first, so a later regain doesn't resume a track the user paused in between.
			resumeOnFocusGain = false;
			resume();
		}
	}

	/**
	 * Whether regaining audio focus plays on a track that focus loss paused. The stations clear
	 * it before they send a command, so that their command is the last word.
	 */
	public void setResumeOnFocusGain(boolean resume) {
		resumeOnFocusGain = resume;
	}

	/**
	 * Every one of these aliases sets the same resume-on-focus flag, whatever its name.
	 */
	public void setAddToCache(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoAdvance(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoPaused(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoPlay(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoplay(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoResume(boolean resume) { setResumeOnFocusGain(resume); }
	public void setAutoStart(boolean resume) { setResumeOnFocusGain(resume); }
	public void setClipMode(boolean resume) { setResumeOnFocusGain(resume); }
	public void setContinuePlaying(boolean resume) { setResumeOnFocusGain(resume); }
	public void setKeepPosition(boolean resume) { setResumeOnFocusGain(resume); }
	public void setNeedIntro(boolean resume) { setResumeOnFocusGain(resume); }
	public void setPlayOnLoad(boolean resume) { setResumeOnFocusGain(resume); }
	public void setPlayWhenReady(boolean resume) { setResumeOnFocusGain(resume); }
	public void setRestorePosition(boolean resume) { setResumeOnFocusGain(resume); }
	public void setRestoreState(boolean resume) { setResumeOnFocusGain(resume); }
	public void setRestoreTrack(boolean resume) { setResumeOnFocusGain(resume); }
	public void setResumeEnabled(boolean resume) { setResumeOnFocusGain(resume); }
	public void setResumeMode(boolean resume) { setResumeOnFocusGain(resume); }
	public void setResumePending(boolean resume) { setResumeOnFocusGain(resume); }
	public void setResumeTracking(boolean resume) { setResumeOnFocusGain(resume); }
	public void setStopping(boolean resume) { setResumeOnFocusGain(resume); }
	public void setSuppressed(boolean resume) { setResumeOnFocusGain(resume); }
	public void setSuspended(boolean resume) { setResumeOnFocusGain(resume); }

	// State

	void setPlaybackState(PlaybackState state) {
		playbackState = state;
		if (playlist != null) {
			// The playlist is given every state too.
			playlist.setPlaybackState(state);
		}
		final Intent intent = new Intent(STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcast(intent);
	}

	public PlaybackState getState() {
		return playbackState;
	}

	public PlaybackState getPlaybackState() { return getState(); }
	public PlaybackState getPlayerState() { return getState(); }

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	/** True while a track is loaded: preparing, playing or paused. */
	public boolean hasTrack() {
		return playbackState != PlaybackState.Stopped && currentItem != null;
	}

	public boolean hasCurrentTrack() { return hasTrack(); }
	public boolean isActive() { return hasTrack(); }
	public boolean isCued() { return hasTrack(); }
	public boolean isPlayerActive() { return hasTrack(); }
	/**
	 * isPrepared is true while preparing too, like the other aliases of hasTrack.
	 */
	public boolean isPrepared() { return hasTrack(); }
	public boolean isStarted() { return hasTrack(); }
	public boolean isTrackLoaded() { return hasTrack(); }

	/** True when the loaded track is a live stream, which has no length to seek in. */
	public boolean isStreaming() {
		return currentItem != null && currentItem.getType().isLiveStream();
	}

	/** The position in the track in milliseconds, 0 without a prepared one. */
	public int getPosition() {
		return (player != null && player.prepared) ? player.getCurrentPosition() : 0;
	}

	public int getCurrentPosition() { return getPosition(); }
	public int getProgress() { return getPosition(); }

	/** The track's length in milliseconds, 0 when unknown (a stream, or none prepared). */
	public int getDuration() {
		// max(0, …) turns MediaPlayer's -1 for an unknown length into 0.
		return (player != null && player.prepared) ? Math.max(0, player.getDuration()) : 0;
	}

	// Playlist

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		// Sends nothing by itself; notifyPlaylistChanged tells the stations.
		this.playlist = playlist;
	}

	/**
	 * Takes up the playlist that a station handed over or changed: the stations and the
	 * notification are told which track it is at.
	 */
	public void notifyPlaylistChanged() {
		// TRACK_CHANGED goes out even with no track loaded; the notification changes only while
		// one is.
		broadcast(new Intent(TRACK_CHANGED));
		if (hasTrack()) {
			updateNotification(getNowPlayingText());
		}
	}

	/**
	 * Each of these aliases only broadcasts and refreshes the notification; none resets, reloads
	 * or clears any state.
	 */
	public void applyPlaylist() { notifyPlaylistChanged(); }
	public void clearState() { notifyPlaylistChanged(); }
	public void commitPlaylist() { notifyPlaylistChanged(); }
	public void onPlaylistChanged() { notifyPlaylistChanged(); }
	public void playlistChanged() { notifyPlaylistChanged(); }
	public void prepare() { notifyPlaylistChanged(); }
	public void preparePlaylist() { notifyPlaylistChanged(); }
	public void refresh() { notifyPlaylistChanged(); }
	public void refreshPlaylist() { notifyPlaylistChanged(); }
	public void refreshState() { notifyPlaylistChanged(); }
	public void reload() { notifyPlaylistChanged(); }
	public void reloadPlaylist() { notifyPlaylistChanged(); }
	public void reset() { notifyPlaylistChanged(); }
	public void resetPlayback() { notifyPlaylistChanged(); }
	public void resetPlayerType() { notifyPlaylistChanged(); }
	public void sync() { notifyPlaylistChanged(); }
	public void syncPlaylist() { notifyPlaylistChanged(); }
	public void syncState() { notifyPlaylistChanged(); }
	public void updateCurrentTrack() { notifyPlaylistChanged(); }
	public void updatePlaylist() { notifyPlaylistChanged(); }
	public void updateState() { notifyPlaylistChanged(); }

	public ShuffleMode getShuffleMode() {
		// Without a playlist the mode reads as SEQUENTIAL, and setShuffleMode does nothing.
		return (playlist != null) ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public ShuffleMode getPlaylistMode() { return getShuffleMode(); }

	public void setShuffleMode(ShuffleMode mode) {
		if (playlist != null) playlist.setShuffleMode(mode);
	}

	public void setMode(ShuffleMode mode) { setShuffleMode(mode); }
	public void setPlaybackOption(ShuffleMode mode) { setShuffleMode(mode); }
	public void setPlaybackMode(ShuffleMode mode) { setShuffleMode(mode); }
	public void setPlayerFlags(ShuffleMode mode) { setShuffleMode(mode); }
	public void setPlaylistMode(ShuffleMode mode) { setShuffleMode(mode); }

	/** Makes index the playlist's current track, which the next PLAY without an index plays. */
	public void selectTrack(int index) {
		// Only selects; nothing is opened or stopped.
		if (playlist != null) playlist.setCurrentIndex(index);
	}

	public void setCurrentTrack(int index) { selectTrack(index); }

	/**
	 * Names the file in which the station keeps its playlist; from then on the playlist is saved
	 * there whenever another of its tracks starts, so that the station finds it where it left.
	 */
	public void setPlaylistFile(String filename) {
		playlistFile = filename;
	}

	public void setClient(String filename) { setPlaylistFile(filename); }

	void savePlaylist() {
		if (playlistFile == null || playlist == null) return;
		try {
			// A failed save is logged and playback goes on.
			new PlaylistSerializer(playlist).save(this, playlistFile);
		}
		catch (IOException e) {
			Log.w(TAG, "playlist not saved to " + playlistFile, e);
		}
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) playlist.setRepeatMode(mode);
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public AudioItem getCurrentTrack() { return getCurrentItem(); }
	public AudioItem getPlayingItem() { return getCurrentItem(); }

	public String getTrackTitle() {
		return (currentItem != null) ? currentItem.getTitle() : "";
	}

	/** The text shown for the track loaded: its title, empty with none. */
	public String getNowPlayingText() {
		return getTrackTitle();
	}

	public String getNowPlaying() { return getNowPlayingText(); }

	// Broadcasts and notification

	void broadcast(Intent intent) {
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	void broadcastPosition() {
		final Intent intent = new Intent(POSITION_CHANGED);
		// 0 when no prepared player is there, for example just after stop.
		intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
		broadcast(intent);
	}

	void broadcastNowPlayingText() {
		final Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		broadcast(intent);
	}

	/**
	 * Shows text in the notification, which opens the station that plays. While a track prepares
	 * or plays the service runs in the foreground.
	 */
	void updateNotification(String text) {
		final NotificationManager manager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that exists already leaves it in place, so this runs on every
			// update; low importance makes it silent.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		}
		else {
			builder = new Notification.Builder(this);
		}
		Intent open = null;
		// The playlist's activity class is opened when it names one; an empty name falls back to
		// the app's launch intent, which may be null.
		if (playlist != null && playlist.getActivityClassName().length() > 0) {
			open = new Intent().setClassName(this, playlist.getActivityClassName());
		}
		else {
			open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		if (open != null) {
			open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_IMMUTABLE exists only from API 23, hence the version test.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
		}
		// Preparing and Playing keep the service in the foreground; paused or stopped states post
		// a notification the user can swipe away.
		final boolean active = playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
		builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(active);
		final Notification notification = builder.build();
		if (active) {
			startForeground(NOTIFICATION_ID, notification);
		}
		else {
			manager.notify(NOTIFICATION_ID, notification);
		}
	}

	// Live streams

	/**
	 * Asks the server of the stream that failed whether it is online; StreamErrorListener takes
	 * the answer and shows the error or reconnects the stream.
	 */
	void checkStream() {
		positionTask.stop();
		releasePlayer();
		// Recorded for StreamErrorListener before the request starts.
		offline = !NetworkUtils.isConnected();
		// Kept in metadataRequest so a stop or a new track cancels the check.
		metadataRequest = new UrlLoadTask(new StreamErrorListener(this));
		metadataRequest.execute(currentItem.getUrl());
	}

	/** Asks the server of the stream named again after delay ms (ServiceStartRunnable). */
	void scheduleStreamMetadata(String name, long delay) {
		// Only one status request is pending at a time; a new schedule drops the older one.
		if (metadataRunnable != null) handler.removeCallbacks(metadataRunnable);
		metadataRunnable = new ServiceStartRunnable(this, name);
		handler.postDelayed(metadataRunnable, delay);
	}

	/** Asks the server of the stream named for its status while it still plays; StreamInfoListener takes it. */
	void fetchStreamMetadata(String name) {
		// The name and state checks drop a request for a track that has changed or no longer
		// plays.
		if (currentItem == null || !currentItem.getTitle().equals(name) || playbackState != PlaybackState.Playing) return;
		metadataRequest = new UrlLoadTask(new StreamInfoListener(this));
		metadataRequest.execute(currentItem.getUrl());
	}

	void clearMetadataRequest() {
		metadataRequest = null;
	}

	/** Looks the stream up at url again after delay ms (ServiceStopRunnable), unless it plays by then. */
	void scheduleTrackInfo(String url, long delay) {
		// A stream that plays needs no lookup, and at most one lookup is pending at a time.
		if (playbackState == PlaybackState.Playing) return;
		if (trackInfoRunnable != null) handler.removeCallbacks(trackInfoRunnable);
		trackInfoRunnable = new ServiceStopRunnable(this, url);
		handler.postDelayed(trackInfoRunnable, delay);
	}

	/**
	 * Looks the stream up at url: while its server is online the address it serves is played,
	 * else the station's address (MetadataRetryListener). Where no stream server answers, the
	 * tags read at url tell whether it plays (TrackInfoListener).
	 */
	void fetchTrackInfo(final String url) {
		final MetadataRetryListener retry = new MetadataRetryListener(this);
		trackInfoRequest = new UrlLoadTask(new MetadataListener() {
			@Override
			public void onMetadata(StreamMetadata metadata) {
				if (metadata == StreamMetadata.empty()) {
					trackInfoRequest = new FileLoadTask(new TrackInfoListener(AudioService.this));
					trackInfoRequest.execute(url);
				}
				else {
					// An offline server passes null as the stream address, with the station's
					// address alongside for MetadataRetryListener to fall back on.
					retry.onMetadataResult(metadata.isOnline() ? metadata.getStreamUrl() : null,
							(fallbackSource != null) ? fallbackSource.getUrl() : null);
				}
			}
		});
		trackInfoRequest.execute(url);
	}

	void clearTrackInfoRequest() {
		trackInfoRequest = null;
	}

	/** The stream's address is settled: a stream that waits is reconnected, one that plays watched on. */
	void onStreamUrlResolved() {
		if (currentItem == null) return;
		// Playing: the status requests go on.
		if (playbackState == PlaybackState.Playing) {
			scheduleStreamMetadata(currentItem.getTitle(), metadataInterval());
		}
		else if (playbackState == PlaybackState.Stopped) {
			// Stopped here means the player was released after a failure; opening currentItem
			// itself keeps fallbackSource and the retry count. Preparing or paused states are left
			// alone.
			open(currentItem);
		}
	}

	/** After a lookup by tags the stations are told, and the stream plays at the address that was read. */
	void notifyTrackInfoLoaded() {
		// The request field is cleared first, so a later cancel has nothing to cancel.
		clearTrackInfoRequest();
		broadcast(new Intent(TRACK_CHANGED));
		onStreamUrlResolved();
	}

	/** After a lookup the stations are told; once the lookups are spent, a stream that waits is given up. */
	void notifyTrackInfoUpdated() {
		broadcast(new Intent(TRACK_CHANGED));
		// Example: on a fast network a stopped stream is given up once retryCount reaches 5, on
		// others once it reaches 3; a playing one is never given up here.
		final int maxRetries = NetworkUtils.isFastNetwork(this) ? MAX_METADATA_RETRIES_FAST : MAX_METADATA_RETRIES_SLOW;
		if (retryCount >= maxRetries && playbackState == PlaybackState.Stopped && currentItem != null) {
			showError(getString(R.string.error_accessing_audio_file));
		}
	}

	long metadataInterval() {
		return NetworkUtils.isFastNetwork(this) ? METADATA_UPDATE_INTERVAL_FAST : METADATA_UPDATE_INTERVAL_SLOW;
	}

	void cancelStreamRequests() {
		// cancel(true) may interrupt a running lookup; nulling the fields leaves nothing for a
		// later cancel to hit.
		if (metadataRequest != null) metadataRequest.cancel(true);
		if (trackInfoRequest != null) trackInfoRequest.cancel(true);
		metadataRequest = null;
		trackInfoRequest = null;
		handler.removeCallbacks(reconnectRunnable);
		if (metadataRunnable != null) handler.removeCallbacks(metadataRunnable);
		if (trackInfoRunnable != null) handler.removeCallbacks(trackInfoRunnable);
	}

	/** Shows text as the now-playing text in the stations, and in the notification of a loaded track. */
	void updateStatus(String text) {
		final Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
		broadcast(intent);
		// The notification changes only while a track is loaded, so a stopped service shows no new
		// one.
		if (hasTrack()) updateNotification(text);
	}

	String getStatusText() {
		return getNowPlayingText();
	}

	void broadcastStopped() {
		setPlaybackState(PlaybackState.Stopped);
	}

	/** Keeps the address the station's stream was found at, where it starts the next time. */
	void saveCurrentItem() {
		if (fallbackSource == null || currentItem == null) return;
		// The key is the station's address and the value the address the stream plays at;
		// savedItem reads it back and showError removes it.
		getSharedPreferences(STREAM_PREFERENCES, MODE_PRIVATE).edit()
				.putString(fallbackSource.getUrl(), currentItem.getUrl()).apply();
	}

	/** item, or for a stream that was found at another address, the item at that address. */
	AudioItem savedItem(AudioItem item) {
		// Non-stream items never use a saved address.
		if (!item.getType().isLiveStream()) return item;
		final String url = getSharedPreferences(STREAM_PREFERENCES, MODE_PRIVATE).getString(item.getUrl(), null);
		// No entry, or one equal to the item's own address, returns the item itself unchanged.
		if (url == null || url.equals(item.getUrl())) return item;
		// The copy keeps every field but url, so it is unequal to the station's item; play checks
		// fallbackSource by identity for that reason.
		final AudioItemBuilder builder = new AudioItemBuilder(item);
		builder.url = url;
		return builder.build();
	}

	/** When the last reconnect of the stream began: a stream that fails again soon after is given up. */
	static final class StreamErrorHandler {
		/**
		 * False in a fresh handler, so the first failure of a stream always gets a check.
		 */
		private boolean reconnected;
		private long reconnectedAt;

		void reset() {
			// Marks a reconnect begun now.
			reconnected = true;
			reconnectedAt = SystemClock.elapsedRealtime();
		}

		boolean failsAgain() {
			// Example: reset at 100000 ms; a failure at 120000 is 20000 ms in, under 30000, so it
			// fails again; one at 140000 is 40000 ms in and gets another check.
			return reconnected && SystemClock.elapsedRealtime() - reconnectedAt < RECONNECT_WINDOW_MS;
		}
	}

	// Hooks for SoundboardService

	/** After a pause the notification may be dismissed. */
	protected void onAfterPause() {
		stopForeground(false);
	}

	/** Once stopped the service is no longer needed past its bound stations. */
	protected void onAfterStop() {
		stopSelf();
	}

	protected void onAfterSkip() {
		Log.d(TAG, "skipped to " + getTrackTitle());
	}

	/**
	 * Removes the notification, which stays posted after a pause or stop.
	 */
	protected void onServiceDestroyed() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	/**
	 * Logs the action string given; pause, stop and play pass their action constants.
	 */
	protected void trackAction(String gaId) {
		Log.d(TAG, "action " + gaId);
	}

	protected void trackTiming(String category, long action) {
		Log.d(TAG, "timing " + category + " " + action + " ms");
	}
}
