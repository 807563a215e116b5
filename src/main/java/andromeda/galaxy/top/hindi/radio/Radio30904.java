/*
 * Shows a radio playlist built from resource arrays in a list and lets the user play, pause, stop
 * and step through it on an audio service that is bound in onStart and unbound in onStop. When the
 * resources describe an expandable playlist, a separate playlist manager service either loads it
 * from a saved file or expands it. Its broadcasts come back through a receiver that replaces the
 * playlist field; a non-expandable playlist is built directly in onCreate instead. The activity
 * and its receivers share package-visible state such as playlist, audioService, seekBar and
 * statusText. When a new playlist replaces one the service is playing, applyPlaylist keeps the
 * service's current track and playback state. Shuffle and repeat modes, the scroll position and
 * the playback state are kept in shared preferences, and dialog and title state survive recreation
 * through the instance-state bundle.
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
import android.content.res.AssetFileDescriptor;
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

/**
 * Lists the audio items in a playlist. Touching an item starts playing it.
 */
public class Radio30904 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	// For saving instance state:
	private final static String LIST_STATE_KEY = "listState";
	/**
	 * The ListView state read in onRestoreInstanceState is applied once in onResume and then
	 * cleared, so later resumes do not rewind the list.
	 */
	private Parcelable listState = null;
	/**
	 * Added to adapter positions to get playlist indexes in item clicks, context-menu actions and
	 * the go-to-current-track action.
	 */
	private int listOffset;
	/**
	 * Preference keys under which savePosition stores, and bindListAdapter reads back, the first
	 * visible row and its pixel offset.
	 */
	private static final String FIRST_VISIBLE_POSITION_KEY = "listIndex";
	private static final String TOP_POSITION_KEY = "listTop";

	/**
	 * The playlist path given to PlaylistBuilder; it also serves as the asset folder for
	 * track-info lookups when there is no playlist.
	 */
	private static final String PLAYLIST_KEY = "Radio30904/radio_playlist_263172_271569_30904";
	/**
	 * The file the playlist manager service loads from and saves to.
	 */
	private static final String PLAYLIST_FILE_KEY = "Radio30904_playlist.json";
	/**
	 * Resource arrays that describe the tracks, passed by id to PlaylistBuilder and to the manager
	 * service for expansion.
	 */
	private static final int RESOURCE_ID_TRACK_FILES = R.array.Radio30904_track_files;
	private static final int RESOURCE_ID_TRACK_TITLES = R.array.Radio30904_track_titles;
	private static final int RESOURCE_ID_TRACK_DESCRIPTIONS = R.array.Radio30904_track_descriptions;
	private static final int RESOURCE_ID_TRACK_TYPES = R.array.Radio30904_track_types;

	/**
	 * The maximum age of a saved playlist accepted by a normal load; onCreate passes 0 instead
	 * when track-info state was restored.
	 */
	private static final long PLAYLIST_SAVE_TIME_MILLISEC = 86400000;	// 1000 * 60 * 60 * 24

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
	 * it.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * Null until it is built in onCreate or delivered by the playlist manager receiver, which
	 * replaces the whole object.
	 */
	Playlist playlist = null;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerMode playerMode = PlayerMode.STREAM;
	private Cancelable playlistLoadTask;
	Cancelable loadTask;
	/**
	 * True while track info is shown; it is saved with the instance state and checked before the
	 * track-info dialog is filled.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose track info is being loaded; a non-null value survives recreation and forces a
	 * playlist reload in onCreate.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The running metadata task, which onDestroy cancels and clears.
	 */
	Cancelable pendingTask = null;
	private View trackInfoView;
	/**
	 * Track-info texts that onPrepareDialog shows; they are stored in the instance-state bundle
	 * across recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * A single toast reused by showToast, so quick successive messages replace each other's text
	 * instead of queueing.
	 */
	private Toast toast = null;

	// From service:
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called and cleared in onStop, so onStart does not start a
	 * second bind while one is pending.
	 */
	private boolean binding = false;
	/**
	 * Guards the cache-service bind in onStart and the unbind in onStop.
	 */
	boolean cacheServiceBound;
	/**
	 * Keys in the shared preferences file used by setShuffleMode, setRepeatMode and
	 * getShuffleMode; the stored values are enum names.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Keys for the playback state name and the current index that savePosition writes.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String CURRENT_TRACK_KEY = "currentTrack";

	/**
	 * The bound audio service; it is null until the connection supplies it and is cleared again in
	 * onDestroy.
	 */
	AudioService audioService;
	/**
	 * The bound cache service; when it is null, cache actions are sent to the service as intents
	 * instead.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Receivers are created and registered in onStart and are unregistered and set to null in
	 * onStop, so each one exists only while the activity is started.
	 */
	private Radio30904$AudioServiceReceiver audioServiceReceiver;
	private Radio30904$SetRingtoneReceiver setRingtoneReceiver;
	private Radio30904$PlaylistManagerReceiver playlistManagerReceiver;

	// Context menu items:
	private boolean ringtoneAllowed = false;
	/**
	 * The ringtone, notification and alarm options start false and sharing starts true;
	 * onCreateContextMenu adds only the allowed items, and onContextItemSelected acts only on
	 * allowed ones.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share
	 * provider.
	 */
	private boolean shareAvailable = false;

	boolean timeHidden = false;

	/**
	 * The last text passed to setTrackTitle; the receivers compare it with the no-track string,
	 * and it is saved across recreation.
	 */
	String statusText;

	/**
	 * Set in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean configChanging = false;
	/**
	 * Posts follow-up runnables from onPrepareDialog to the main thread when a track-info load
	 * cannot start.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The refresh menu item, present only when needRefreshAction was true at menu creation; its
	 * action view shows expansion progress.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a progress request made before the menu existed, so that onCreateOptionsMenu can
	 * show it.
	 */
	private boolean startProgressWhenReady = false;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction = false;
	/**
	 * Whether the track-types and files resources describe a playlist that needs expansion; it
	 * drives loading in onCreate, saving in onStop and the status check in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * The accent colour from ActionBarHelper; -1 until onCreate fetches it.
	 */
	int theme = -1;

	/**
	 * Connections passed to bindService and unbindService for the audio service and the cache
	 * service.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnectionTwo(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionTwo(this);

	/**
	 * Views looked up lazily and cached; playTrackAt and onStop reset trackTitleView to null so
	 * that the next update looks it up again.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;

	private ImageView albumArtView;

	/**
	 * Looked up by resetProgress and cleared in onStop; the receivers check it for null before
	 * use.
	 */
	SeekBar seekBar;

	/**
	 * Blinks the time text while playback is paused; startBlinking starts it, and stopBlinking and
	 * onDestroy stop it.
	 */
	RepeatingTask progressIndicator = new RepeatingTask(new BlinkRunnableTwo(this));

	/**
	 * updateNowPlaying posts this on the time view with a one-second delay while the service is
	 * playing.
	 */
	Runnable progressTicker = new ProgressTicker(this);

	/**
	 * Builds the listening_to text for an item from the title, a parenthesized list of whichever
	 * of album, artist and year are non-empty, and the uri for Shoutcast items. For example, title
	 * "Song" with artist "A" and year "1999" but no album gives "Song (A, 1999)". Without a title
	 * only the uri is used. A null item or an empty uri passes an empty argument to listening_to.
	 */
	private String describeTrack(AudioItem audioItem) {
		String stringResult = "";
		if (audioItem != null) {
			// Add the track title first:
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				stringResult = title;
				// Check for and add album, artist, and year:
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parentheses appear only if at least one of the three parts is non-empty, and
				// commas join only the parts present.
				if (hasAlbum || hasArtist || hasYear) {
					stringResult += " (";
					if (hasAlbum) {
						stringResult += album;
						if (hasArtist) {
							stringResult += ", " + artist;
						}
						if (hasYear) {
							stringResult += ", " + year;
						}
					} else if (hasArtist) {
						stringResult += artist;
						if (hasYear) {
							stringResult += ", " + year;
						}
					} else if (hasYear) {
						stringResult += year;
					}
					stringResult += ")";
				}
				// Append the uri for Shoutcast items:
				if (audioItem.isShoutcast()) {
					if (stringResult.length() > 0) {
						stringResult += " ";
					}
					stringResult += audioItem.getUri();
				}
			} else {
				// Track has no title. Use the uri:
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					stringResult = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, stringResult);
	}

	/**
	 * Set the selected item as a ringtone, notification tone, or alarm.
	 * @param index			the selected track index
	 * @param soundOption	use Ringtone, Notification, or Alarm
	 */
	private void setAsSound(int index, int soundOption) {
		// External storage must be mounted, a playlist must exist with a valid index, and the item
		// must not be a live stream; each failed check shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						// Unable to set ringtone for a live stream.
						Toast.makeText(
								Radio30904.this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundOption)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean isTelephony = true;
						TelephonyManager telephonyManager = (TelephonyManager)
								this.getSystemService(Context.TELEPHONY_SERVICE);
						// A device whose phone type is none cannot get a ringtone but can still
						// get notification and alarm sounds; a missing telephony manager counts as
						// telephony.
						if (telephonyManager != null
								&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							isTelephony = false;
						}
						if (!isTelephony && (soundOption == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(
									Radio30904.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(Radio30904.this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", soundOption);
							// SetRingtoneService does the work, given the item, the playlist
							// folder and the RingtoneManager type; its result broadcasts go to the
							// set-ringtone receiver.
							startService(intent);
						}
					}
				} else {
					// Could not get the selected audio item for some reason.
					Toast.makeText(
							Radio30904.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// No playlist.
				Toast.makeText(
						Radio30904.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// No external storage, so we can't set as ringtone.
			Toast.makeText(
					Radio30904.this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundOption)),
					Toast.LENGTH_LONG).show();
		}
	}

	// Asks the playlist manager service to load the saved playlist.
	private void loadPlaylist(long timeLimitMillisec) {
		// Start the service that looks up the playlist info:
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.action.LOAD",
				null,
				Radio30904.this,
				Radio30904_PlaylistManager.class);
		// The reply reaches the playlist manager receiver as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED leads to an expansion.
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_KEY);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimitMillisec);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
	 * then scrolls to the row and offset stored by savePosition, with row 0 and offset 0 as
	 * defaults. With a null listView it does nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30904));
			} else {
				PlaylistAdapter currentPlayListAdapter = (PlaylistAdapter) getListAdapter();
				if (currentPlayListAdapter != null) {
					currentPlayListAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt(FIRST_VISIBLE_POSITION_KEY, 0);
				int top = preferences.getInt(TOP_POSITION_KEY, 0);
				this.getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/** Returns true if the given uri has a file in the audio cache. */
	boolean isCached(String uri) {
		// Returns false without a cache service or with a null or empty uri, before asking the
		// service for the cached path.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException, so callers pass only the three constants.
	 */
	private String getSoundTypeName(int soundOption) {
		String ringtoneType = "";
		switch (soundOption) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneType = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneType = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundOption);
		}
		return ringtoneType;
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * different object. It then stores the mode's name under PLAYLIST_MODE_KEY, so getShuffleMode
	 * returns it first from then on. Null or empty toastText shows nothing.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.setShuffleMode(shuffleMode);
			}
		}
		SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets repeat on the service and the playlist and stores the name under REPEAT_MODE_KEY;
	 * playlists built or received in this code still start with RepeatMode.OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. Pause shows only when isPlaying is true and
	 * this activity's playlist is the service's; otherwise play shows. Buttons missing from the
	 * layout are skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && this.isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the index current, hands the playlist to the service and sends a play intent carrying
	 * the track index, calling setContinuePlaying(false) before the intent is started.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the list adapter, so the adapter must already be set; a null
		// item means nothing is sent.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setContinuePlaying(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, Radio30904.this, audioService.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateNowPlaying set the title again from
				// the service.
				trackTitleView = null;

				// When no connection exists yet, the play intent doubles as the bind intent, and
				// binding stops onStart from binding again.
				if (!serviceBound) {
					binding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands a new playlist to the service while keeping playback where it is; with a null service
	 * or a null newPlaylist it does nothing. If the service's playlist neither matches the
	 * activity's playlist nor isSameAs the new one, the method returns and the service is not
	 * changed. If it does not match but isSameAs the new one, the service's current track becomes
	 * the new playlist's current index. In every other case the service's playback state is copied
	 * and the service switches to newPlaylist.
	 */
	static void applyPlaylist(Radio30904 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isDebugEnabled();
				if (!servicePlaylist.matches((Object) activity.playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						// Keep the player state the same.
						return;
					}
					// The service playlist's index is reused when its item is the service's
					// current item; otherwise the current item is looked up in the new playlist,
					// first as an item and then by uri. For example, if index 4 holds the playing
					// item, 4 is kept; if it does not and the playing item sits at 2 in the new
					// playlist, 2 is used.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						// Look up the service's current track in the new playlist.
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Restore the selected track:
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}

	/**
	 * The time view is looked up once and cached, and later calls write to the cached view.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * The text is recorded in statusText even when the view is missing, so it is still saved and
	 * compared by the receivers.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/** Stops the blinking of the time text and shows it. */
	void stopBlinking() {
		// Needs the time view to be cached already; if it is not, the blinking task is not stopped
		// either.
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Starts the blinking of the time text. */
	void startBlinking() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then zeroes it and sets the time text to
	 * 0:00.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Asks the manager service to build the playlist from the four resource arrays and save it
	 * afterwards, then shows refresh progress. The template carries the path, automatic expansion,
	 * the stored shuffle mode and repeat off, and the result returns as PLAYLIST_EXPANDED or as an
	 * ERROR with a status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.action.EXPAND",
				null,
				Radio30904.this,
				Radio30904_PlaylistManager.class);

		ExpandMode expandMode = ExpandMode.AUTOMATIC;

		Playlist expandablePlaylist = new PlaylistBuilder(Radio30904.this)
				.setPath(PLAYLIST_KEY)
				.setExpandMode(expandMode)
				.setShuffleMode(this.getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (expandablePlaylist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandablePlaylist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", RESOURCE_ID_TRACK_FILES);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", RESOURCE_ID_TRACK_TITLES);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", RESOURCE_ID_TRACK_DESCRIPTIONS);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", RESOURCE_ID_TRACK_TYPES);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_KEY);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(this.getListView());
		}
	}

	/**
	 * Prefers the name stored by setShuffleMode, then the activity's playlist, then the service's,
	 * and finally SEQUENTIAL. The stored value was written with name(), which valueOf turns back
	 * into the constant.
	 */
	final ShuffleMode getShuffleMode() {
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
			.getString(PLAYLIST_MODE_KEY, null);
		ShuffleMode shuffleMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Builds a plain-text send intent. While the service is active, the text is listening_to with
	 * the now-playing text, unless that text is empty or the no-track string, followed by the uri
	 * for Shoutcast items. Otherwise the playlist's current item is described. If that leaves the
	 * text empty, listening_to with the app title is used.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		String trackTitle = "";
		if (audioService != null && audioService.isActive()) {
			// Get the title from the audio service:
			trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			// Append the uri for Shoutcast items:
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				boolean isShoutcast = audioItem.isShoutcast();
				if (isShoutcast) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioItem.getUri();
				}
			}
		} else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			// An index of -1 means there is no current track, leaving the text empty for the
			// fallback.
			if (index != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				shareText = describeTrack(audioItem);
			}
		}
		if (shareText.length() == 0) {
			String stationName = ActionBarHelper.getAppTitle(Radio30904.this, theme);
			shareText = getString(R.string.listening_to, stationName);
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return sendIntent;
	}

	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * Puts an indeterminate progress view in the refresh item; before the options menu exists it
	 * only records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears any pending request, so a menu created later does not start the progress view.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes the display only when the service exists and plays this activity's playlist. The
	 * title is taken from the service only if the title view has not been cached yet. The time
	 * shows the service position, or 0:00 when the position is -1 or the service is inactive.
	 * While the service is playing, progressTicker is posted on the time view one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				boolean isActive = audioService.isActive();
				if (isActive) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.formatTime(position));
					} else {
						setTimeText("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(
									progressTicker,
									1000);
						}
					}
				} else {
					// Audio not playing
					setTimeText("0:00");
				}
				// Passes the service's isPlaying, which updatePlayPauseButtons combines with the
				// playlist check.
				this.updatePlayPauseButtons(audioService.isPlaying());

			}
		}
	}

	/**
	 * False when either the service or the playlist is missing; otherwise whether this playlist
	 * isSameAs the service's.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = false;
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			isPlayingPlaylist = playlist.isSameAs(servicePlaylist);
		}
		return isPlayingPlaylist;
	}

	/**
	 * Sends the current playlist to the manager service to be written to PLAYLIST_FILE_KEY;
	 * completion arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.action.SAVE",
				null,
				Radio30904.this,
				Radio30904_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_KEY);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and the top of the first child view, or 0 when the list has no
	 * children, so bindListAdapter can scroll back to the same place. When a playlist exists, its
	 * playback state name and current index are stored as well.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int top = childView == null ? 0 : (childView.getTop());
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(FIRST_VISIBLE_POSITION_KEY, index);
				editor.putInt(TOP_POSITION_KEY, top);
				if (playlist != null) {
					String playerState = playlist.getPlaybackState().name();
					editor.putString(PLAYER_STATE_KEY, playerState);
					int currentIndex = playlist.getCurrentIndex();
					editor.putInt(CURRENT_TRACK_KEY, currentIndex);
				}
				editor.commit();
			}
		}
	}

	/********************************************************
	 * Standard Activity overrides
	 *******************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and plays its current index, or 0 without a playlist.
	 * Previous and next go to the service only when it plays this playlist; otherwise they move
	 * the playlist's selection locally and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			Intent intent;
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, Radio30904.this, audioService.getClass());
					int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", currentIndex);
					// Sends the same PLAYER_TYPE value, 3, that onStart sends when binding.
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, Radio30904.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, Radio30904.this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				boolean isPlayingPlaylist = isPlayingPlaylist();
				if (isPlayingPlaylist) {
					intent = new Intent(audioService.getPreviousAction(), null, Radio30904.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				boolean isPlayingPlaylist = isPlayingPlaylist();
				if (isPlayingPlaylist) {
					intent = new Intent(audioService.getNextAction(), null, Radio30904.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle switches between its two modes.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, and OFF is assumed
				// when there is no playlist.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Item ids are the list positions added by onCreateContextMenu, listOffset turns them into
	 * playlist indexes, and the group id picks the action. Each group handled here returns true
	 * even when its action cannot run; any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = false;
		int menuId = menuItem.getItemId();
		// An item without an id (-1) goes straight to the superclass.
		if (menuId != -1) {
			menuId += listOffset;
			int group = menuItem.getGroupId();
			switch(group) {
			case 1:
				//ringtone
				if (ringtoneAllowed) {
					// The allow flags are checked again here, so an action that is not allowed is
					// ignored even if its item is selected.
					setAsSound(menuId, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				//notification tone
				if (notificationAllowed) {
					setAsSound(menuId, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				//alarm
				if (alarmAllowed) {
					setAsSound(menuId, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuId);
						if (audioItem != null) {
							String shareText = describeTrack(audioItem);
							if (shareText.length() == 0) {
								String stationName = ActionBarHelper.getAppTitle(this, theme);
								shareText = getString(R.string.listening_to, stationName);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;
			case 6:
				//view track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuId);
					if (audioItem != null) {
						// The item is kept so that onPrepareDialog for the progress dialog knows
						// which track to load.
						gettingTrackInfo = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				result = true;
				break;
			case 11:
				//download to cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuId);
					// Only cacheable items that are not live streams are downloaded; group 11
					// requests autoplay and group 12 does not. Without a bound cache service the
					// request goes out as a DOWNLOAD intent.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
									null,
									Radio30904.this,
									AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 12:
				//download in background
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuId);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
									null,
									Radio30904.this,
									AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 13:
				//cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(menuId);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;
			case 14:
				//play
				playTrackAt(menuId);
				result = true;
				break;
			case 15:
				//play
				playTrackAt(menuId);
				result = true;
				break;
			case 16:
				//pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the current track of the playlist the service is
					// playing; for any other row nothing is sent.
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(menuId);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setContinuePlaying(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio30904.this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;
			case 17:
				//stop
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(menuId);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setContinuePlaying(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Radio30904.this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;
			case 18:
				//wipe all cached data for this track
				if (audioService != null && playlist != null) {
					boolean mustNotifyAdapter = false;
					// For the current track the service's player is released before putInt stores
					// 0 for its uri. The list is redrawn only when the track was current or a
					// cache service took the change.
					boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(menuId);
					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setContinuePlaying(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemUri(menuId), 0);
						}
						mustNotifyAdapter = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemUri(menuId), 0);
						mustNotifyAdapter = true;
					}
					if (mustNotifyAdapter) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19:
				//remove from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuId);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Without a bound cache service, the deletion is sent as a DELETE
							// intent carrying the uri.
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
									null,
									Radio30904.this,
									AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

    /**
     * Inflates the layout and controls, restores dialog and title state, and then obtains the
     * playlist. An expandable playlist is loaded through the manager service unless that service
     * is already running. A non-expandable one is built from the resource arrays and bound to the
     * list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls are inflated from a stub, and if inflation yields no view the stub is
		// hidden.
		ViewStub musicControlsStub = ((ViewStub)findViewById(R.id.music_controls));
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID leaves the inflated root's own id unchanged.
			musicControlsStub.setInflatedId(View.NO_ID);
			View inflatedView = musicControlsStub.inflate();
			if (inflatedView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = ((ImageButton)this.findViewById(R.id.play));
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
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

		if (theme == -1) {
			theme = ActionBarHelper.getAccentColor(this);
		}
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, theme);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// A semi-transparent dark grey, alpha 0x7F, is laid over the background.
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		// Restore the saved state:
		boolean forceReload = false;
		if (savedInstanceState != null) {
			// Restore playlist state:
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Coming back with a track-info load in progress or track info shown forces the saved
			// playlist to be reloaded whatever its age.
			forceReload = gettingTrackInfo != null || showingTrackInfo;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// While the manager service is running, the activity waits for its broadcast instead of
		// starting another load. Only a fresh start recomputes expandability, and a running
		// expansion shows progress.
		boolean managerRunning = Radio30904_PlaylistManager.isRunning(this);
		if (!managerRunning) {
			playlistExpandable = Playlist.isExpandable(
					this,
					RESOURCE_ID_TRACK_TYPES,
					RESOURCE_ID_TRACK_FILES);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(forceReload ? 0 : PLAYLIST_SAVE_TIME_MILLISEC); // 0 to force reload if returning from task
			} else {
				playlist = new PlaylistBuilder(this)
						.setPath(PLAYLIST_KEY)
						.setTracks(this, RESOURCE_ID_TRACK_FILES, RESOURCE_ID_TRACK_TITLES, RESOURCE_ID_TRACK_DESCRIPTIONS, RESOURCE_ID_TRACK_TYPES)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(this.getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, RESOURCE_ID_TRACK_TYPES,
						RESOURCE_ID_TRACK_FILES);
				needRefreshAction = playlistExpandable;
			}
			if (Radio30904_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Let the volume keys control the music stream:
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(Radio30904.this);

		EulaChecker.checkEula(this);

    }

	/**
	 * Builds the item menu only for a valid playlist index. Each item uses the row position as its
	 * id and the action number as its group, which onContextItemSelected decodes. Track info is
	 * added whenever the item exists; the other entries depend on their allow flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem audioItem = null;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info); // view track info
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone); // set as ringtone
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound); // set as notification tone
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound); // set as alarm
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share); // share
			}
		}
	}

    /**
     * The track-info dialog keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState, and cancelling the progress dialog goes to LoadCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
        	case DIALOG_ABOUT_ID: {
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO_ID: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio30904TrackInfoOkListener(Radio30904.this))
						.setOnCancelListener(new Radio30904TrackInfoCancelListener(Radio30904.this))
						.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO_ID: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener(Radio30904.this));
				break;
			}
		    default: {
		    	dialog = super.onCreateDialog(id);
		    }
        }
        return dialog;
    }

    /**
     * Merges the radio menu with the default menu. The share item gets a provider with a history
     * file and the current share intent only when shareAvailable is true. The refresh item is kept
     * and cached only when needRefreshAction is true, and a progress request recorded earlier is
     * shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
				Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clean up any leftover dialogs or other resources that might cause a memory leak.
     */
    @Override
    protected void onDestroy() {
    	// Cancels any pending track-info load, stops the blinking and drops the service and
    	// album-art references; services and receivers are released earlier, in onStop.
    	ActivityTracker.activityDestroyed(this);
    	super.onDestroy();
    	if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
    	progressIndicator.stop();
    	gettingTrackInfo = null;
		this.audioService = null;
    	if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
    }

    /** Plays the touched track. */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	// Positions are shifted by listOffset into playlist indexes, and negative results are
    	// ignored.
    	final int index = listOffset + position;
    	if (index >= 0) {
    		playTrackAt(index);
    	}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		Intent intent;
		switch (menuItem.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, Radio30904.this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so the list returns to it when the expanded
				// playlist is bound.
				savePosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				intent = createShareIntent();
				startActivity(intent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				// Enable shuffle:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				// Disable shuffle:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			// Repeat items are consumed only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService audioService = this.audioService;
					// Scrolls only when the service plays a matching playlist and has a track
					// loaded; otherwise the no-current-track toast is shown.
					if ((audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
						// Show the row of the track that the service plays.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}

		// Items left with result false, including the shuffle items, are passed on to
		// ActionBarHelper and then to the superclass.
		result = result || ActionBarHelper.handleOptionsItem(this, menuItem);

		if (!result) {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;

	}

    @Override
    protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(Radio30904.this);
		super.onPause();
        // Saves the list position and playback info on every pause, so bindListAdapter can restore
        // them later.
        savePosition();
        configChanging = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Fills the track-info dialog from the track-info fields or, for the progress dialog,
		// starts the metadata load for gettingTrackInfo.
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO_ID: {
			// The dialog is left as it is until track info has arrived and its view exists.
			if (!showingTrackInfo || trackInfoView == null) {
				break;
			}
			TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (textView != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					textView.setText(trackInfoTitle);
				} else {
					textView.setText(getString(R.string.track_has_no_title));
				}
			}
			View titleView = trackInfoView.findViewById(R.id.artist_heading);
			View lineView = trackInfoView.findViewById(R.id.artist_line);
			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			// Each optional field shows its heading, divider and text only when its value is
			// non-empty, and hides all three otherwise.
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoArtist);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			titleView = trackInfoView.findViewById(R.id.album_heading);
			lineView = trackInfoView.findViewById(R.id.album_line);
			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoAlbum);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			titleView = trackInfoView.findViewById(R.id.year_heading);
			lineView = trackInfoView.findViewById(R.id.year_line);
			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoYear);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			titleView = trackInfoView.findViewById(R.id.shoutcast_heading);
			lineView = trackInfoView.findViewById(R.id.shoutcast_line);
			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoShoutcast);
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			titleView = trackInfoView.findViewById(R.id.description_heading);
			lineView = trackInfoView.findViewById(R.id.description_line);
			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (titleView != null) {
					titleView.setVisibility(View.VISIBLE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.VISIBLE);
				}
				if (textView != null) {
					textView.setText(trackInfoDescription);
					textView.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new Radio30904ScrollToEndRunnable(
								Radio30904.this,
								scrollView));
					}
				}
			} else {
				if (titleView != null) {
					titleView.setVisibility(View.GONE);
				}
				if (lineView != null) {
					lineView.setVisibility(View.GONE);
				}
				if (textView != null) {
					textView.setVisibility(View.GONE);
				}
			}
			break;
		}
		case DIALOG_GETTING_TRACK_INFO_ID: {
			AudioItem audioItem = gettingTrackInfo;
			if (audioItem != null) {
				// Live streams get metadata through a URL task; other items are read from an asset
				// or a file depending on isAsset. Each task is stored in pendingTask so that
				// onDestroy can cancel it.
				boolean isLiveStream = audioItem.getTrackType().isLiveStream();
				if (isLiveStream) {
					gettingTrackInfo = audioItem;
					UrlLoadTask urlLoadTask
							= new UrlLoadTask(new MetadataCallbackTwo(this, audioItem));
					pendingTask = urlLoadTask;
					urlLoadTask.execute(new String[]{audioItem.getUri()});
				} else {
					gettingTrackInfo = audioItem;
					TrackInfoCallback6 callback = new TrackInfoCallback6(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
						pendingTask = metadataLoadTask;
						try {
							String filename = audioItem.getUri();
							// The asset path joins the playlist folder, or PLAYLIST_KEY without a
							// playlist, with the item's uri; for example folder "x" and uri
							// "a.mp3" give "x/a.mp3", and an empty folder leaves the uri alone.
							String folderName = playlist != null ? playlist.getFolder() : PLAYLIST_KEY;
							if (folderName != null && !"".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							metadataLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the pending state is cleared and
							// PlayTrackRunnable2 is posted for the item instead.
							pendingTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new PlayTrackRunnable2(
										Radio30904.this,
										audioItem));
							}
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(callback);
						pendingTask = fileLoadTask;
						fileLoadTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				// With no item to load, TrackInfoErrorRunnable7 is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable7(Radio30904.this));
				}
			}
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
		// For expandable playlists this follows the manager's last status: EXPANDED starts a new
		// expansion and SAVED reloads the saved file with the normal age limit.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus playlistStatus = Radio30904_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_SAVE_TIME_MILLISEC);
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore Listview state:
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(Radio30904.this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// onPause resets this flag to false.
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save activity state before destroying so it can be recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list state, the track-info state with its scroll offset, the title text and
        // the refresh flags under the keys that onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        // Save list state:
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);

		// Save dialog state:
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);

		ActionBarHelper.applyAccentColor(getSupportActionBar(), theme);

		playerMode = PodcastPreferences.getPlayerMode(this);

		// Binds the audio service with a START intent unless it is already bound or a bind is
		// pending, binds the cache service, and then registers each receiver that onStop cleared.
		if (!serviceBound && !binding) {
			binding = true;
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// Bind the audio cache service; its connection sets cacheServiceBound
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30904$AudioServiceReceiver(Radio30904.this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30904$SetRingtoneReceiver(Radio30904.this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30904.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30904$PlaylistManagerReceiver(Radio30904.this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, filter);
			}
		}

		// This does nothing until audioService is set, so on a first start the display is
		// refreshed only after the connection arrives.
		updateNowPlaying();

	}

    @Override
    protected void onStop() {
    	super.onStop();
    	// Saves an expandable playlist unless the manager is already saving, then unbinds both
    	// services, unregisters every receiver and drops cached views so that onStart can set them
    	// up again.
    	if (playlistExpandable
    			&& !Radio30904_PlaylistManager.isSaving(Radio30904.this)) {
    		savePlaylist();
    	}
    	if (playlistLoadTask != null) {
    		playlistLoadTask.cancel(true);
    		playlistLoadTask = null;
    	}
      	if (serviceBound) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		binding = false;
    	}
    	if (cacheServiceBound) {
    		unbindService(cacheConnection);
    		cacheServiceBound = false;
    	}
      	if (audioServiceReceiver != null) {
    		this.unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	if (setRingtoneReceiver != null) {
    		this.unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
    	if (playlistManagerReceiver != null) {
    		this.unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	// With seekBar cleared, the receivers skip it until resetProgress looks it up again.
    	trackTitleView = null;
    	seekBar = null;
    	hideRefreshProgress();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Returns the bound cache service, or null when it is not bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
