/*
 * Activity that lists the tracks of one radio playlist and controls playback through a bound
 * AudioService and downloads through a bound AudioCacheService. onCreate either builds the
 * playlist from resource arrays or asks Radio30868_PlaylistManager to load or expand it; the
 * result comes back as a broadcast, and the PlaylistManagerReceiver stores it in the playlist
 * field and hands it to the player. onStart binds both services and registers three receivers, and
 * onStop undoes all of that and saves the playlist. Player events reach the screen through
 * AudioServiceReceiver, which calls package-private methods such as setTrackTitle and
 * updatePlayPauseButtons. Shuffle and repeat modes and the list scroll position are kept in
 * SharedPreferences.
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

@SuppressWarnings("deprecation")
public class Radio30868 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	/**
	 * Media root given to PlaylistBuilder, and the asset folder used when the playlist has none
	 * while opening an asset for track info.
	 */
	private static final String MEDIA_ROOT = "Radio30868/radio_playlist_263172_271569_30868";
	/**
	 * The same file name goes into the load, expand and save requests, so the playlist saved after
	 * expanding is the one loaded next time.
	 */
	private static final String PLAYLIST_FILENAME = "Radio30868_playlist.json";
	/**
	 * 24 h x 60 min x 60 s x 1000 ms = 86,400,000; the largest playlist age accepted when loading.
	 */
	private static final long MILLISECS_PER_DAY = 86400000L;

	/**
	 * Ringtone kinds passed to SetRingtoneService; ringtoneTypeName accepts only these three
	 * values and throws for any other.
	 */
	private static final int TYPE_RINGTONE = 1;
	private static final int TYPE_NOTIFICATION = 2;
	private static final int TYPE_ALARM = 4;

	/**
	 * Current playlist shown by the list; null until onCreate builds it or a load/expand broadcast
	 * delivers one, which is why most methods check it.
	 */
	Playlist playlist;
	private PlaylistTask playlistTask;
	Cancelable backgroundTask;

	/**
	 * True when the resource arrays need expanding; it decides whether onStop saves and onRestart
	 * reloads, and it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;

	/**
	 * -1 means not yet chosen; onCreate then takes the accent color from ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * Lets onPrepareDialog post its fallback and error runnables so they run after dialog
	 * preparation has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * List view state carried from onRestoreInstanceState to onResume and applied there only once.
	 */
	private Parcelable listState;
	/**
	 * Offset between list rows and playlist indices: row p is playlist item p + listOffset, and
	 * goto_current_track subtracts it again.
	 */
	private int listOffset;
	/**
	 * Set when the activity is retained for a configuration change and cleared again in onPause.
	 */
	private boolean configChanging;

	private ImageView backgroundView;
	private TextView trackTitleView;
	/**
	 * Package-private so the receivers can reach them; looked up lazily, and seekBar is nulled in
	 * onStop so it is found again later.
	 */
	TextView currentTimeView;
	SeekBar seekBar;

	private ImageButton playButton, pauseButton, stopButton;
	private View trackInfoView;

	/**
	 * Refresh action item; null until onCreateOptionsMenu finds it, or when no refresh action is
	 * wanted, and showRefreshProgress falls back to the flag below while it is null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Pending request to show the spinner once the refresh item exists; onCreateOptionsMenu acts
	 * on it.
	 */
	private boolean refreshInProgress;
	/**
	 * These flags decide both which context-menu entries are added and whether selecting them
	 * acts, so an entry can't run while its flag is off.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action from the options menu.
	 */
	private boolean shareMenuVisible = false;
	boolean alarmCheckpoint = false;

	/**
	 * One Toast is reused, so quick mode changes replace the text instead of stacking messages.
	 */
	private Toast toast = null;

	/**
	 * Bound player service; null before connection and after onDestroy, so every use checks it
	 * first.
	 */
	AudioService audioService;
	/**
	 * Together with bindingRequested, keeps onStart and playTrack from issuing a second bind while
	 * one is pending; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;
	boolean updatingUI;
	boolean cacheBound;
	boolean timeShown;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode playbackSource = PlayerMode.STREAM;

	AudioCacheService audioCacheService;
	/**
	 * Whether the options menu keeps the refresh action; true whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so every start/stop pair registers it exactly once.
	 */
	private Radio30868$AudioServiceReceiver audioServiceReceiver;

	private Radio30868$SetRingtoneReceiver setRingtoneReceiver;

	private Radio30868$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Held for the activity's lifetime so that bindService and unbindService get the same
	 * connection instance.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * Dialog ids for showDialog; DOWNLOADING_DIALOG is the progress dialog shown while track info
	 * is fetched.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int DOWNLOADING_DIALOG = 3;
	/**
	 * Track-info dialog state; onSaveInstanceState writes these and onCreate reads them back, so
	 * the dialog and its text survive recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	/**
	 * Running metadata load; cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;

	/**
	 * Last text passed to setTrackTitle; compared with the no-track string by the receivers and
	 * restored after recreation.
	 */
	String statusText;

	/**
	 * Builds the "listening to" text: the title followed by album, artist and year in parentheses
	 * joined by ", ", then the uri when the item asks for it. Without a title, the uri alone is
	 * used.
	 */
	private String describeTrack(final AudioItem audioItem) {
		String description = "";

		if (audioItem != null) {
			description = audioItem.getTitle();
			if (description == null || description.length() == 0) {
				//
				// No title in metadata so use the uri instead
				//
				String filename = audioItem.getUri();
				// An item with neither title nor uri yields an empty description, which is still
				// wrapped by the format string below.
				if (filename == null || filename.length() == 0) {
					description = "";
				} else {
					description = audioItem.getUri();
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				boolean albumExists = album != null && album.length() > 0;
				boolean artistExists = artist != null && artist.length() > 0;
				boolean yearExists = year != null && year.length() > 0;

				// Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
				// 1999)"; with only the year, "Song (1999)".
				if (albumExists || artistExists || yearExists) {
					description = description + " (";
					if (albumExists) {
						description = description + album;
						if (artistExists) {
							description = description + ", " + artist;
						}
						if (yearExists) {
							description = description + ", " + year;
						}
					} else if (artistExists) {
						description = description + artist;
						if (yearExists) {
							description = description + ", " + year;
						}
					} else if (yearExists) {
						description = description + year;
					}
					description = description + ")";
				}

				// The uri is appended after a space, or alone when the description so far is
				// empty.
				if (audioItem.shouldShowUri()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + audioItem.getUri();
				}
			}
		}

		// The result is always passed through the listening_to format string, even for a null
		// item.
		description = getString(R.string.listening_to,
				description);
		return description;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream and, for ringtones only, that the device has a phone; each
	 * failure shows a long toast. On success SetRingtoneService does the copying, with the item,
	 * the playlist folder and the type.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		boolean isExternalStorageAvailable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isExternalStorageAvailable = true;
		}

		if (isExternalStorageAvailable) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getAudioRef().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Starts as true and stays true when no TelephonyManager is returned, so
						// only a device reporting PHONE_TYPE_NONE blocks the ringtone;
						// notification and alarm sounds still go ahead on it.
						boolean onCellular = true;

						//
						// Ringtones cannot be set on a device without a phone
						//
						TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (telMgr != null) {
							if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								onCellular = false;
							}
						}

						if (onCellular == false
								&& ringtoneType == TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							//
							// Start service to do the copying
							//
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra(
									"andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							setRingtoneIntent.putExtra(
									"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks Radio30868_PlaylistManager to load the saved playlist file, rejecting it if older than
	 * maxAgeMillis; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.LOAD",
				null, this, Radio30868_PlaylistManager.class);
		loadIntent
				.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);

		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use and afterwards swaps the playlist into the existing
	 * adapter, then restores the scroll position that saveListPosition stored. A null listView
	 * skips everything, including the scroll restore.
	 */
	void populateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio30868));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop default to 0, so with no saved position the list starts at its
			// top.
			final SharedPreferences prefs = getPreferences(0); // 0 == private mode
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Applies the mode to both the activity playlist and the service's playlist, which can be
	 * different objects, then persists it under PLAYLIST_MODE. currentShuffleMode reads that key
	 * first, so the saved choice wins over either playlist's own mode later.
	 */
	private void setShuffleMode(ShuffleMode newShuffleMode,
			String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(newShuffleMode);
		}
		Playlist playerPlaylist = null;

		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		}
		if (playerPlaylist != null) {
			playerPlaylist.setShuffleMode(newShuffleMode);
		}

		// Save in shared pref
		SharedPreferences settings = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				String playlistMode = newShuffleMode.name();
				editor.putString("PLAYLIST_MODE", playlistMode);
				// commit writes synchronously, so a later currentShuffleMode call already sees the
				// new mode.
				editor.commit();
			}
		}

		// Menu callers pass null and get no toast; the shuffle indicator passes a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Repeat mode goes to the service directly and to the activity playlist, then is stored under
	 * REPEAT_MODE in the same preferences file as the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}

		// Save in shared pref
		SharedPreferences settings = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				String repeatMode = newRepeatMode.name();
				editor.putString("REPEAT_MODE", repeatMode);
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Empty or null messages are ignored; otherwise the single toast gets the new text and is
	 * shown again.
	 */
	private void showToast(String message) {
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
	 * The pause button shows only when the caller says playing and the service is using this
	 * playlist; otherwise the play button shows. Example: the service plays another playlist, so
	 * play is visible and pause hidden whatever isPlaying says.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThis = (isPlaying && isPlayingThisPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False whenever the cache service isn't bound or the uri is empty; otherwise true only if a
	 * file exists at the cache's path for that uri.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Marks the track current, gives the service this playlist and starts it on that index,
	 * binding if needed. The item is looked up through the list adapter, so the adapter must
	 * already be set.
	 */
	private void playTrack(int newTrackIndex) {
		if (playlist != null) {
			playlist.setCurrentTrack(newTrackIndex);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(
				newTrackIndex);
		if (audioItem != null) {

			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setRestoreTrack(false);

				//
				// Start the AudioService on the selected track
				//
				final Intent bindIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				bindIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", newTrackIndex);
				startService(bindIntent);

				// updateNowPlaying fills in the title only while trackTitleView is null, so
				// clearing it forces the new track's title to be shown.
				trackTitleView = null;

				// bindingRequested stops onStart from binding a second time while this request is
				// pending.
				if (!serviceBound) {
					bindingRequested = true;
					bindService(bindIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					//
					// already bound, so just update the UI
					//
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands a new playlist to the player while keeping its place. If the player's playlist is a
	 * different object with matching tracks, the playing track's index is found in the new list,
	 * first from the old current index, then the playing item, then its uri. If the tracks don't
	 * match, the player keeps its own playlist.
	 */
	void updatePlayerPlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				Playlist.checkConsistency();

				//
				// If the new playlist is the same as the currentPlaylist
				// then the playlist state is preserved.
				//
				if (!currentPlaylist.isSameAs(playlist)) {

					// Returns without setPlaylist, so the player continues with the playlist it
					// already had.
					if (!currentPlaylist.matches(newPlaylist)) {
						//
						// the playlists cannot contain the same tracks
						//
						return;
					}

					//
					// find the currently playing audioItem
					//
					int trackIndex = -1;
					// Trusts the old current index only when the item at that index is the one
					// actually playing.
					if (currentPlaylist.getCurrentTrackIndex() != -1
							&& AudioItem.sameItem(
									currentPlaylist.getItem(currentPlaylist.getCurrentTrackIndex()),
									audioService.getPlayingItem())) {
						//
						// first try to use the current track index
						//
						trackIndex = currentPlaylist.getCurrentTrackIndex();
					} else {
						AudioItem audioItem = audioService.getPlayingItem();
						if (audioItem != null) {
							//
							// try to use the index of the currently
							// playing track
							//
							trackIndex = newPlaylist.indexOf(audioItem);
							// Falls back to matching by uri when the item itself isn't found, for
							// example when the new list holds fresh objects for the same tracks.
							if (trackIndex == -1) {
								//
								// couldn't find the
								// AudioItem so now try
								// the uri
								//
								trackIndex = newPlaylist
										.indexOfUri(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// Skipped for -1, so the new playlist keeps its own current track when nothing
					// matched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentTrack(trackIndex);
					}
				}

				// Runs even when the playlists are the same object, so the new list always carries
				// the player's current state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Maps a TYPE_ constant to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName = "";

		switch (ringtoneType) {
		case TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		case TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * statusText is recorded even when the view can't be found yet, so saved state and the
	 * receiver checks still see the latest text.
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
	 * Posted with a 1000 ms delay by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Sends the manager a playlist skeleton built from MEDIA_ROOT and the current shuffle mode,
	 * plus the ids of the four resource arrays it fills the tracks from, asking it to save to
	 * PLAYLIST_FILENAME when done. The spinner stays until PLAYLIST_EXPANDED, or an ERROR with
	 * ERROR_EXPANDING, calls hideRefreshProgress.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.EXPAND", null, this,
				Radio30868_PlaylistManager.class);
		// Repeat is always OFF here; the owner is this class's name.
		Playlist audioPlaylist = new PlaylistBuilder(this)
				.withMediaRoot(MEDIA_ROOT)
				.withExpandMode(ExpandMode.AUTOMATIC).withShuffleMode(currentShuffleMode())
				.withRepeatMode(RepeatMode.OFF).withOwner(getClass().getName()).build();
		if (audioPlaylist != null) {
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
					audioPlaylist);

			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio30868_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio30868_track_titles);
			expandIntent
					.putExtra(
							"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio30868_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30868_track_types);

			expandIntent
					.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);

			showRefreshProgress();
		} else {
			// When no skeleton could be built, the old playlist is shown again rather than leaving
			// the list empty.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			//
			// If we failed to expand the playlist, then at least
			// repopulate the list with the old playlist
			//
			populateList(getListView());
		}

	}

	/**
	 * Order of precedence: the saved PLAYLIST_MODE preference, then the activity playlist, then
	 * the service, then SEQUENTIAL. Example: no saved mode and no playlist, but a bound service in
	 * SHUFFLE, gives SHUFFLE.
	 */
	final ShuffleMode currentShuffleMode() {
		SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		String savedMode = settings != null ? settings.getString("PLAYLIST_MODE", null) : null;
		// A saved name that isn't a ShuffleMode constant makes valueOf throw
		// IllegalArgumentException.
		ShuffleMode newMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;

		if (newMode == null) {
			if (playlist != null) {
				newMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				newMode = audioService.getShuffleMode();
			} else {
				newMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return newMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset for populateList to restore with
	 * setSelectionFromTop. Example: row 12 is partly scrolled off with its top at -40 px, so
	 * listIndex 12 and listTop -40 are saved. The player state and current track index are stored
	 * as well when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child views the offset defaults to 0.
		int listTop = (v == null) ? 0 : v.getTop();

		final SharedPreferences prefs = getPreferences(0); // 0 == private mode
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False when the service or the playlist is null; otherwise true when the service's playlist
	 * has the same tracks. The controls use this to choose between commanding the service and only
	 * moving the local current track.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean match = false;

		if (audioService != null && playlist != null) {
			//
			// check if the playlist is the same as the one that the
			// player is currently using
			//
			match = playlist.matches(audioService.getPlaylist());
		}
		return match;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. Priority: the prepared service's now-playing text
	 * plus the uri if the item asks for it; else the playlist's current item through
	 * describeTrack; else the app title.
	 */
	private Intent buildShareIntent() {
		String shareText = "";

		//
		// First try to use the now playing text
		//
		if (audioService != null && audioService.isPrepared()) {

			// The no-track placeholder is not shared as if it were a title.
			String playingText = audioService.getNowPlayingText();
			if (playingText != null && playingText.length() > 0
					&& !playingText.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, playingText);
			}

			AudioItem audioItem = audioService.getPlayingItem();
			if (audioItem != null && audioItem.shouldShowUri()) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + audioItem.getUri();
			}
		} else if (playlist != null) {
			int trackIndex = playlist.getCurrentTrackIndex();
			if (trackIndex != -1) {
				//
				// Construct text from the title and metadata or the uri.
				//
				AudioItem audioItem = playlist.getCurrentItem();
				shareText = describeTrack(audioItem);
			}
		}

		// Fallback when nothing above produced text.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Sets the bar to 0 and the time text to 0:00, looking the bar up first if needed.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Does nothing unless the service is playing this playlist. Once prepared it shows the
	 * position, or 0:00 when the service reports -1, and schedules the progress updater after 1 s
	 * when playing; the title is only set when trackTitleView is null, as after onStop or
	 * playTrack.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isPrepared()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setCurrentTime(TimeFormatter.format(seekPosition));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sends the current playlist to the manager to write to PLAYLIST_FILENAME.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.action.SAVE",
				null, this, Radio30868_PlaylistManager.class);
		savePlaylistIntent
				.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		savePlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Starts the repeating blink task; called while the player is paused.
	 */
	void startProgressIndicator() {
		if (playerControls != null) {
			playerControls.start();
		}
	}

	/**
	 * RepeatingTask running VisibilityBlinkRunnable for this activity.
	 */
	RepeatingTask playerControls = new RepeatingTask(new VisibilityBlinkRunnable(this));

	/**
	 * Does nothing until currentTimeView has been looked up; otherwise it stops the blinking and
	 * leaves the time visible.
	 */
	void stopProgressShowTime() {
		if (playerControls != null && currentTimeView != null) {
			playerControls.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles the back press.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Buttons map to service intents. Play first hands the service this playlist and starts at the
	 * playlist's current index. Prev/next command the service only when it plays this playlist;
	 * otherwise they just move the local current track and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Stays 0 without a playlist; with one, the playlist's current index is sent
					// as is.
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentTrackIndex();
					}
					playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							trackIndex);
					// Same PLAYER_TYPE value that onStart uses for its bind intent.
					playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
							3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					//
					// This controller is controlling the audioService
					//
					Intent backIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(backIntent);
				} else if (playlist != null) {
					//
					// This controller is controlling the playlist so we need
					// to set the new current track.
					//
					playlist.moveToPrevious();

					//
					// need to update the UI
					//
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					// Redrawing shows the moved current track without starting playback.
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					//
					// This controller is controlling the audioService
					//
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					//
					// This controller is controlling the playlist so we need
					// to set the new current track.
					//
					playlist.moveToNext(AdvanceMode.MANUAL);

					//
					// need to update the UI
					//
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL turns shuffle on and any other mode turns it off.
				if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF -> ONE_TRACK -> ALL_TRACKS -> OFF; without a playlist the current
				// mode counts as OFF, so the first tap asks for ONE_TRACK.
				RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list row, since onCreateContextMenu passes info.position, and the
	 * group id picks the action. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		boolean itemSelected;
		if (index != -1) {

			// Converts the list row back to a playlist index.
			index += listOffset;

			switch (item.getGroupId()) {
			case 1:
				// Set ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set notification
				if (notificationEnabled) {
					setAsRingtone(index, TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set alarm
				if (alarmEnabled) {
					setAsRingtone(index, TYPE_ALARM);
				}
				break;

			case 4:
				// Share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = describeTrack(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getAudioRef().isLiveStream();
						trackInfoItem = audioItem;
						// onPrepareDialog starts loading metadata for trackInfoItem when this
						// dialog is shown.
						showDialog(DOWNLOADING_DIALOG);
					}
				}
				break;

			case 11:
				//
				// Download and play
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getAudioRef().isLiveStream()) {
						// With the cache bound, download directly, with autoplay for this case;
						// the break leaves the switch and itemSelected becomes true. Unbound, the
						// same request goes to AudioCacheService as a DOWNLOAD intent.
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(),
									false, true);
							break;
						}
						final Intent cacheIntent = new Intent(
								"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
								null, this,
								AudioCacheService.class);
						cacheIntent.putExtra(
								"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
								audioItem.getUri());
						cacheIntent.putExtra(
								"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
						startService(cacheIntent);
					}
				}
				break;

			case 12:
				//
				// Download
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getAudioRef().isLiveStream()) {
						// Same as group 11 but without autoplay.
						if (audioCacheService != null) {
							audioCacheService.download(
									audioItem.getUri(),
									false, false);
							break;
						}
						final Intent cacheIntent = new Intent(
								"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
								null, this,
								AudioCacheService.class);
						cacheIntent.putExtra(
								"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
								audioItem.getUri());
						cacheIntent.putExtra(
								"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
				break;

			case 13:
				//
				// Cancel download
				//
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem
								.getUri());
					}
				}
				break;

			// Groups 14 and 15 both just play the item through playTrack.
			case 14:
				//
				// Play file from SD card
				//
				playTrack(index);
				break;

			case 15:
				//
				// Play stream
				//
				playTrack(index);
				break;

			// Pause and stop (17) only act when the service is playing this playlist and the item
			// is its current track.
			case 16:
				//
				// Pause the playing track
				//
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentTrack(index)) {
					audioService.refreshPlaylist();
					audioService.setRestoreTrack(false);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;

			case 17:
				//
				// Stop the playing track
				//
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentTrack(index)) {
					audioService.refreshPlaylist();
					audioService.setRestoreTrack(false);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;

			case 18:
				//
				// Clear saved state
				//
				if (audioService != null && playlist != null) {
					// Resets the stored cache value for the item to 0, and also clears the
					// service's saved state when the item is the service's current track; the list
					// redraws only if something changed.
					boolean needUpdate;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentTrack(index)) {
						audioService.refreshPlaylist();
						audioService.setRestoreTrack(false);
						audioService.clearSavedState();
						if (audioCacheService != null) {
							audioCacheService.putInt(
									playlist.getItemKey(index), 0);
						}
						needUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(
								playlist.getItemKey(index), 0);
						needUpdate = true;
					} else {
						needUpdate = false;
					}
					if (needUpdate) {
						final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				//
				// Delete from cache
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Same direct-or-intent choice as the download cases, using the DELETE
						// action.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
							break;
						}
						final Intent deleteIntent = new Intent(
								"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
								null, this,
								AudioCacheService.class);
						deleteIntent.putExtra(
								"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
								audioItem.getUri());
						startService(deleteIntent);
					}
				}
				break;

			default:
				// Unknown groups go to the superclass, skipping itemSelected.
				return super.onContextItemSelected(item);
			}
			itemSelected = true;
		} else {
			itemSelected = super.onContextItemSelected(item);
		}
		return itemSelected;
	}

	/**
	 * Sets up views and the action bar, restores saved state, then gets a playlist: if the manager
	 * is idle, an expandable playlist is loaded from file and a plain one is built from the
	 * resource arrays; if the manager is busy, its pending broadcast will deliver the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		//
		// Tell the ViewStub what layout to inflate.
		//
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// Inflates the control layout into the stub; with NO_ID the inflated view keeps its
			// own id.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View view = controlsStub.inflate();
			if (view == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The accent color is chosen once; a later call on the same instance keeps it.
		if (themeId == -1) {
			themeId = ActionBarHelper.getAccentColor(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeId);
		}

		ListView listView = getListView();
		// Long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Use a translucent gray
			frosting.setBackgroundColor(2134061875);
		}

		boolean restoredTrackInfo = false;

		// Restores track-info dialog text, the title and the refresh flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = (savedInstanceState
					.getBoolean("ShowingTrackInfo"));
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoredTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Starts a new request only when the manager isn't already working, so a recreation during
		// a load doesn't send a duplicate.
		if (!Radio30868_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Radio30868_track_types,
					R.array.Radio30868_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				//
				// Load playlist in a background thread
				//
				long maxAgeMillis = 0;
				// Example: a normal start gives 86,400,000 ms; while the track info dialog is
				// being restored the limit is 0.
				if (!showingTrackInfo && !restoredTrackInfo) {
					//
					// The maximum allowed age of a
					// playlist is 1 day.
					//
					maxAgeMillis = MILLISECS_PER_DAY;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				//
				// Create the playlist from the compiled list of resources.
				//
				playlist = new PlaylistBuilder(this)
						.withMediaRoot(MEDIA_ROOT)
						.withTracks(this, R.array.Radio30868_track_files,
								R.array.Radio30868_track_titles,
								R.array.Radio30868_track_descriptions,
								R.array.Radio30868_track_types)
						.withExpandMode(ExpandMode.AUTOMATIC)
						.withShuffleMode(currentShuffleMode()).withRepeatMode(RepeatMode.OFF)
						.withOwner(getClass().getName()).build();
				// Only the non-expandable path fills the list here; the expandable one waits for
				// the loaded broadcast.
				populateList(listView);
			}
		} else {
			// On a fresh start expandability is worked out here; after recreation it comes from
			// the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio30868_track_types,
						R.array.Radio30868_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion already in progress.
			if (Radio30868_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		EulaChecker.checkEula(this);
	}

	/**
	 * Shows the track title as header plus entries for enabled features. Entries store
	 * info.position, not the playlist index, because onContextItemSelected adds listOffset itself.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows outside the playlist get no header or entries.
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info is offered only when the item exists.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates the about, track-info and progress dialogs; trackInfoView is kept so onPrepareDialog
	 * can fill it and onSaveInstanceState can read its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickForRadio(this))
					.setOnCancelListener(new DialogCancelForRadio(this))
					.create();
			break;
		case DOWNLOADING_DIALOG:
			// Indeterminate progress shown while track metadata loads; cancelling it goes to
			// TaskCancelForRadio.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TaskCancelForRadio(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Builds the share action (or removes it), appends the default menu, and keeps or removes the
	 * refresh action depending on needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// find the ShareActionProvider in the menu and update its Intent
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu
					.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				// The share item's provider is expected to be a ShareActionProvider; it gets the
				// current share intent.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is attached now that refreshMenuItem is
			// set.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any pending metadata load and drops references to the service, the item and the
	 * background image so they aren't kept after destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Stops the blink task so it doesn't keep running after destruction.
		playerControls.stop();

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int groupPos,
			long id) {
		// Converts the tapped row into a playlist index; negative indexes are ignored.
		int index = listOffset + groupPos;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, view, groupPos, id);
	}

	/**
	 * Handles the options menu. Cases that leave result false, including both shuffle items, are
	 * also offered to ActionBarHelper and then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				//
				// Stop playing and wipe out saved player states
				//
				final Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			result = true;
			break;

		case R.id.refresh:
			// The position is saved first so populateList can restore it when the expanded
			// playlist arrives.
			saveListPosition();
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

		// The repeat items only count as handled when a playlist exists.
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
				AudioService service = audioService;
				// Selects the row of the service's current track, converting the playlist index
				// back to a row by subtracting listOffset; it returns early so the toast below is
				// skipped.
				if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;

		default:
			break;
		}

		return result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * The tracker is paused before the superclass runs; the list position is saved on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();

		saveListPosition();
		configChanging = false;
	}

	/**
	 * For the track-info dialog, fills the title (or a no-title string) and shows the artist,
	 * album, year, shoutcast and description sections only when their text is non-empty. For the
	 * progress dialog, starts loading metadata for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView
									.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);

					// Empty or missing text hides the heading, rule line and value together, so no
					// empty section remains; the same pattern repeats for the fields below.
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}

					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null
							|| trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}

					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription == null
							|| trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll offset is applied after the dialog
								// has laid out its text.
								scrollView
										.post(new ScrollRunnable2(this, scrollView));
							}
						}
					}
				}
			}
		} else if (id == DOWNLOADING_DIALOG) {
			// Chooses the loader by item kind: live streams go to UrlLoadTask with a metadata
			// callback, assets to MetadataLoadTask on an opened file descriptor, and anything else
			// to FileLoadTask on the uri.
			if (trackInfoItem != null) {
				AudioItem currentItem = trackInfoItem;
				if (currentItem.getAudioRef().isLiveStream()) {
					trackInfoItem = currentItem;
					UrlLoadTask urlLoadTask = new UrlLoadTask(new MetadataResponseCallback(this, currentItem));
					trackInfoTask = urlLoadTask;
					urlLoadTask.execute(currentItem.getUri());
				} else {
					trackInfoItem = currentItem;
					TrackInfoLoadedForRadio metadataCallback = new TrackInfoLoadedForRadio(
							this, currentItem);

					if (currentItem.isAsset()) {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(metadataCallback);
						trackInfoTask = metadataLoadTask;
						try {
							String trackUri = currentItem.getUri();
							// Example: folder "radio" and uri "a.mp3" open the asset
							// "radio/a.mp3"; a null or empty folder leaves the uri unchanged.
							String mediaFolder = playlist != null ? playlist.getFolder() : MEDIA_ROOT;
							if (mediaFolder != null
									&& !"".equals(mediaFolder)) {
								trackUri = mediaFolder + "/" + trackUri;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(
									trackUri);
							metadataLoadTask.execute(assetFd);
						} catch (IOException e) {
							// If the asset can't be opened, the task and item are cleared and a
							// fallback runnable is posted for the same item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackForRadio(this,
										currentItem));
							}
						}
					} else {
						FileLoadTask fileLoadTask = new FileLoadTask(metadataCallback);
						trackInfoTask = fileLoadTask;
						fileLoadTask.execute(currentItem.getUri());
					}
				}
			} else {
				// Without an item to load, an error toast is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, reacts to the manager's last status: EXPANDED expands again,
	 * SAVED reloads with the one-day limit, and other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30868_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				//
				// Load playlist in a background thread
				//
				loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, when the list view exists with its items.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume doesn't jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the coming recreation as a configuration change; onPause clears the mark.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the list state, the track-info dialog fields, the title and the refresh flags under
	 * the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is stored only while the dialog is showing.
		if (showingTrackInfo) {
			// Save the scroll position
			if (trackInfoView != null) {
				View scrollView = trackInfoView
						.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY",
							trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);

		// Saved so the spinner can be requested again after recreation.
		outState.putBoolean("StartProgressWhenActionReady",
				refreshInProgress);

		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services, registers the three receivers, and refreshes the
	 * now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);

		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getPlaybackSource(this);
		// bindingRequested stays set until onStop unbinds, so repeated starts don't bind twice.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			//
			// Bind to the AudioService
			//
			Intent bindIntent = new Intent(
					"andromeda.galaxy.top.hindi.de.audio.action.START",
					null, this, AudioService.class);
			bindIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
					3);
			// The bind intent carries the START action and the same PLAYER_TYPE value as the play
			// button.
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Bind the audio cache service; its connection sets cacheBound
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// The filter lists every AudioService broadcast the receiver handles; TRACK_CHANGED is
		// received but acted on by no branch.
		if (audioServiceReceiver == null) {
			//
			// The AudioService sends a broadcast when its state,
			// position, text or track changes
			//
			IntentFilter audioServiceFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30868$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, audioServiceFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			//
			// The SetRingtoneService sends a broadcast when it has finished
			// setting the ringtone
			//
			IntentFilter setRingtoneFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30868$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30868.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30868$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver,
						playlistManagerFilter);
			}
		}

		// Only has an effect if the service is already connected; otherwise audioService is null
		// here.
		updateNowPlaying();
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, cancels the playlist
	 * task, unbinds both services and unregisters the receivers, each guarded by its flag or null
	 * check so a stop without a matching start is harmless.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio30868_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cleared so the views are looked up again, and so updateNowPlaying refills the title
		// after the next start.
		trackTitleView = null;
		seekBar = null;

		// Also clears refreshInProgress, so a later menu creation doesn't bring the spinner back.
		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Removes the spinner view from the refresh item, if any, and cancels a pending spinner
	 * request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Shows the spinner right away if the refresh item exists; otherwise records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			//
			// The refresh action is not ready yet, so start the
			// progress when the options menu is created
			//
			refreshInProgress = true;
		}
	}

	/**
	 * Returns the bound cache service, or null while it isn't bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
