/*
 * Radio playlist screen. This list activity shows tracks built from bundled string arrays and
 * drives a bound AudioService through play, pause, stop, previous and next controls, plus per-row
 * context actions for sharing, caching, track info and system sounds. Loading, expanding and
 * saving the playlist are requested from Radio30913_PlaylistManager with startService, and its
 * broadcasts return to a receiver that replaces the playlist field and hands it to the service
 * through syncServicePlaylist. onStart binds the audio and cache services and registers three
 * receivers; onStop undoes each of these and clears cached view references. Shuffle and repeat
 * modes live in a shared preferences file, while the list position and current track go to the
 * activity's own preferences.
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

public class Radio30913 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

	/** One day in milliseconds, the maximum age of a saved playlist */
	final static private long ONE_DAY_MILLISECS = 86400000L;

	/**
	 * Registered in onStart only while null, then unregistered and nulled in onStop, so null means
	 * no registration is active.
	 */
	private Radio30913$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private Cancelable backgroundTask;
	/**
	 * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its rows and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info text, saved in onSaveInstanceState and read back in
	 * onCreate so the dialog can return to it.
	 */
	int trackInfoScrollY;
	/**
	 * Track metadata shown by dialog 2. Each value survives recreation through the TrackInfo*
	 * instance-state keys, and a null or empty value hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** The item whose track info is being fetched */
	AudioItem trackInfoItem;
	/**
	 * Background metadata fetch started in onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Whether the bundled track resources must be expanded by the playlist manager. It decides
	 * between loading a saved playlist and building one directly, and it enables the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configRetained;
	/**
	 * Used to restore the scroll position of the list
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null before the options menu exists and when needRefreshAction caused
	 * it to be removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Used to show the refresh progress as soon as the refresh menu item exists
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; it is set whenever the playlist is found
	 * expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to get playlist indices, and subtracted to go back when
	 * selecting a playlist index in the list.
	 */
	private int listOffset;
	/**
	 * Current playlist, either built in onCreate or replaced by the playlist manager receiver; it
	 * can be null until a load completes.
	 */
	Playlist playlist;
	CacheStore loaderTask;
	/**
	 * Looked up lazily and cleared in onStop; each user checks it for null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setTimeText; autoHider and the audio receiver toggle its visibility.
	 */
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last title passed to setTrackTitle. It is kept even when the view is missing and saved as
	 * StatusText.
	 */
	String statusText;
	/**
	 * Bound audio service, or null before the connection and after onDestroy; the accesses here
	 * are guarded by null checks or by isPlayingThisPlaylist.
	 */
	AudioService audioService;
	private Radio30913$AudioServiceReceiver audioReceiver;
	/**
	 * True while the cache service is bound; onStart binds only when it is false, and onStop
	 * unbinds only when it is true.
	 */
	boolean cacheBound;
	AudioCacheService cacheService;
	private Radio30913$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the colour has not been read yet; onCreate then loads it once from ActionBarHelper.
	 */
	int accentColor = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode audioSource = PlayerMode.STREAM;
	/**
	 * A single Toast reused by showToast, so repeated mode changes replace the message instead of
	 * queueing new ones.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when this and serviceBinding are both false, while playTrack checks only
	 * this flag; onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate both the context menu entries and their handlers; with these defaults,
	 * sharing is the only one of the four entries offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Controls whether the options menu keeps the share action provider.
	 */
	private boolean shareEnabled = false;
	boolean timeHidden = false;
	/**
	 * Created on the activity's thread, so runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new RadioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	/**
	 * Started when playback pauses, and stopped when it prepares, plays or stops and in onDestroy.
	 */
	RepeatingTask autoHider = new RepeatingTask(new ToggleBlinkRunnable(this));
	/**
	 * Posted on timeCurrentView one second after updateNowPlaying runs while the service is
	 * playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the listening_to message for an item. The title comes first, then any non-empty
	 * artist, album and year in one pair of brackets, then the URI for remote items; with no title
	 * the URI alone is used. For example, title Song, artist A, no album and year 1999 gives "Song
	 * (A, 1999)". A null item yields the format with an empty label.
	 */
	private String buildTrackLabel(AudioItem item) {

		String trackNameText = "";
		String trackTitle = item != null ? item.getTitle() : "";
		if (trackTitle != null && trackTitle.length() > 0) {
			trackNameText = trackTitle;
			final String trackArtist = item.getArtist(), trackAlbum = item.getAlbum(), trackYear = item.getYear();
			final boolean hasArtist = (trackArtist != null && trackArtist.length() > 0), hasAlbum = (trackAlbum != null && trackAlbum.length() > 0), hasYear = (trackYear != null && trackYear.length() > 0);
			if (hasArtist || hasAlbum || hasYear) {
				// addComma records whether the bracket is already open, so later fields get a
				// comma instead of a second opening bracket.
				boolean addComma = false;
				if (hasArtist) {
					trackNameText += " (" + trackArtist;
					addComma = true;
				}
				if (hasAlbum) {
					if (addComma)
						trackNameText += ", ";
					else
						trackNameText += " (";
					trackNameText += trackAlbum;
					addComma = true;
				}
				if (hasYear) {
					if (addComma)
						trackNameText += ", ";
					else
						trackNameText += " (";
					trackNameText += trackYear;
				}
				// The closing bracket is added once, and only when at least one field opened it.
				trackNameText += ")";
			}
			if (item.isRemote()) {
				if (trackNameText.length() > 0) {
					trackNameText += " ";
				}
				trackNameText += item.getUri();
			}
		} else {
			// Without a title the URI stands in, and no artist, album or year is added.
			final String trackFilename = item != null ? item.getUri() : "";
			if (trackFilename != null && trackFilename.length() > 0) {
				trackNameText = item.getUri();
			}
		}
		return this.getString(R.string.listening_to, trackNameText);
	}

	/**
	 * Checks storage, then the playlist, index and item. It refuses live streams, and ringtones on
	 * devices without telephony, before handing the item to setThisSound; each refusal shows its
	 * own toast.
	 */
	private void setItemAsSound(int position, int soundType) {

		// If an SD card is not mounted, don't try to open a file for writing.
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem item = null;
			if (playlist != null) {
				// An invalid index leaves item null, which falls through to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {

					// If the item is a live stream, don't try to set it as sound.
					if (item.getType().isLiveStream())
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					else {
						// A ringtone can only be set on a device with a phone.
						boolean isPhone = true;
						// A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE
						// blocks ringtones, while notification and alarm sounds go ahead
						// regardless.
						final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager != null)
							isPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (isPhone || soundType != RingtoneManager.TYPE_RINGTONE)
							setThisSound(item, soundType);
						else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		// If an SD card is not mounted, don't try to open a file for writing.
		else
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is younger than
	 * maxAgeMillis; the answer comes back to the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.LOAD", null, this,
				Radio30913_PlaylistManager.class);
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30913_playlist.json");
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter on first use and afterwards swaps the current playlist into it, then
	 * scrolls to the position that savePlaybackPosition stored. Nothing happens when listView is
	 * null.
	 */
	void refreshList(ListView listView) {

		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30913));
			else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
			final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				final int listIndex = sharedPreferences.getInt("listIndex", 0);
				final int top = sharedPreferences.getInt("listTop", 0);
				// The defaults of 0 and 0 put the first row at the top when nothing was saved.
				getListView().setSelectionFromTop(listIndex, top);
			}
		}

	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when it is the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			// With no service playlist, position matching is skipped and the new list is handed
			// over as it is.
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				// Reached only when the service's list does not match the activity's playlist
				// field. If the service's list is also not the same playlist as newPlaylist, the
				// service is left untouched.
				if (!audioServicePlaylist.matches(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Starts from the service's own index and keeps it only if that row holds the
					// item the service is actually on.
					int matchingPosition = audioServicePlaylist.getCurrentIndex();
					if (matchingPosition == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(matchingPosition), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// Otherwise the service's current item is looked up in the new list,
							// first by item and then by URI. For example, if service index 3 holds
							// a different item, indexOf returns -1 and indexOfUri returns 5, so
							// row 5 becomes current.
							matchingPosition = newPlaylist.indexOf(currentItem);
							if (matchingPosition == -1)
								matchingPosition = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							matchingPosition = -1;
					}
					// -1 or an out-of-range index leaves the new list's current index unchanged.
					if (newPlaylist.isValidIndex(matchingPosition))
						newPlaylist.setCurrentIndex(matchingPosition);
				}
				// Copies the service's playback state onto the new list before the hand-over.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.resetPlayback();
		}
	}

	/**
	 * Writes the mode to both the activity's and the service's playlist and stores its name as
	 * PLAYLIST_MODE, which getShuffleMode reads first. A null or empty toastText shows nothing.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) playlist.setShuffleMode(shuffleMode);
		final Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setShuffleMode(shuffleMode);
		}
		final SharedPreferences preferences = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Sets the mode on the service itself and on the activity's playlist and stores it as
	 * REPEAT_MODE; the toast follows the same rule as setShuffleMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {

		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		final SharedPreferences preferences = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void showToast(String toastText) {

		if (toastText != null && toastText.length() > 0) {
			// The Toast is built once with empty text and then reused, so quick successive calls
			// replace its text.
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
	 * Shows pause and hides play only when isPlaying is true and the service is on this activity's
	 * playlist; otherwise play shows and pause hides. Both buttons are looked up lazily and
	 * skipped if absent.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean active = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
			if (active) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
			if (active) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
	}

	/** Whether the audio at the given URI is already in the cache */
	static boolean isCached(Radio30913 activity, String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise it is
		// true only if the cache service's path for the URI exists on disk.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Makes trackIndex current, hands the playlist to the service, and sends the play action with
	 * TRACK_INDEX with the intro turned off.
	 */
	private void playTrack(int trackIndex) {

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = null;
		// The adapter row is read with the same index. A null item or an unbound service stops the
		// method here, after the playlist index has already changed.
		item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.resetPlayback();
			audioService.setNeedIntro(false);
			final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Clearing the cached view makes updateNowPlaying fetch the title again, because it
			// sets the title only when this reference is null.
			trackTitleView = null;
			// If not yet connected, the service is bound with the same intent; if connected, the
			// display is refreshed now.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Finds the time view on first use and does nothing if the layout lacks it.
	 */
	void setTimeText(String timeText) {

		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers pass only the three constants.
	 */
	private String getSoundTypeName(int soundType) {
		String typeName;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return typeName;
	}

	/**
	 * statusText is updated even when the view is missing, so the title still survives in saved
	 * state.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to fill a new named playlist from the bundled resource arrays,
	 * using the stored shuffle mode and repeat OFF, and to save the result to the same JSON file.
	 * The refresh spinner shows until the reply arrives. If the builder returns null, a toast is
	 * shown and the current list is redrawn instead.
	 */
	final void expandPlaylist() {
		final Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.EXPAND", null, this,
				Radio30913_PlaylistManager.class);
		// Create the playlist to be expanded by the playlist manager
		final String playlistName = "Radio30913/radio_playlist_263172_271569_30913";
		final Playlist newList = new PlaylistBuilder(this).setName(playlistName).setExpandMode(
				ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(
				this.getClass().getName()).build();
		if (newList != null) {
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newList);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30913_track_files);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30913_track_titles);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30913_track_descriptions);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30913_track_types);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
					"Radio30913_playlist.json");
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshProgress();
		} else {
			// Toast notification for unsuccessful creation.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}

	/**
	 * Resolves the shuffle mode in this order: the stored PLAYLIST_MODE name, the activity's
	 * playlist, the service, then SEQUENTIAL. A stored name that is not a ShuffleMode constant
	 * makes valueOf throw.
	 */
	final ShuffleMode getShuffleMode() {
		final SharedPreferences preferences = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		final String modeName = preferences != null ? preferences.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode shuffleMode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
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
	 * Stores the first visible row and its pixel top, which refreshList reads back, plus the
	 * player state and current track when a playlist exists. For example, if row 7 is first with
	 * 12 px scrolled off, it saves listIndex 7 and listTop -12.
	 */
	private void savePlaybackPosition() {
		// Save the position of the list.
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		final int top = (view == null) ? 0 : view.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					final int currentTrackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist exists and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Chooses the share text in this order: the service's now-playing text plus the remote URI
	 * when the service has a track, then the label of the playlist's current item, then the app
	 * title wrapped in listening_to.
	 */
	private Intent buildShareIntent() {

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String messageText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a track name.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				messageText = this.getString(R.string.listening_to, trackName);
			}
			final AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (messageText.length() > 0) {
					messageText += " ";
				}
				messageText += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem currentTrack = playlist.getCurrentItem();
			messageText = buildTrackLabel(currentTrack);
		}
		if (messageText.length() == 0) {
			messageText = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(
					this, accentColor));
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		// Clearing a pending request as well stops a later menu creation from showing the spinner.
		progressPending = false;
	}

	/**
	 * Sends the item, the playlist folder and the sound type to SetRingtoneService; the only
	 * caller has already checked playlist for null.
	 */
	private void setThisSound(AudioItem item, int soundType) {

		final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", soundType);
		startService(serviceIntent);
	}

	/**
	 * Acts only while the service is on this playlist. The title is set only when the view
	 * reference is null, and the time comes from the service position, with -1 shown as 0:00.
	 * While the service plays, the updater is scheduled for one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int seekPosition = audioService.getPosition();
				if (seekPosition != -1)
					setTimeText(TimeFormatter.format(seekPosition));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			} else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Queues the current playlist for the manager to write to the JSON file; the receiver takes no
	 * action on PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		final Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.action.SAVE", null, this,
				Radio30913_PlaylistManager.class);
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30913_playlist.json");
		serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(serviceIntent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On click handler for the image button controls.
	 */
	@Override
	public void onClick(View aView) {

		if (aView != null) {
			final int id = aView.getId();
			if (id == R.id.play) {

				// Play pushes the activity's playlist to the service and starts at its current
				// index, or at 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.resetPlayback();
					final Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}

			} else if (id == R.id.pause) {

				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}

			} else if (id == R.id.stop) {

				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}

			} else if (id == R.id.prev) {

				// Attempt to play previous track
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					// When the service is on another list, previous and next only move this
					// playlist's cursor and redraw the rows, and nothing plays.
					playlist.movePrevious();
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

			else if (id == R.id.next) {

				// Attempt to play next track
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveNext(AdvanceMode.MANUAL);
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

			} else if (id == R.id.indicator_shuffle_box) {

				// Toggles between SEQUENTIAL and SHUFFLE based on the resolved mode and shows a
				// confirmation toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {

					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}

			} else if (id == R.id.indicator_repeat_box) {

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist it
				// starts from OFF.
				final RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {

					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}

	}

	/**
	 * The item id is the adapter row set in onCreateContextMenu, and the group id picks the
	 * action; row plus listOffset gives the playlist index. Id -1 and unknown groups go to the
	 * superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean result = true;

		final int position = menuItem.getItemId();
		if (position != -1) {

			final int playlistPosition = position + listOffset;
			AudioItem item = null;
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneAllowed)
						setItemAsSound(playlistPosition, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					if (notificationAllowed)
						setItemAsSound(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					if (alarmAllowed)
						setItemAsSound(playlistPosition, RingtoneManager.TYPE_ALARM);
					break;

				case 4:
					if (shareAllowed) {

						Intent shareIntent = null;
						if (playlist != null) {
							// Shares the row's label, or the app title when the label comes out
							// empty.
							item = playlist.getItem(playlistPosition);
							if (item != null) {
								String message = buildTrackLabel(item);
								if (message.length() == 0) {
									message = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, accentColor));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							} else
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;

				case 6:

					if (playlist != null) {
						item = playlist.getItem(playlistPosition);
						if (item != null) {
							item.getType().isLiveStream();
							// Dialog 3's onPrepareDialog starts fetching metadata for
							// trackInfoItem.
							trackInfoItem = item;
							showDialog(3);
						}
					}
					break;

				case 11:

					if (playlist != null) {
						item = playlist.getItem(playlistPosition);
					}
					if (item != null) {
						// Only downloadable items that are not live streams are cached, either
						// directly through the bound cache service or with a DOWNLOAD intent when
						// it is unbound. Group 11 sets AUTOPLAY to true and group 12 sets it to
						// false.
						if (item.isDownloadable() && !item.getType().isLiveStream())
							if (cacheService != null)
								cacheService.download(item.getUri(), false, true);
							else {
								final Intent serviceIntent = new Intent(
										"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this,
										AudioCacheService.class);
								serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
								startService(serviceIntent);
							}
					}
					break;

				case 12:

					if (playlist != null) {
						item = playlist.getItem(playlistPosition);
					}
					if (item != null) {
						if (item.isDownloadable() && !item.getType().isLiveStream())
							if (cacheService != null)
								cacheService.download(item.getUri(), false, false);
							else {
								final Intent serviceIntent = new Intent(
										"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this,
										AudioCacheService.class);
								serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
								startService(serviceIntent);
							}
					}

					break;

				case 13:

					// Cancelling needs a bound cache service; without one nothing happens.
					if (playlist != null && cacheService != null) {
						item = playlist.getItem(playlistPosition);
						if (item != null) {
							cacheService.cancelDownload(item.getUri());
						}
					}
					break;

				// Groups 14 and 15 both play the row.
				case 14:
					playTrack(playlistPosition);
					break;

				case 15:
					playTrack(playlistPosition);
					break;

				case 16:

					if (audioService != null && playlist != null) {
						int trackIndex = -1;
						// Pause and stop apply only when the row is the service's current track on
						// this same playlist.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
							trackIndex = playlistPosition;
						if (trackIndex != -1) {
							audioService.resetPlayback();
							audioService.setNeedIntro(false);
							startService(new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass()));

						}
					}
					break;

				case 17:
					if (audioService != null && playlist != null) {
						int trackIndex = -1;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
							trackIndex = playlistPosition;
						if (trackIndex != -1) {
							audioService.resetPlayback();
							audioService.setNeedIntro(false);
							startService(new Intent(audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					break;

				case 18:

					boolean doRefresh = false;
					if (audioService != null && playlist != null) {
						// For the service's current track, playback is reset and its file released
						// before the cache entry for the row's key is set to 0. For other rows
						// only the cache entry is reset, and that needs the cache service. The
						// list is redrawn when either path ran.
						int trackIndex = -1;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
							trackIndex = playlistPosition;
						if (trackIndex != -1)

						// Stop current playback.
						{
							audioService.resetPlayback();
							audioService.setNeedIntro(false);
							audioService.releaseCurrentFile();
							// Purge current file.
							if (cacheService != null) {
								cacheService.putInt(playlist.getKey(playlistPosition), 0);
							}
							doRefresh = true;
						} else if (cacheService != null) {
							cacheService.putInt(playlist.getKey(playlistPosition), 0);
							doRefresh = true;
						}
						if (doRefresh) {
							final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
							if (playlistAdapter != null)
								playlistAdapter.notifyDataSetChanged();
						}
					}
					break;

				case 19:

					if (playlist != null) {
						item = playlist.getItem(playlistPosition);
						if (item != null) {
							// Deletes the cached file directly, or through a DELETE intent when
							// the cache service is unbound.
							if (cacheService != null)
								cacheService.deleteItem(item.getUri());
							else {
								final Intent serviceIntent = new Intent(
										"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this,
										AudioCacheService.class);
								serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								startService(serviceIntent);
							}
						}
					}
					break;

				default:

					result = super.onContextItemSelected(menuItem);
			}
		} else
			result = super.onContextItemSelected(menuItem);
		return result;
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		final ViewStub stubbedControlBar = (ViewStub) findViewById(R.id.music_controls);
		if (stubbedControlBar != null) {
			stubbedControlBar.setLayoutResource(R.layout.radio_controls);
			// Replace the ViewStub with the control bar.
			stubbedControlBar.setInflatedId(ViewStub.NO_ID);
			final View inflatedControlBar = stubbedControlBar.inflate();
			// Hide the stub if nothing was inflated.
			if (inflatedControlBar == null) {
				stubbedControlBar.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (accentColor == -1)
			accentColor = ActionBarHelper.getAccentColor(this);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Set the action bar background.
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, accentColor);
		}
		final ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo;
		// restoringTrackInfo is true when the recreated activity was showing or fetching track
		// info.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// When no load is running, an expandable playlist is loaded from the saved file, accepting
		// one day of age normally but 0 while track info is being restored. Otherwise the playlist
		// is built at once from the resource arrays and shown.
		if (!Radio30913_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio30913_track_types, R.array.Radio30913_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLISECS : 0L);
			} else {
				final String playlistName = "Radio30913/radio_playlist_263172_271569_30913";
				playlist = new PlaylistBuilder(this).setName(playlistName).setTrackResources(
						this, R.array.Radio30913_track_files, R.array.Radio30913_track_titles,
						R.array.Radio30913_track_descriptions, R.array.Radio30913_track_types).setExpandMode(
						ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(
						this.getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// A load is already running. A fresh start recomputes the expandable and refresh
			// flags, which recreation restored above, and an expansion in progress shows the
			// spinner.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio30913_track_types, R.array.Radio30913_track_files);
			if (Radio30913_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// setup volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	/**
	 * Each entry carries the adapter row as its item id and the action as its group id, which
	 * onContextItemSelected reads back. Nothing is added when row plus listOffset is not a valid
	 * playlist index. Track info is offered only for a non-null item, and the other entries follow
	 * the allowed flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		AudioItem item = null;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int playlistPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(playlistPosition)) {
			item = playlist.getItem(playlistPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneAllowed)
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);

			if (notificationAllowed)
				menu.add(2, info.position,
						0, R.string.audio_context_menu_notification_sound);

			if (alarmAllowed)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);

			if (shareAllowed)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);

		}
	}

	/**
	 * Dialog 0 is the about box, 2 is the track info view kept in trackInfoView, and 3 is an
	 * indeterminate progress whose cancel goes to CancelTaskDialogListener. Other ids go to the
	 * superclass.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {

			case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:

				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this).setTitle(
						R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
						android.R.string.ok, new OnClickDismissListener(this)).setOnCancelListener(
						new OnCancelDismissListener(this)).create();
				break;

			case 3:

				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				dialog.setOnCancelListener(new CancelTaskDialogListener(this));
				((ProgressDialog) dialog).setIndeterminate(true);

				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;

	}

	/**
	 * The share provider gets a fresh share intent only when shareEnabled is set. The refresh item
	 * is kept only when needRefreshAction is set, and a spinner request made before the menu
	 * existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				// Set a file to contain share history.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {

			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track info fetch, drops the service reference and stops the blinker; the album
	 * art view loses its drawables before its reference is cleared.
	 */
	@Override
	protected void onDestroy() {

		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		final Cancelable trackInfoTask = this.trackInfoTask;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		autoHider.stop();
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}

	}

	/**
	 * The tapped row plus listOffset is played when the sum is not negative.
	 */
	@Override
	protected void onListItemClick(ListView list, View listItem, int position,
			long aRowId) {

		int globalPosition = position + listOffset;
		if (globalPosition >= 0) {
			playTrack(globalPosition);
		}
		super.onListItemClick(list, listItem, position, aRowId);
	}

	/**
	 * Handled items set result. Shuffle items leave it false, so they also reach ActionBarHelper
	 * and the superclass, as unknown ids do.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int itemId = item.getItemId();
		boolean result = false;

		switch (itemId) {

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				result = true;
				break;

			case R.id.refresh:
				savePlaybackPosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items need a playlist; without one they fall through to the helpers.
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
				// Scrolls only when the two lists match and the service has a track loaded;
				// otherwise a toast says there is no current track.
				if (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					result = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
		}
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

	}

	/**
	 * Saves the list position and current track each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {

		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePlaybackPosition();
		configRetained = false;
	}

	/** Prepare an existing dialog before it is launched */

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only when showingTrackInfo is set and its view exists.
		if (id == 2) {

			if (showingTrackInfo && trackInfoView != null) {

				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {

					// An empty title shows track_has_no_title rather than a blank.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}

				// Set the artist name row visibility
				View metaSeparator = trackInfoView.findViewById(R.id.artist_heading);
				View metaView = trackInfoView.findViewById(R.id.artist_line);
				TextView textLine = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each metadata group shows its heading, line and text only for a non-empty value
				// and hides all three otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.VISIBLE);
					if (metaView != null)
						metaView.setVisibility(View.VISIBLE);
					if (textLine != null) {
						textLine.setText(trackInfoArtist);
						textLine.setVisibility(View.VISIBLE);
					}
				} else {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.GONE);
					if (metaView != null)
						metaView.setVisibility(View.GONE);
					if (textLine != null)
						textLine.setVisibility(View.GONE);
				}

				// Set the album name row visibility
				metaSeparator = trackInfoView.findViewById(R.id.album_heading);
				metaView = trackInfoView.findViewById(R.id.album_line);
				textLine = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.VISIBLE);
					if (metaView != null)
						metaView.setVisibility(View.VISIBLE);
					if (textLine != null) {
						textLine.setText(trackInfoAlbum);
						textLine.setVisibility(View.VISIBLE);
					}
				} else {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.GONE);
					if (metaView != null)
						metaView.setVisibility(View.GONE);
					if (textLine != null)
						textLine.setVisibility(View.GONE);
				}

				// Set the year text row visibility
				metaSeparator = trackInfoView.findViewById(R.id.year_heading);
				metaView = trackInfoView.findViewById(R.id.year_line);
				textLine = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.VISIBLE);
					if (metaView != null)
						metaView.setVisibility(View.VISIBLE);
					if (textLine != null) {
						textLine.setText(trackInfoYear);
						textLine.setVisibility(View.VISIBLE);
					}
				} else {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.GONE);
					if (metaView != null)
						metaView.setVisibility(View.GONE);
					if (textLine != null)
						textLine.setVisibility(View.GONE);
				}

				// Set the Shoutcast text row visibility
				metaSeparator = trackInfoView.findViewById(R.id.shoutcast_heading);
				metaView = trackInfoView.findViewById(R.id.shoutcast_line);
				textLine = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.VISIBLE);
					if (metaView != null)
						metaView.setVisibility(View.VISIBLE);
					if (textLine != null) {
						textLine.setText(trackInfoShoutcast);
						textLine.setVisibility(View.VISIBLE);
					}
				} else {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.GONE);
					if (metaView != null)
						metaView.setVisibility(View.GONE);
					if (textLine != null)
						textLine.setVisibility(View.GONE);
				}

				// Set the description text row visibility
				metaSeparator = trackInfoView.findViewById(R.id.description_heading);
				metaView = trackInfoView.findViewById(R.id.description_line);
				textLine = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.VISIBLE);
					if (metaView != null)
						metaView.setVisibility(View.VISIBLE);
					if (textLine != null) {
						textLine.setText(trackInfoDescription);
						textLine.setVisibility(View.VISIBLE);
						// The scroll restore is posted so that it runs after the dialog lays out
						// the new text.
						final ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScrollView != null)
							trackInfoScrollView.post(new ScrollToRunnable(this, trackInfoScrollView));
					}
				} else {

					if (metaSeparator != null)
						metaSeparator.setVisibility(View.GONE);
					if (metaView != null)
						metaView.setVisibility(View.GONE);
					if (textLine != null)
						textLine.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {

			// Dialog 3 starts the fetch that suits the item: a URL load for live streams, a
			// metadata load for bundled assets and a file load for anything else. With no item,
			// TrackInfoErrorRunnable is posted instead.
			final AudioItem tempItem = trackInfoItem;
			if (tempItem != null) {
				if (tempItem.getType().isLiveStream()) {

					trackInfoItem = tempItem;
					final RadioMetadataUpdater2 metadataUpdater = new RadioMetadataUpdater2(this, tempItem);
					final UrlLoadTask urlLoadTask = new UrlLoadTask(metadataUpdater);
					trackInfoTask = urlLoadTask;
					urlLoadTask.execute(tempItem.getUri());
				} else {

					trackInfoItem = tempItem;
					final TrackInfoCallback callback = new TrackInfoCallback(this, tempItem);
					if (tempItem.isAsset()) {
						trackInfoTask = new MetadataLoadTask(callback);
						try {
							String filename = tempItem.getUri();
							// Prefix the filename with the playlist folder if there is one
							final String trackFolder = playlist != null ? playlist.getFolder() : null;
							// Assets are opened under the playlist folder when one is set; for
							// example, folder music and URI a.mp3 open music/a.mp3.
							if (trackFolder != null && !"".equals(trackFolder))
								filename = trackFolder + "/" + filename;
							((MetadataLoadTask) trackInfoTask).execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and
							// PlayTrackRunnable is posted for the item instead.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new PlayTrackRunnable(this, tempItem));
						}
					} else {
						trackInfoTask = new FileLoadTask(callback);
						((FileLoadTask) trackInfoTask).execute(tempItem.getUri());
					}
				}
			} else
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, reloads according to the manager's saved status. EXPANDED
	 * triggers a fresh expansion and SAVED a load of at most one day old; other statuses leave the
	 * list as it is.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		boolean expandable = playlistExpandable;
		if (expandable) {
			ActivityTracker.restartSession();
			final PlaylistStatus status = Radio30913_PlaylistManager.getSavedStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLISECS);
			}
		}
	}

	/**
	 * We are using it to restore the scroll position of the list
	 */

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once the list exists.
		listState = savedInstanceState.getParcelable("listState");
	}

	// We are using it to restore the scroll position of the list

	@Override
	protected void onResume() {

		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use, so later resumes do not jump back to the old position.
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		// The list state is both written to the bundle and kept in listState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		// These keys are the ones that onCreate and onRestoreInstanceState read back.
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				// The scroll offset is written only while the info dialog shows; otherwise no
				// TrackInfoScrollY is saved and onCreate falls back to 0.
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is connected or already binding, and binds the cache
	 * service unless it is bound. It registers each receiver that onStop left null, then refreshes
	 * the now-playing display.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), accentColor);
		audioSource = PodcastPreferences.getPlayerMode(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			final Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			this.bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Bind the audio cache service; its connection sets cacheBound
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			// Each filter also carries CATEGORY_DEFAULT, so broadcasts sent with that category
			// still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio30913$AudioServiceReceiver(this);
			if (audioReceiver != null)
				AppReceivers.register(this, audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio30913$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				AppReceivers.register(this, ringtoneReceiver, filter);
		}
		// Register for broadcasts from the playlist manager
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30913.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio30913$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				AppReceivers.register(this, playlistReceiver, filter);
		}
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, then cancels background work
	 * and unbinds both services. It also unregisters all three receivers and drops cached views so
	 * they are looked up again on return.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		if (playlistExpandable && !Radio30913_PlaylistManager.isSaving(this))
			savePlaylist();
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (serviceConnected) {

			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		// Clears the spinner and any pending request, so the next onCreateOptionsMenu does not
		// show it.
		hideRefreshProgress();
		ActivityTracker.stopSession();

	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Returns the bound cache service, or null while it is unbound.
	 */
	public AudioCacheService getAudioCacheService() {
		return cacheService;
	}
}
