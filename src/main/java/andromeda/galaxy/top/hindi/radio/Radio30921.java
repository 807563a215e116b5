/*
 * Activity that lists a radio playlist and drives playback through a bound AudioService, with a
 * bound AudioCacheService for downloads and stored positions. The playlist is either built from
 * resource arrays in onCreate or obtained from the playlist manager service through load, expand
 * and save intents, whose results arrive at Radio30921$PlaylistManagerReceiver. Playback state
 * arrives at Radio30921$AudioServiceReceiver. Those receivers share the package-visible fields
 * such as audioService, playlist, seekBar and statusText, and call private helpers through the
 * static bridge methods. onStart binds both services and registers the receivers, onStop reverses
 * it, and refreshProgress reposts progressUpdater each second while audio plays.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio30921 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	/**
	 * -1 marks the accent color as not yet resolved; onCreate fills it once from ActionBarHelper
	 * and onStart applies it again.
	 */
	int actionBarColor = -1;
	private PlayerMode playerMode = PlayerMode.STREAM;
	/**
	 * Created lazily by showMessage and reused, so each new message resets the text of one toast
	 * instead of creating another.
	 */
	private Toast toast = null;
	AudioService audioService; // the background service
	Playlist playlist; // the music playlist
	/**
	 * Metadata load started by onPrepareDialog for dialog 3; onDestroy cancels and clears it.
	 */
	Cancelable soundTask;
	private Radio30921$AudioServiceReceiver audioServiceReceiver;
	private Radio30921$SetRingtoneReceiver ringtoneReceiver;
	private Radio30921$PlaylistManagerReceiver playlistReceiver;
	private RadioCacheTask playlistLoadTask;
	CacheStore pendingPlaylistLoad;
	/**
	 * Set only by onCreateOptionsMenu, and only when needRefreshAction holds; while it is null,
	 * showRefreshing can only record refreshPending.
	 */
	private MenuItem refreshMenuItem;
	AudioCacheService audioCacheService; // the background cache service
	/**
	 * True while the cache service is bound. onStart binds only when it is false, and onStop
	 * unbinds only when it is true and then resets it.
	 */
	boolean cacheReady;
	SeekBar seekBar; // the playback progress bar
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setTimeText; refreshProgress posts progressUpdater on it and
	 * stopBlinking requires it.
	 */
	TextView currentTimeView;
	private ImageView artView;
	private View trackInfoView;

	// track info:
	String statusText;
	/**
	 * Item whose track info is being fetched. A non-null value in saved state means a fetch was
	 * running, which makes onCreate load the playlist with a zero maximum age.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while that
	 * dialog shows.
	 */
	int trackInfoScrollY;
	/**
	 * True when the playlist comes from the playlist manager rather than being built in onCreate;
	 * it gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Kept across recreation. onPrepareDialog fills dialog 2 only while it is true, and a true
	 * value makes onCreate load with a zero maximum age.
	 */
	boolean showingTrackInfo;
	/**
	 * A spinner request made before the refresh menu item existed; onCreateOptionsMenu replays it
	 * and hideRefreshing drops it.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when a row is selected from
	 * a playlist index.
	 */
	private int headerOffset;
	boolean serviceBound = false; // bound to the audio service
	/**
	 * Stops a second bindService while a bind is pending; onStop clears it together with
	 * serviceBound so that onStart can bind again.
	 */
	private boolean bindRequested = false;

	// radio controls:
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// context menu options:
	private boolean ringtoneEnabled = false; // true if ringtones are supported
	/**
	 * Like ringtoneEnabled, each of these flags both adds its context-menu entry and is checked
	 * again before the action runs.
	 */
	private boolean notificationEnabled = false; // true if notifications are supported
	private boolean alarmEnabled = false; // true if alarms are supported
	private boolean shareEnabled = true; // true to allow sharing
	private boolean shareActionVisible = false; // true to show share action in menu

	boolean ready = false;
	/**
	 * Created on the thread that constructs the activity; onPrepareDialog posts its failure
	 * updates through it, so they run after dialog preparation returns.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new RadioServiceConnection3(this);
	private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);

	/**
	 * Blink ticker: startBlinking runs it while playback is paused and stopBlinking stops it;
	 * onDestroy stops it as well.
	 */
	RepeatingTask ticker = new RepeatingTask(new RadioBlinkTask(this));
	/**
	 * Posted by refreshProgress one second ahead while audio plays.
	 */
	Runnable progressUpdater = new RadioProgressUpdater(this);
	
	/**
	 * Chooses the shared text in order: the service's now-playing text wrapped in listening_to,
	 * plus the URI of a remote item; else a description of the playlist's current item; else
	 * listening_to around the app title. Example: empty now-playing text on a remote item gives
	 * just the URI, and text 'Song' on a local item gives listening_to('Song').
	 */
	private Intent buildShareIntent() {
		Intent shareIntent = null;
		String shareStatus = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no-track placeholder counts as no text, so it is never shared.
			if (trackTitle == null || trackTitle.length() == 0 || trackTitle.equals(getString(R.string.no_track))) {
				trackTitle = "";
			}
			else {
				trackTitle = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.isRemote()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += currentItem.getUri();
				}
			}
			shareStatus = trackTitle;
		}
		else if (playlist != null) {
			// -1 means no current track; the status stays empty and the app-title fallback below
			// applies.
			if (playlist.getCurrentIndex() != -1) {
				shareStatus = describeTrack(playlist.getCurrentItem());
			}
		}
		if (shareStatus.length() == 0) {
			shareStatus = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareStatus);
		return shareIntent;
	}

	/**
	 * Builds 'title (artist, album, year)' from the non-empty parts, appends the URI for remote
	 * items and wraps the result in listening_to. Example: title 'Song', artist 'A', no album and
	 * year '1999' give 'Song (A, 1999)'. With an empty title the URI alone is used, or an empty
	 * string when the URI is empty too.
	 */
	private String describeTrack(AudioItem item) {
		String description;

		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();
				boolean hasTrackArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasTrackAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasTrackYear = trackYear != null && trackYear.length() > 0;

				if (hasTrackArtist || hasTrackAlbum || hasTrackYear) {
					String info = description + " (";
					if (hasTrackArtist) {
						info += trackArtist;
						if (hasTrackAlbum) {
							info += ", " + trackAlbum;
						}
						if (hasTrackYear) {
							info += ", " + trackYear;
						}
					}
					else if (hasTrackAlbum) {
						info += trackAlbum;
						if (hasTrackYear) {
							info += ", " + trackYear;
						}
					}
					else if (hasTrackYear) {
						info += trackYear;
					}
					info += ")";
					description = info;
				}
				// The URI is appended only here, when a title exists; without a title the URI is
				// the whole description.
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
			else {
				String location = item.getUri();
				if (location != null && location.length() > 0) {
					description = item.getUri();
				}
				else {
					description = "";
				}
			}
		}
		else {
			description = "";
		}
		
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Starts SetRingtoneService for the item at position after checking, in order, that external
	 * storage is mounted, that a playlist exists, that the index is valid, that the item is not a
	 * live stream and, for ringtones only, that the device has a phone radio. Each failed check
	 * shows a toast instead. getSoundTypeName, used in two of those toasts, throws for any type
	 * other than the three RingtoneManager types.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean operationSupported = true;
					if (item.getType().isLiveStream()) { //live stream
						operationSupported = false;
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (type == RingtoneManager.TYPE_RINGTONE) {
						TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// With no TelephonyManager the ringtone request goes ahead without the
						// phone-type check.
						if (manager != null) {
							int phoneType = manager.getPhoneType();
							if (phoneType == TelephonyManager.PHONE_TYPE_NONE) { //WiFi; no phone service
								operationSupported = false;
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							}
						}
					}
					if (operationSupported) {
						Intent setRingtone = new Intent(Radio30921.this, SetRingtoneService.class);
						setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
						setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtone);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * @param cacheThresholdMillis the maximum age in milliseconds of a saved playlist
	 */
	private void loadPlaylist(long cacheThresholdMillis) {
		// Uses the same file name as savePlaylist and expandPlaylist; the playlist receiver is
		// registered for the LOADED and NOT_LOADED broadcasts.
		Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.LOAD", null, this, Radio30921_PlaylistManager.class);
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30921_playlist.json");
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheThresholdMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * scrolls to the row and offset stored by savePlaybackPosition; with nothing stored it goes to
	 * row 0 at offset 0. A null list leaves everything unchanged.
	 */
	private void bindListAdapter(ListView list) {
		if (list != null) {
			PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30921);
				setListAdapter(adapter);
			}
			else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			//set list selection to continue where we left off:
			SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
			if (activityPreferences != null) {
				int index = 0;
				int top = 0;
				index = activityPreferences.getInt("listIndex", 0);
				top = activityPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the shuffle mode to the activity's playlist and separately to the service's
	 * playlist, which can be a different object. It then stores the mode's name under
	 * PLAYLIST_MODE, which currentPlaylistMode reads first. A null or empty message suppresses the
	 * toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor admin = prefs.edit();
			if (admin != null) {
				admin.putString("PLAYLIST_MODE", mode.name());
				admin.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Same pattern for repeat: service, local playlist, then the REPEAT_MODE preference. It still
	 * reaches the service when the playlist is null.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor admin = prefs.edit();
			if (admin != null) {
				admin.putString("REPEAT_MODE", mode.name());
				admin.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows play or pause, never both. Pause shows only when buttonsEnabled is true and the
	 * service holds this playlist; otherwise play shows. Passing false forces the play button, as
	 * the Stopped and Paused broadcasts do. The buttons are looked up lazily, and the stop button
	 * is left alone.
	 */
	private void updateButtons(boolean buttonsEnabled) {
		boolean servicePlaying = false;
		if (buttonsEnabled) {
			servicePlaying = isServicePlayingPlaylist();
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (servicePlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (servicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks index as current before handing the playlist to the service, so the synced playlist
	 * already points at the chosen track, then starts the play action with that index. The item
	 * comes from the adapter, so index must also be a valid adapter position. Nothing happens
	 * while audioService is null.
	 */
	private void playItem(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached view makes the next refreshProgress call setTrackTitle with
				// the service's now-playing text.
				trackTitleView = null;
				// When not yet bound it only binds; progress is refreshed here only on the
				// already-bound path.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshProgress();
				}
			}
		}
	}

	/**
	 * statusText is recorded even when the view is missing, because the receivers compare it with
	 * the no-track text and it is saved with the instance state.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	private String getSoundTypeName(int type) {
		String name = "";
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Asks the playlist manager to expand a template playlist (fixed folder, stored shuffle mode,
	 * repeat OFF) with the four track resource arrays, to save the result to the shared playlist
	 * file, and then shows the spinner. If the builder returns null, a toast appears and the list
	 * is rebound to the current playlist instead.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.EXPAND", null, this, Radio30921_PlaylistManager.class);
		Playlist playlistToExpand = new PlaylistBuilder(this)
		.setFolder("Radio30921/radio_playlist_263172_271569_30921")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setShuffleMode(currentPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClassName(getClass().getName())
		.build();
		if (playlistToExpand != null) {
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlistToExpand);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30921_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30921_track_titles);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30921_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30921_track_types);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30921_playlist.json");
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshing();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Resolves the shuffle mode by priority: stored PLAYLIST_MODE, then the activity's playlist,
	 * then the service, then SEQUENTIAL. A stored name that is not a ShuffleMode constant makes
	 * valueOf throw.
	 */
	final ShuffleMode currentPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode currentPlaylistMode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
		if (currentPlaylistMode == null) {
			if (playlist != null) {
				currentPlaylistMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				currentPlaylistMode = audioService.getShuffleMode();
			}
			else {
				currentPlaylistMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return currentPlaylistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for bindListAdapter. Example: row 5
	 * scrolled 12 px up is saved as index 5 and top -12, and later restored by
	 * setSelectionFromTop(5, -12). The player state and current track index are stored only when a
	 * playlist exists.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = itemView == null ? 0 : itemView.getTop();
		SharedPreferences playbackPrefs = getPreferences(Context.MODE_PRIVATE);
		if (playbackPrefs != null) {
			SharedPreferences.Editor admin = playbackPrefs.edit();
			if (admin != null) {
				admin.putInt("listIndex", index);
				admin.putInt("listTop", top);
				if (playlist != null) {
					admin.putString("playerState", playlist.getPlayerState().name());
					int trackIndex = playlist.getCurrentIndex();
					admin.putInt("currentTrack", trackIndex);
				}
				admin.commit();
			}
		}
	}

	/**
	 * Tests only that the service holds this activity's playlist, not that audio is playing; it is
	 * false while audioService or playlist is null.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean playingPlaylist = audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
		return playingPlaylist;
	}

	/**
	 * Does nothing unless the service holds this playlist. It shows the current position, or 0:00
	 * when the service reports -1 or has no track. It reposts progressUpdater one second later
	 * only while playing and only if the time view was found. Passing isPlaying to updateButtons
	 * makes a paused service show the play button.
	 */
	final void refreshProgress() {
		if (audioService != null) {
			if (isServicePlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int duration = audioService.getPosition();
					if (duration != -1) {
						setTimeText(TimeFormatter.format(duration));
					}
					else {
						setTimeText("0:00");
					}
					boolean ongoingPlayback = audioService.isPlaying();
					if (ongoingPlayback) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L); //check once per second
						}
					}
				}
				else {
					setTimeText("0:00");
				}
				updateButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Without the menu item the request is kept in refreshPending for onCreateOptionsMenu to
	 * replay.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}

	/**
	 * Also clears refreshPending, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Sends the current playlist to the manager under the shared file name; called after a load
	 * and from onStop.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.action.SAVE", null, this, Radio30921_PlaylistManager.class);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30921_playlist.json");
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}

	// helpers used by the receivers and listeners of this activity:

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void rebindListAdapter(Radio30921 radio, ListView list) {
		radio.bindListAdapter(list);
	}

	/**
	 * Constant result, as are isTimeTextShown, isNowPlayingTextShown and isCacheSupported; the
	 * callers here discard the value.
	 */
	static boolean isRefreshDeferred() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps that URI to.
	 */
	static boolean isCached(Radio30921 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 */
	static void syncServicePlaylist(Radio30921 radio, Playlist playlist) {
		// A service with no playlist simply receives the new one. Otherwise, when the service's
		// playlist differs in content from the activity's but is the same playlist by isSameAs,
		// the service's current track is carried over. Its index is kept if it still points at the
		// service's current item; else that item is searched for in the new playlist by item, then
		// by URI. Example: old index -1 and current item found at 5, so the new playlist's current
		// index becomes 5.
		if (radio.audioService != null && playlist != null) {
			Playlist serviceOldPlaylist = radio.audioService.getPlaylist();
			if (serviceOldPlaylist != null) {
				Playlist.getEmpty();
				// The receivers assign radio.playlist before calling, so here it is normally the
				// playlist argument itself.
				if (!serviceOldPlaylist.isEqualTo(radio.playlist)) {
					if (!serviceOldPlaylist.isSameAs(playlist)) {
						// A different playlist is left in the service untouched.
						return;
					}
					int serviceTrackIndex = serviceOldPlaylist.getCurrentIndex();
					if (serviceTrackIndex == -1 || !AudioItem.isSameItem(
							serviceOldPlaylist.getItem(serviceTrackIndex),
							radio.audioService.getCurrentItem())) {
						AudioItem serviceTrack = radio.audioService.getCurrentItem();
						if (serviceTrack != null) {
							serviceTrackIndex = playlist.indexOf(serviceTrack);
							if (serviceTrackIndex == -1) { //fall back to matching by location
								serviceTrackIndex = playlist.indexOfUri(serviceTrack.getUri());
							}
						}
						else {
							serviceTrackIndex = -1;
						}
					}
					if (playlist.isValidIndex(serviceTrackIndex)) {
						playlist.setCurrentIndex(serviceTrackIndex);
					}
				}
				// Copies the service's playback state even when the contents were equal and no
				// index was remapped.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.syncPlaylist();
		}
	}

	static void refreshButtons(Radio30921 radio, boolean buttonsEnabled) {
		radio.updateButtons(buttonsEnabled);
	}

	static boolean isTimeTextShown() {
		return true;
	}

	static boolean isNowPlayingTextShown() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Radio30921 radio) {
		radio.trackInfoItem = null;
		return null;
	}

	static boolean isCacheSupported() {
		return false;
	}

	static int resetTrackInfoScrollY(Radio30921 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static Cancelable clearSoundTask(Radio30921 radio) {
		radio.soundTask = null;
		return null;
	}

	static void showTrackTitle(Radio30921 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void showTimeText(Radio30921 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Needs both the ticker and the time view; while currentTimeView has not been looked up yet,
	 * the ticker is not stopped.
	 */
	static void stopBlinking(Radio30921 radio) {
		if (radio.ticker != null && radio.currentTimeView != null) {
			radio.ticker.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the receivers' direct seekBar use, this looks the seek bar up first, then zeroes it
	 * and shows 0:00.
	 */
	static void resetProgress(Radio30921 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void startBlinking(Radio30921 radio) {
		if (radio.ticker != null) {
			radio.ticker.start();
		}
	}

	static CacheStore clearPendingPlaylistLoad(Radio30921 radio) {
		radio.pendingPlaylistLoad = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the activity's playlist to the service and starts it at the playlist's current
	 * index (0 without a playlist) with player type 3, the same type onStart binds with. Previous
	 * and next go through the service only when it holds this playlist; otherwise they only move
	 * the local selection and redraw the list, with no playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int clickedItem = view.getId();
			if (clickedItem == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio30921.this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (clickedItem == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio30921.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedItem == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Radio30921.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (clickedItem == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio30921.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedItem == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Radio30921.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (clickedItem == R.id.indicator_shuffle_box) {
				ShuffleMode currentShuffleMode = currentPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on and toggles back to SEQUENTIAL.
				if (currentShuffleMode == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (clickedItem == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. Without a playlist the mode reads as
				// OFF, so the click sets ONE_TRACK on the service only.
				RepeatMode currentRepeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the row's list position, and the group id selects the action;
	 * headerOffset is added to map the position to a playlist index. An id of -1 and any unknown
	 * group go to the superclass. Every handled group returns true whether or not it acted.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int position = item.getItemId();
		if (position != -1) {
			position = position + headerOffset;
			switch (item.getGroupId()) {
			case 1: { //set as ringtone
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: { //set as notification sound
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: { //set as alarm
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: { //share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String shareMessage = describeTrack(selectedItem);
							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			case 6: { //show playlist item description
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						trackInfoItem = selectedItem;
						// Preparing dialog 3 starts the metadata load for trackInfoItem, so it
						// must be set before showDialog.
						showDialog(3);
					}
				}
				break;
			}
			case 11: { //download and play
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									// When bound, the cache service is called directly; when
									// unbound, it is started with a DOWNLOAD intent. This case
									// passes true where case 12 passes false, matching its
									// AUTOPLAY extra.
									audioCacheService.download(selectedItem.getUri(), false, true);
								}
								else {
									Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			}
			case 12: { //just cache
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, false);
								}
								else {
									Intent cacheIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
									cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
									cacheIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			}
			case 13: { //cancel download
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				break;
			}
			case 14: { /* play */
				playItem(position);
				break;
			}
			case 15: { /* play */
				playItem(position);
				break;
			}
			case 16: { //pause
				if (audioService != null) {
					if (playlist != null) {
						// Pause and stop act only when the row is the current track of the
						// playlist the service holds; other rows do nothing.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent play = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(play);
						}
					}
				}
				break;
			}
			case 17: { //stop
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent restart = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(restart);
						}
					}
				}
				break;
			}
			case 18: { // forget playback position
				if (audioService != null && playlist != null) {
					boolean deleted;
					// For the service's current track the live position is cleared as well. In
					// both paths the stored value for the item's URI is zeroed through the cache
					// service, and the list is redrawn only if a branch acted.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.clearPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemUri(position), 0);
						}
						deleted = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemUri(position), 0);
						deleted = true;
					}
					else {
						deleted = false;
					}
					if (deleted) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: { /* uncache */
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						//delete cached file
						if (audioCacheService != null) {
							// When bound, the cached file is deleted directly; when unbound, the
							// cache service is started with a DELETE intent.
							audioCacheService.deleteItem(selectedItem.getUri());
						}
						else {
							Intent deleteIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							deleteIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires play, pause and stop, restores saved
	 * track-info and spinner state, then picks the playlist source. Without a playlist expander,
	 * an expandable playlist is loaded from the manager, and a fixed one is built from the
	 * resource arrays and bound at once. With an expander, no load is requested here: the flags
	 * are set on first creation only, and the spinner shows if the manager is refreshing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub bottomBar = (ViewStub)findViewById(R.id.music_controls);
		if (bottomBar != null) {
			bottomBar.setLayoutResource(R.layout.radio_controls);
			bottomBar.setInflatedId(-1);
			View controlsView = bottomBar.inflate();
			if (controlsView == null) {
				bottomBar.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (actionBarColor == -1) {
			actionBarColor = ActionBarHelper.getAccentColor(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeEnabled(bar, false);
			ActionBarHelper.applyAccentColor(bar, actionBarColor);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View foreground = findViewById(R.id.background_frosting);
		if (foreground != null) {
			foreground.setBackgroundColor(0x7F333333); // translucent dark grey
		}
		boolean showTrackProgress = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showTrackProgress = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		boolean expanderEnabled = Radio30921_PlaylistManager.hasExpander(this);
		if (!expanderEnabled) { //no Playlist Expander
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30921_track_types, R.array.Radio30921_track_files); //check if playlist should be expanded
			if (playlistExpandable) {
				needRefreshAction = true;
				long millis;
				// A zero maximum age is passed when a track-info dialog was showing or a fetch was
				// running; otherwise 24 h, that is 24 × 60 × 60 × 1000 = 86,400,000 ms.
				if (showingTrackInfo || showTrackProgress) {
					millis = 0;
				}
				else {
					millis = 24L * 60L * 60L * 1000L;
				}
				loadPlaylist(millis);
			}
			else {
				PlaylistBuilder builder = new PlaylistBuilder(this)
				.setFolder("Radio30921/radio_playlist_263172_271569_30921")
				.loadTracks(this, R.array.Radio30921_track_files, R.array.Radio30921_track_titles, R.array.Radio30921_track_descriptions, R.array.Radio30921_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName());
				playlist = builder.build(); //builds static playlist

				bindListAdapter(list);
			}
		}
		else { //has Playlist Expander
			// Saved state already carries playlistExpandable and needRefreshAction, so they are
			// computed only on first creation.
			if (savedInstanceState == null) { //first activity creation
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio30921_track_types, R.array.Radio30921_track_files);
				needRefreshAction = playlistExpandable;
			}
			boolean refreshingList = Radio30921_PlaylistManager.isRefreshing(this);
			if (refreshingList) {
				showRefreshing();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	/**
	 * Menu item ids are the raw adapter position, and onContextItemSelected adds headerOffset to
	 * them, so both sides must use the same offset. Entries appear only for a valid playlist
	 * index; track info also needs a non-null item, and the other four follow their enable flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + headerOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (selectedItem != null) {
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				if (ringtoneEnabled) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 0 is About. Dialog 2 shows track info in an inflated view kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog with a
	 * RadioCancelTask cancel listener. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case 0: // about
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new RadioClickFlag(this))
			.setOnCancelListener(new RadioCancelFlag(this))
			.create();
			break;
		case 3: // getting track info
			ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
			dialog = gettingTrackInfoDialog;
			gettingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
			gettingTrackInfoDialog.setIndeterminate(true);
			gettingTrackInfoDialog.setOnCancelListener(new RadioCancelTask(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}
		
	/**
	 * The share item keeps a provider primed with buildShareIntent only when shareActionVisible is
	 * set; otherwise the item is removed. The refresh item is kept and remembered only when
	 * needRefreshAction holds, and a spinner requested earlier is shown on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshing();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels a running metadata task, drops the service reference, stops the blink ticker and
	 * clears the art view's drawables. Unbinding and receiver removal happen in onStop, not here.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (soundTask != null) {
			soundTask.cancel(true);
			soundTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		ticker.stop();
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * A negative index after adding headerOffset is a header row and starts nothing.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + headerOffset;
		if (index >= 0) { //skip header rows
			playItem(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so the rebind after the expansion can
	 * restore it. The shuffle items apply the mode but leave handledHere false, so the item is
	 * also offered to ActionBarHelper and the superclass. The repeat items count as handled only
	 * with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledHere = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop: {
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stop);
			}
			handledHere = true;
			break;
		}
		case R.id.refresh: {
			savePlaybackPosition();
			expandPlaylist();
			handledHere = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handledHere = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handledHere = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handledHere = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handledHere = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService tempService = audioService;
				// Jumps to the service's row only if the service holds a matching playlist with a
				// track loaded; otherwise the no-current-track toast is shown.
				if (tempService != null && playlist.matches(tempService.getPlaylist()) && tempService.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - headerOffset);
					handledHere = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handledHere = true;
			break;
		}
		}
		boolean handled = false;
		if (handledHere) {
			handled = true;
		}
		else {
			if (ActionBarHelper.handleOptionsItem(this, item)) { //home button
				handled = true;
			}
			else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause so bindListAdapter can restore it, and resets
	 * configChanging.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePlaybackPosition();
		configChanging = false;
	}

	/**
	 * For dialog 2, fills in the title, or a no-title text, and shows each of artist, album, year,
	 * shoutcast and description as a heading, line and value trio, hiding the whole trio when its
	 * value is empty. A shown description scrolls its view through a posted RadioScrollToBottom.
	 * For dialog 3, starts a metadata load for trackInfoItem, with the loader chosen by the kind
	 * of item.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
		case 2: // track info
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleValue = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleValue != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleValue.setText(trackInfoTitle);
						}
						else {
							titleValue.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistValue = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistValue != null) {
							artistValue.setText(trackInfoArtist);
							artistValue.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistValue != null) {
							artistValue.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumValue = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumValue != null) {
							albumValue.setText(trackInfoAlbum);
							albumValue.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumValue != null) {
							albumValue.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearValue = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearValue != null) {
							yearValue.setText(trackInfoYear);
							yearValue.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearValue != null) {
							yearValue.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastValue = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastValue != null) {
							shoutcastValue.setText(trackInfoShoutcast);
							shoutcastValue.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastValue != null) {
							shoutcastValue.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionValue = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionValue != null) {
							descriptionValue.setText(trackInfoDescription);
							descriptionValue.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new RadioScrollToBottom(this, sv));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionValue != null) {
							descriptionValue.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case 3: // getting track info
			AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				// Live streams load from the URI with UrlLoadTask, bundled assets with
				// MetadataLoadTask on the asset file, and anything else with FileLoadTask on the
				// URI.
				if (selectedItem.getType().isLiveStream()) { //live stream
					trackInfoItem = selectedItem;
					RadioMetadataCallback callback = new RadioMetadataCallback(Radio30921.this, selectedItem);
					soundTask = new UrlLoadTask(callback);
					((UrlLoadTask)soundTask).execute(selectedItem.getUri());
				}
				else {
					trackInfoItem = selectedItem;
					RadioEntryCallback callback = new RadioEntryCallback(Radio30921.this, selectedItem);
					if (selectedItem.isAsset()) { //bundled asset
						soundTask = new MetadataLoadTask(callback);
						try {
							String relativePath = selectedItem.getUri();
							String playlistFolder = null;
							playlistFolder = playlist != null ? playlist.getFolder() : null;
							// The asset path is the playlist folder plus '/' plus the item URI, or
							// the URI alone when there is no folder; for example, folder
							// 'Radio30921/x' and URI 'a.mp3' give 'Radio30921/x/a.mp3'.
							if (playlistFolder == null || "".equals(playlistFolder)) {
								playlistFolder = relativePath;
							}
							else {
								playlistFolder += "/" + relativePath;
							}
							((MetadataLoadTask)soundTask).execute(getAssets().openFd(playlistFolder));
						}
						catch (IOException x) {
							// An asset that cannot be opened clears the task and the item, and the
							// no-metadata update is posted.
							x.printStackTrace();
							soundTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioNoMetadataUpdate(this, selectedItem));
							}
						}
					}
					else {
						soundTask = new FileLoadTask(callback);
						((FileLoadTask)soundTask).execute(selectedItem.getUri());
					}
				}
			}
			else {
				// With no item to inspect, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new RadioTrackInfoError(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only a manager-backed playlist is refreshed: status EXPANDED triggers a new expansion, SAVED
	 * a load with a 24 h maximum age, and any other status nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30921_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * listState from onRestoreInstanceState is applied here once and then cleared, so a later
	 * resume does not scroll back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The dialog scroll offset is stored only while
	 * track info is showing; otherwise the key is absent and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView list = getListView();
		listState = list.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service with the START action and player type 3 unless it is bound or a
	 * bind is pending, and binds the cache service unless cacheReady is set. It registers each
	 * receiver once, tracked by its field. The final refreshProgress has an effect only when
	 * audioService is already set; onStop does not clear that field.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), actionBarColor);
		playerMode = PodcastPreferences.getPlayerMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent playIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheReady) {
			// Bind the audio cache service; its connection sets cacheReady
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter dataUpdatedFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			dataUpdatedFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			dataUpdatedFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			dataUpdatedFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			dataUpdatedFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			dataUpdatedFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30921$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, dataUpdatedFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio30921$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30921.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio30921$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				AppReceivers.register(this, playlistReceiver, playlistFilter);
			}
		}
		refreshProgress();
	}

	/**
	 * Saves a manager-backed playlist unless the manager is busy, cancels the load task, and
	 * unbinds both services, resetting their flags so onStart binds again. It then unregisters the
	 * three receivers, drops cached views so they are looked up afresh, and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio30921_PlaylistManager.isWorking(this)) {
				savePlaylist();
			}
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheReady) {
			unbindService(cacheConnection);
			cacheReady = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Accessor required by the CacheOwner interface.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
