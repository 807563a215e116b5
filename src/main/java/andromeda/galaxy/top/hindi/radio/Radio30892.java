/*
 * Shows a playlist of audio streams in a list and drives playback through a bound AudioService,
 * with downloads, deletes and cache checks going to a bound AudioCacheService. The playlist is
 * built straight from four string-array resources, or, when those resources can be expanded, it is
 * loaded, expanded and saved by Radio30892_PlaylistManager through started-service intents. The
 * manager's answers come back as broadcasts to PlaylistManagerReceiver. Services are bound and
 * receivers registered in onStart and released in onStop. Shuffle and repeat modes persist in a
 * named SharedPreferences file, while list position and track-info dialog state survive through
 * activity preferences and the instance-state Bundle.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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
 * Activity that lists the radio streams and controls their playback.
 */
public class Radio30892 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	// Playlist file and resource paths.
	private static final String PLAYLIST_FILENAME = "Radio30892_playlist.json";
	/**
	 * Prefix joined to the same playlist name both in expandPlaylist and in the resource-built
	 * playlist in onCreate, so the two builds describe the same playlist path.
	 */
	private static final String PLAYLIST_BASE_PATH = "Radio30892/";
	// Preference keys.
	private static final String LIST_INDEX = "listIndex";
	/**
	 * LIST_INDEX and LIST_TOP live in the activity's own preferences from getPreferences, not in
	 * the Prefs_Name file; savePlaybackPosition writes them and updateList reads them back.
	 */
	private static final String LIST_TOP = "listTop";
	/**
	 * Shared preferences file for the shuffle and repeat modes, which are stored as enum names; a
	 * stored shuffle name that no longer matches a ShuffleMode constant makes valueOf in
	 * getPlaylistMode throw IllegalArgumentException.
	 */
	private static final String Prefs_Name = "andromeda.galaxy.top.hindi.de.AudioActivity";
	private static final String Prefs_PlaylistMode = "PLAYLIST_MODE";
	private static final String Prefs_RepeatMode = "REPEAT_MODE";
	// Instance state keys.
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Written in onSaveInstanceState and read in onCreate; GETTING_TRACK_INFO holds the parcelable
	 * AudioItem whose info was being fetched, not a flag.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	/**
	 * START_PROGRESS_IN_ACTION carries refreshInProgress, a spinner that was requested before the
	 * refresh menu item existed.
	 */
	private static final String START_PROGRESS_IN_ACTION = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	// Playlist manager broadcasts.
	private static final String ACTION_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.broadcast.ERROR";
	// Context menu groups.
	private static final int RINGTONE_MENU = 1;
	private static final int NOTIFICATION_MENU = 2;
	private static final int ALARM_MENU = 3;
	private static final int SHARE_MENU = 4;
	private static final int TRACK_INFO_MENU = 6;
	private static final int DOWNLOAD_MENU = 11;
	private static final int DOWNLOAD_ONLY_MENU = 12;
	private static final int CANCEL_DOWNLOAD_MENU = 13;
	private static final int PLAY_ITEM_MENU = 14;
	private static final int PLAY_FROM_CACHE_MENU = 15;
	private static final int PAUSE_MENU = 16;
	private static final int STOP_MENU = 17;
	private static final int REMOVE_FROM_QUEUE_MENU = 18;
	private static final int DELETE_MENU = 19;
	// Dialogs.
	private static final int DIALOG_PREFERENCES = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * -1 means no accent colour yet; onCreate replaces it with ActionBarHelper.getAccentColor, and
	 * the value then styles the action bar and picks the app title used as share fallback text.
	 */
	int listTheme = -1;
	/**
	 * Overwritten in onStart from PodcastPreferences on every start.
	 */
	private PlayerMode playerType = PlayerMode.STREAM;
	/**
	 * The playlist this activity shows; null until onCreate builds it or the manager delivers one,
	 * so every use is null-checked. It may be a different object from audioService.getPlaylist(),
	 * and the two are compared with matches.
	 */
	Playlist playlist;

	/**
	 * Single toast reused by showToast, so repeated mode toggles replace the visible text instead
	 * of queueing several toasts.
	 */
	private Toast toast = null;
	boolean serviceBound = false;	
	/**
	 * Marks a bindService call in flight, so onStart and playTrack do not bind again before
	 * serviceBound becomes true; onStop clears both flags after unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * These three flags gate both the context-menu entries and their handlers; all start false, so
	 * the ringtone, notification and alarm actions stay hidden unless something sets them.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * shareEnabled gates the per-row Share entry; shareProviderEnabled chooses between wiring a
	 * ShareActionProvider on the share menu item and removing that item in onCreateOptionsMenu.
	 */
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean listLoaded = false;
	/**
	 * Track-info dialog state: trackInfoItem is the item being looked up, and the trackInfo
	 * strings fill the dialog in onPrepareDialog; all of it round-trips through the instance state
	 * so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	boolean timeHidden;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while the
	 * dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * When non-null, downloads, deletes, cancels and cache checks call the cache service directly;
	 * otherwise downloads and deletes fall back to started-service intents and the other actions
	 * do nothing.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	/**
	 * The running metadata or stream lookup started in onPrepareDialog; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	private View trackInfoView;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * onPrepareDialog run on the UI thread after the current callback returns.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection3(this);
	/**
	 * Player service reference; null on a fresh instance and after onDestroy, so every use outside
	 * the guarded paths checks it first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection16(this);
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	PlaylistTask playlistTask;
	/**
	 * A playlist index is the list row plus listOffset, and goto_current_track subtracts it to
	 * turn an index back into a row; with listOffset 0, row 3 is index 3.
	 */
	private int listOffset;
	/**
	 * List scroll state picked up in onRestoreInstanceState and applied once in onResume, then
	 * cleared so a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * Last text put into the track title; setTrackTitle keeps it in step, and the Stopped handling
	 * compares it with the no_track string.
	 */
	String statusText;
	/**
	 * Looked up lazily in the Stopped branch of AudioServiceReceiver and dropped in onStop; other
	 * branches touch it only when already found.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Only ever cleared here, in onDestroy, where its drawables are detached.
	 */
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Repeating task started while playback is paused and stopped on Preparing, Playing, Stopped
	 * and in onDestroy.
	 */
	RepeatingTask timeUpdater = new RepeatingTask(new ControlBlinkRunnable(this));
	/**
	 * Posted one second ahead by updateNowPlaying while the service reports that it is playing.
	 */
	Runnable updateTimeRunnable = new ProgressUpdateRunnable8(this);
	/**
	 * Cancelled with interruption allowed in onStop when set.
	 */
	private Cancelable progressTask;
	/**
	 * True when the resource arrays can be expanded by the manager; it picks load-or-expand over
	 * building from resources, and decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean configurationChanging;
	/**
	 * Non-null only while the options menu holds a refresh item; showRefreshProgress falls back to
	 * the refreshInProgress flag when it is null.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu; set once the playlist turns out to be expandable
	 * and saved across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Validates the request and hands the item to SetRingtoneService, turning every failed check
	 * into a long toast. The checks run in order: external storage mounted, a playlist present, a
	 * valid index with an item, not a live stream, and for TYPE_RINGTONE a device with a phone
	 * radio. ringtoneType must be one of the three RingtoneManager types, because ringtoneTypeName
	 * throws for anything else.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Compares with the literal that Environment.MEDIA_MOUNTED holds; any other storage state
		// refuses the request.
		boolean haveStorage = "mounted".equals(Environment.getExternalStorageState());
		if (haveStorage) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// Warn if there is no phone, and this is a ringtone.
						TelephonyManager manager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having a phone, so only a device
						// reporting PHONE_TYPE_NONE is refused, and only for the ringtone type;
						// notification and alarm sounds still pass.
						boolean phone = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (!phone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the service that actually does the work.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							this.startService(intent);
						}
					}
				} else {
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} else {
				String message = getString(R.string.error_no_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist file, passing maxAge through in
	 * milliseconds; the answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED on
	 * PlaylistManagerReceiver. onCreate passes 86,400,000 ms, one day, or 0 while track info is
	 * being restored.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.LOAD", null, this, Radio30892_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * Installs the playlist in the list: the first call creates the PlaylistAdapter, and later
	 * calls swap the playlist into the existing adapter. It then scrolls to the row and pixel
	 * offset that savePlaybackPosition stored, defaulting to row 0 at offset 0. A null list makes
	 * the call a no-op.
	 */
	private void updateList(ListView list) {
		// Set up our adapter.
		if (list != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30892));
			} else {
				// The cast holds because the only adapter ever set in this class is the
				// PlaylistAdapter created above.
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Go to the last position we were at.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int selectedIndex = prefs.getInt(LIST_INDEX, 0);
				int offset = prefs.getInt(LIST_TOP, 0);
				ListView listView = this.getListView();
				// Example: a stored listIndex of 12 and listTop of -30 put row 12 at the top,
				// shifted 30 pixels up, as it was when saved.
				listView.setSelectionFromTop(selectedIndex, offset);
			}
		}
	}

	/**
	 * Applies a shuffle mode to the local playlist and separately to the service's playlist, since
	 * the two may be different objects, then persists the enum name so getPlaylistMode returns it
	 * on later launches. A null or empty message skips the toast.
	 */
	private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);
		}
		SharedPreferences prefs = getSharedPreferences(Prefs_Name, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(Prefs_PlaylistMode, shuffleMode.name());
				// commit writes synchronously before returning, so a following getPlaylistMode
				// already sees the new value.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the service receives the mode through its own
	 * setRepeatMode rather than through its playlist. Playlists delivered by the manager take
	 * their repeat mode from the previous playlist in PlaylistManagerReceiver, and resource-built
	 * ones start at OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(Prefs_Name, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(Prefs_RepeatMode, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Creates one short toast lazily and afterwards only changes its text, so rapid calls update
	 * the visible toast instead of stacking several.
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
	 * Shows exactly one of play and pause: pause only when the service is playing this activity's
	 * playlist, play otherwise, so a service playing another playlist still shows play here. The
	 * buttons are looked up once and cached in fields.
	 */
	private void updatePlayButtons(boolean isPlaying) {
		boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// Next for the pause button.
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the cache service has a file for this URI.
	boolean isCached(String uri) {
		// A null or empty uri, or no cache service reference, counts as not cached without
		// touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Makes trackNumber current, hands the playlist to the service and asks it to play that index
	 * through a started-service intent. When the service is not bound yet, the same intent is used
	 * to bind; otherwise the now-playing display refreshes at once.
	 */
	private void playTrack(int trackNumber) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackNumber);
		}
		// Looked up through the adapter at the playlist index; a null item or a missing service
		// leaves only the index change above in effect.
		AudioItem item = (AudioItem)this.getListAdapter().getItem(trackNumber);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackNumber);
			this.startService(intent);
			// Clear the cached title view so that it is looked up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	// Hands the new playlist to the service, keeping the current track if the playlists match.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// The index work runs only when the service holds a different playlist object that matches
		// the new one; a non-matching service playlist returns early and leaves the service
		// untouched. isIdenticalTo compares with the playlist field, which both callers have
		// already set to newPlaylist.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.checkState();
				if (!audioServicePlaylist.isIdenticalTo(playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = audioServicePlaylist.getCurrentIndex();
					// When the service's index no longer points at the item it plays, that item is
					// searched for in the new playlist, first with indexOfItem and then by URI.
					// Example: the service plays X at old index 4 and the new list has X at 6, so
					// 6 becomes current.
					if (currentIndex == -1 || !AudioItem.isSameTrack(audioServicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// Is our current position still valid?
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service state is copied whenever the service had a playlist, even when the
				// index work above was skipped.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached with or without a service playlist; only the early return for a non-matching
			// playlist skips the hand-over.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Writes the elapsed-time label, finding the view on first use; without that view in the
	 * layout nothing happens.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTrackTitle(String text) {
		// statusText is set before the view is touched, so the text is saved in the instance state
		// even when the view is missing.
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds the listening_to text: the title, then whichever of album, artist and year exist in
	 * parentheses joined by commas, then the URI for remote items. Example: title T, no album,
	 * artist A, year 1999 and remote URI u give "T (A, 1999) u". Without a title only the URI is
	 * used, and a null item gives an empty insert.
	 */
	private String describeItem(AudioItem item) {
		// The text.  Assume we got nothing until we figure out otherwise.
		String nowPlayingInfo = "";
		if (item != null) {
			nowPlayingInfo = item.getTitle();
			if (nowPlayingInfo != null && nowPlayingInfo.length() > 0) {
				// If we have properties, show these in parentheses.
				String album = item.getAlbum();
				String artist = item.getArtist();
				String originYear = item.getYear();
				boolean noAlbum = album == null || album.length() == 0;
				boolean noArtist = artist == null || artist.length() == 0;
				boolean noYear = originYear == null || originYear.length() == 0;
				// Parentheses appear only when at least one field exists; each branch starts from
				// the first present field, so no leading comma is produced.
				if (!noAlbum || !noArtist || !noYear) {
					nowPlayingInfo += " (";
					if (!noAlbum) {
						nowPlayingInfo += album;
						if (!noArtist) {
							nowPlayingInfo += ", " + artist;
						}
						if (!noYear) {
							nowPlayingInfo += ", " + originYear;
						}
					} else if (!noArtist) {
						nowPlayingInfo += artist;
						if (!noYear) {
							nowPlayingInfo += ", " + originYear;
						}
					} else if (!noYear) {
						nowPlayingInfo += originYear;
					}
					nowPlayingInfo += ")";
				}
				// For remote items, append the URI.
				if (item.isRemote()) {
					// Always true here because a non-empty title was found, so exactly one space
					// separates the URI.
					if (nowPlayingInfo.length() > 0) {
						nowPlayingInfo += " ";
					}
					nowPlayingInfo += item.getUri();
				}
			} else {
				// Without a title, fall back to the URI.
				nowPlayingInfo = item.getUri();
				// A null URI becomes the empty string, so the format argument never prints as the
				// text null.
				if (nowPlayingInfo == null || nowPlayingInfo.length() == 0) {
					nowPlayingInfo = "";						
				} else {
					nowPlayingInfo = item.getUri();
				}
			}
		}
		// Describe playing the current item.
		return getString(R.string.listening_to, nowPlayingInfo);
	}

	/**
	 * Asks the manager to rebuild the playlist from the four resource arrays and then save it to
	 * PLAYLIST_FILENAME, showing the refresh spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status arrives. The template carries the same path, expand mode and owner as the
	 * resource-built playlist in onCreate, with the current shuffle mode and repeat OFF. If the
	 * builder returns null, a toast appears and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.EXPAND", null, this, Radio30892_PlaylistManager.class);
		Playlist expandable = new PlaylistBuilder(this)
				.withPath(PLAYLIST_BASE_PATH + "radio_playlist_263172_271569_30892")
				.withExpandMode(ExpandMode.AUTOMATIC)
				.withShuffleMode(getPlaylistMode())
				.withRepeatMode(RepeatMode.OFF)
				.withOwner(getClass().getName())
				.build();
		if (expandable != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandable);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30892_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30892_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30892_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30892_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Resolves the shuffle mode with a fixed precedence: the saved preference, then the local
	 * playlist, then the service, then SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences(Prefs_Name, MODE_PRIVATE);
		String savedMode = (prefs != null) ? prefs.getString(Prefs_PlaylistMode, null) : null;
		ShuffleMode mode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	// Remember the list position and the playlist state.
	private void savePlaybackPosition() {
		// Stores the first visible row and its top pixel offset, the pair updateList later feeds
		// to setSelectionFromTop; with no child views, as in an empty list, the offset is 0. The
		// playerState and currentTrack keys are written only when a playlist exists.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, firstVisiblePosition);
				editor.putInt(LIST_TOP, top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the bound service holds a playlist matching this one, whether or not audio is
	 * running; updatePlayButtons combines it with isPlaying for that.
	 */
	boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With an active service it uses the service's
	 * now-playing text, skipping the no_track placeholder, plus the URI of a remote item;
	 * otherwise it describes the local current item; if both give nothing, it falls back to the
	 * app title.
	 */
	private Intent createShareIntent() {
		String statusText = "";
		if (audioService != null && audioService.isActive()) {
			String track = audioService.getNowPlayingText();
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				statusText = getString(R.string.listening_to, track);
			}
			AudioItem info = audioService.getCurrentItem();
			if (info != null) {
				if (info.isRemote()) {
					if (statusText.length() > 0) {
						statusText += " ";
					}
					statusText += info.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				statusText = describeItem(playlist.getCurrentItem());
			}
		}
		if (statusText.length() == 0) {
			statusText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, listTheme));
		}
		// Now share an intent.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
		return shareIntent;
	}

	/**
	 * With the menu item present, the indeterminate progress view goes in at once and the pending
	 * flag clears; otherwise refreshInProgress is set so onCreateOptionsMenu calls back here once
	 * the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress  = true;
		}
	}

	/**
	 * Clears both the action view and the pending flag, so a spinner requested before the menu
	 * existed is dropped too.
	 */
	void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress  = false;
	}

	/**
	 * Refreshes title, elapsed time and play/pause buttons from the service, but only while it
	 * plays this activity's playlist. The title is set only while trackTitleView has not been
	 * looked up, which playTrack and onStop force by clearing it. A position of -1 shows 0:00.
	 */
	void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			// The status.
			if (audioService.isActive()) {
				// The track title.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// Current position.
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// Keep the elapsed time updating.
					if (timeCurrentView != null) {
						// Posting through the view runs updateTimeRunnable on the UI thread 1000
						// ms later.
						timeCurrentView.postDelayed(updateTimeRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			// As we return to the UI, ensure that the correct button is active.
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to write the current playlist to PLAYLIST_FILENAME; completion arrives as
	 * PLAYLIST_SAVED, which the receiver ignores. Called from onStop for expandable playlists and
	 * after every load.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30892.PlaylistManager.action.SAVE", null, this, Radio30892_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		this.startService(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The tracker hears of the press before the default handling, which may finish the
		// activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}
	// We handle the onClick events for the buttons.
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Play, pause and stop go to the service as started-service intents and do nothing without
		// a service. Prev and next go to the service only when it plays this playlist; otherwise
		// they just move the local current index and redraw the list.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the local current index, or 0 when there is no playlist.
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				boolean playingThisPlaylist = isPlayingThisPlaylist();
				if (playingThisPlaylist) {
					this.startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				boolean playingThisPlaylist = isPlayingThisPlaylist();
				if (playingThisPlaylist) {
					this.startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between two modes only: anything other than SEQUENTIAL switches to
				// SEQUENTIAL.
				ShuffleMode newMode = getPlaylistMode();
				if (newMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					String message = "Shuffle is on.";
					setPlaylistMode(newMode, message);
				} else {
					newMode =  ShuffleMode.SEQUENTIAL;
					String message =  "Shuffle is off.";
					setPlaylistMode(newMode, message);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
				// when there is no playlist.
				RepeatMode newMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (newMode) {
				case ALL_TRACKS:
					newMode = RepeatMode.OFF;
					String message1 = getString(R.string.repeat_is_off);
					setRepeatMode(newMode, message1);
					break;
				case OFF:
					newMode = RepeatMode.ONE_TRACK;
					String message2 = getString(R.string.repeating_current_song);
					setRepeatMode(newMode, message2);
					break;
				case ONE_TRACK:
					newMode = RepeatMode.ALL_TRACKS;
					String message3 = getString(R.string.repeating_all_songs);
					setRepeatMode(newMode, message3);
					break;
				}
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Assume no action.
		boolean consumed = false;
		// What menu item did the user select?  This is the position within the list.
		int position = item.getItemId();
		// Bounds-check this just to be sure.
		if (position != -1) {
			// Add the index.
			position += listOffset;
			// Get our group, which tells us which operation to do.
			int group = item.getGroupId();
			// Every known group ends with consumed set true, even when its guard skipped the
			// action; an unknown group goes to the superclass.
			switch (group) {
			// Set as ringtone.
			case RINGTONE_MENU: {
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			// Set as notification sound.
			case NOTIFICATION_MENU: {
				if (notificationSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			// Set as alarm sound.
			case ALARM_MENU: {
				if (alarmSoundEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			// Share.
			case SHARE_MENU: {
				// The text matches describeItem with the app title as fallback; an ACTION_SEND
				// activity starts only when an item was found.
				if (shareEnabled) {
					Intent data = null;
					// The item under the context menu.
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String statusText = describeItem(selectedItem);
							if (statusText.length() == 0) {
								statusText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, listTheme));
							}
							// Now share an intent.
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
							data = shareIntent;
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (data != null) {
						this.startActivity(data);
					}
				}
				break;
			}
			// Track Info.
			case TRACK_INFO_MENU: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						// Stores the item and shows the progress dialog; onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO then starts the lookup for trackInfoItem.
						trackInfoItem = selectedItem;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			// Download.
			case DOWNLOAD_MENU: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// Only downloadable non-live items reach the cache service. The third download
					// argument and the AUTOPLAY extra are true here and false in
					// DOWNLOAD_ONLY_MENU, the only difference between the two cases.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						// If we already have a cache service reference, use this now.
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}
				break;
			}
			// Download Only.
			case DOWNLOAD_ONLY_MENU: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						// If we already have a cache service reference, use this now.
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;
			}
			// Cancel Download.
			case CANCEL_DOWNLOAD_MENU: {
				// Needs a bound cache service; without one the choice is consumed with no effect.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			// Play
			case PLAY_ITEM_MENU: {
				this.playTrack(position);
				break;
			}
			// Play from Cache
			case PLAY_FROM_CACHE_MENU: {
				// Takes the same path as PLAY_ITEM_MENU.
				this.playTrack(position);
				break;
			}
			// Pause.
			case PAUSE_MENU: {
				// Pause and stop act only on the row the service is on within this same playlist;
				// for other rows the choice is consumed without effect.
				if (audioService != null && playlist != null) {
					boolean canPlayAcrossPlaylists = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (canPlayAcrossPlaylists) {
						audioService.refresh();
						audioService.setAutoResume(false);
						this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			// Stop.
			case STOP_MENU: {
				if (audioService != null && playlist != null) {
					boolean canPlayAcrossPlaylists = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);					
					if (canPlayAcrossPlaylists) {
						audioService.refresh();
						audioService.setAutoResume(false);
						this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			}
			// Remove from queue.
			case REMOVE_FROM_QUEUE_MENU: {
				// For the current row of this playlist the service's current track is also
				// cleared; in both branches the row's URI gets the value 0 in the cache service
				// through putInt, and the list redraws when anything changed. Without a cache
				// service only the current-row case changes anything.
				if (audioService != null && playlist != null) {
					boolean cleared = false;
					boolean canPlayAcrossPlaylists = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					if (canPlayAcrossPlaylists) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.clearCurrentTrack();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(position), 0);
						}
						cleared = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(position), 0);
							cleared = true;
						}
					}
					if (cleared) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();	
						}
					}
				}
				break;
			}
			// Delete
			case DELETE_MENU: {
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// The item's URI goes to the cache service's deleteItem when bound, otherwise
					// to a DELETE intent that starts the service.
					if (selectedItem != null) {
						// If we already have a cache service reference, use this now.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
			// The item was handled.
			consumed = true;
		} else {
			// Do the default thing, in case there are any other context menu items.
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, restores dialog and refresh state from savedInstanceState, then
		// obtains the playlist. Services and receivers are left to onStart.
		super.onCreate(savedInstanceState);

		// Set the content view and the top part of the player controls.
		setContentView(R.layout.audio_list);
		// Next, the bottom part.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// The bottom controls come from a ViewStub given the radio_controls layout; an
			// inflated id of NO_ID lets the inflated root keep its own id.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Hook up the play button.
		if (playButton == null) {
			// These fields are null on a fresh instance, so the lookups always run here; all three
			// buttons route clicks to this activity's onClick.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		// Hook up the pause button.
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		// Hook up the stop button.
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// If we didn't get a theme, find out for ourselves.
		if (listTheme == -1) {
			listTheme = ActionBarHelper.getAccentColor(this);
		}
		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, listTheme);
		}
		// Get the list view (screen).
		ListView list = getListView();
		// Register for context menus on the list.
		this.registerForContextMenu(list);
		// Semi-transparent frosting behind the list.
		View gradientView = findViewById(R.id.background_frosting);
		if (gradientView != null) {
			gradientView.setBackgroundColor(0x7f333333);
		}
		// Did we have an orientation change or something?
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A non-null item means a lookup was pending when the state was saved, so that also
			// counts as restoring track info.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			// Status text.
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Refresh action state.
			refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_IN_ACTION);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		}
		// Unless the playlist manager is busy, either load the saved playlist
		// or build the playlist from the resources.
		boolean isLoading = Radio30892_PlaylistManager.isLoading(this);
		// If the manager is already loading, its result will arrive by broadcast and only the
		// refresh flags are set; otherwise an expandable playlist is requested from the manager
		// and a non-expandable one is built at once.
		if (!isLoading) {
			// See if we're able to expand still.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio30892_track_types, R.array.Radio30892_track_files);
			if (playlistExpandable) {
				// We'll need to refresh.
				needRefreshAction = true;
				// While track info is being shown, load whatever is saved.
				long maxAge = 24*60*60*1000;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// Build the playlist from the resources.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				// Built synchronously, so the list shows immediately and no manager broadcast
				// follows for it.
				playlist = builder
						.withPath(PLAYLIST_BASE_PATH + "radio_playlist_263172_271569_30892")
						.withResources(this, R.array.Radio30892_track_files,
								R.array.Radio30892_track_titles,
								R.array.Radio30892_track_descriptions,
								R.array.Radio30892_track_types)
						.withExpandMode(ExpandMode.AUTOMATIC)
						.withShuffleMode(getPlaylistMode())
						.withRepeatMode(RepeatMode.OFF)
						.withOwner(getClass().getName())
						.build();
				// Update the list to show this.
				updateList(list);
			}
		} else {
			// Were we in here before?
			if (savedInstanceState == null) {
				// On a recreation these flags come from the saved state instead; on a fresh start
				// they are recomputed while the manager finishes.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio30892_track_types, R.array.Radio30892_track_files);
				if (playlistExpandable) {
					// We'll need to refresh.
					needRefreshAction = true;
				}
			}
			if (Radio30892_PlaylistManager.isExpanding(this)) {
				// Show the progress indicator until the expansion is done.
				showRefreshProgress();
			}
		}
		// Always control using the stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Ensure we're tracked.
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}
	// Show context menus.
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Items use adapterInfo.position, the bare row, as their id because onContextItemSelected
		// adds listOffset itself; adding it here too would shift the index twice. Nothing is added
		// for an invalid index, and track info is offered only when the row has an item.
		super.onCreateContextMenu(menu, view, menuInfo);
		// The item under the context menu.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Add the index.
		int position = adapterInfo.position + listOffset;
		if (playlist != null) {
			// Only for a valid position.
			if (playlist.isValidIndex(position)) {
				// Pull out the title, if available.
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					menu.add(TRACK_INFO_MENU, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// Show actions as available.
				if (ringtoneEnabled) {
					menu.add(RINGTONE_MENU, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(NOTIFICATION_MENU, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(ALARM_MENU, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				// Share.
				if (shareEnabled) {
					menu.add(SHARE_MENU, adapterInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id; the track-info content is filled in by
		// onPrepareDialog, which runs before every show. The inflated view is kept in
		// trackInfoView so onPrepareDialog and onSaveInstanceState can reach its children.
		final Dialog dialog;
		switch (id) {
		case DIALOG_PREFERENCES:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			DialogInterface.OnClickListener okButtonListener = new OnDialogClickListener(this);
			DialogInterface.OnCancelListener cancelListener = new OnDialogCancelListener(this);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)				
			.setPositiveButton(android.R.string.ok, okButtonListener)
			.setOnCancelListener(cancelListener)			
			.create();
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog d = new ProgressDialog(this);
			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskOnDialogListener bound to this
			// activity.
			DialogInterface.OnCancelListener cancelListener = new CancelTaskOnDialogListener(this);
			d.setOnCancelListener(cancelListener);
			dialog = d;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com
	 * .actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The radio menu and the default menu are inflated into one menu. The refresh item stays
		// only while needRefreshAction is set, and a spinner requested before the menu existed is
		// shown once the item is found.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is built once here from what is playing at menu creation.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				// Set file with share history to the provider and set the share intent.
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// Now the default part.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Releases what outlives onStop: the track-info lookup is cancelled with interruption
		// allowed, the service reference is dropped, the timer stops and the background image
		// drawables are detached.
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		// Cancel any track info lookup and drop references.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		timeUpdater.stop();
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 * android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap on a row plays it; negative indexes are ignored, and the superclass still sees the
		// click.
		int listIndex = position + listOffset;
		if (listIndex >= 0) {
			this.playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			// Remember the list position before refreshing.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			this.startActivity(createShareIntent());
			handled = true;
			break;
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService current = audioService;
				// Needs a track loaded from a matching playlist; the row is the current index
				// minus listOffset. Otherwise a no_current_track toast appears and the item still
				// counts as handled.
				if (current != null && playlist.matches(current.getPlaylist()) && current.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}
		// Do default stuff as well.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item) ? true : handled;
	}
	// On pause, save the list position.
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		// Runs on every pause, so updateList can restore the position after a reload.
		savePlaybackPosition();
		configurationChanging = false;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For DIALOG_TRACK_INFO each of artist, album, year, shoutcast and description shows its
		// heading, divider and text only when its string is non-empty, and hides all three
		// otherwise. For DIALOG_GETTING_TRACK_INFO it starts the lookup that fits the item:
		// UrlLoadTask for live streams, MetadataLoadTask on an asset file descriptor for assets,
		// FileLoadTask for everything else.
		super.onPrepareDialog(id, dialog);
		// When preparing the track info dialog.
		if (id == DIALOG_TRACK_INFO) {
			// If we have the view, set it up.
			if (showingTrackInfo && trackInfoView != null) {
				// Title.
				final TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title text instead of hiding the
						// row, unlike the other fields.
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist.
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View dividerView = trackInfoView.findViewById(R.id.artist_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoArtist);
						descriptionTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				// Album.
				headingView = trackInfoView.findViewById(R.id.album_heading);
				dividerView = trackInfoView.findViewById(R.id.album_line);
				descriptionTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoAlbum);
						descriptionTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				// Year.
				headingView = trackInfoView.findViewById(R.id.year_heading);
				dividerView = trackInfoView.findViewById(R.id.year_line);
				descriptionTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoYear);
						descriptionTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				// Shoutcast.
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
				descriptionTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoShoutcast);
						descriptionTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
				// Description.
				headingView = trackInfoView.findViewById(R.id.description_heading);
				dividerView = trackInfoView.findViewById(R.id.description_line);
				descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// Scroll the dialog once it is laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted only when a description is shown,
							// since only this branch posts it.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (dividerView != null) {
						dividerView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				boolean stream = audioItem.getTrackType().isLiveStream();
				if (stream) {
					trackInfoItem = audioItem;
					final StreamInfoDialogListener listener = new StreamInfoDialogListener(this, audioItem);
					UrlLoadTask task = new UrlLoadTask(listener);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					final TrackInfoDialogListener listener = new TrackInfoDialogListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							String fileName = audioItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Assets inside the playlist folder open as folder/file; a null or
							// empty folder leaves the bare name, so folder f and file a.mp3 open
							// f/a.mp3.
							String trackName = fileName;
							if (folderName != null && !"".equals(folderName)) {
								trackName = folderName + "/" + fileName;
							}
							AssetFileDescriptor assetFile = getAssets().openFd(trackName);
							task.execute(assetFile);
						} catch (IOException e) {
							// When the asset cannot be opened, the task never runs; the lookup
							// state is cleared and ResetTrackInfoRunnable is posted to run after
							// this callback returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// Post the error.
							if (handler != null) {
								handler.post(new ResetTrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						// Kick off the streaming retrieval.
						FileLoadTask task = new FileLoadTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Post the error.
				if (handler != null) {
					// With no item to look up, ShowUnavailableErrorRunnable is posted and no task
					// starts.
					handler.post(new ShowUnavailableErrorRunnable(this));
				}
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// An expandable playlist is refreshed according to the manager's last status: EXPANDED
		// re-expands from the resources, SAVED reloads the saved file, and any other status does
		// nothing.
		super.onRestart();
		// Bring the playlist up to date, if the playlist can be expanded.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30892_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist, allowing it to be up to a day old.
				long minTimeForReload = 24*60*60*1000;
				loadPlaylist(minTimeForReload);
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// The state is only held here and applied in onResume, which the framework calls
		// afterwards.
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(LIST_STATE_KEY);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ListActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restore the list state if we have one.
		if (listState != null) {
			// Applied once, then cleared, so later resumes keep the user's current scroll.
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The framework calls this when the activity is recreated for a configuration change, so
		// the flag marks that case; nothing extra is retained.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Start with the base implementation.
		super.onSaveInstanceState(outState);
		// Get the list view state and save the position for later.
		listState = getListView().onSaveInstanceState();
		// Also kept in listState, so a following onResume of this same instance reapplies it.
		outState.putParcelable(LIST_STATE_KEY, listState);
		// Also save data for a GETTING_TRACK_INFO dialog.
		if (trackInfoItem != null) {
			// Stored only while a lookup is pending; onCreate treats its presence as a lookup to
			// restore.
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);			
		}
		// Also save our TRACK_INFO data, including the current scroll Y
		// if we're showing the dialog.
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the dialog shows; otherwise the key is absent and
		// onCreate reads its default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		// And our status info.
		outState.putBoolean(START_PROGRESS_IN_ACTION, refreshInProgress);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Binds the audio service once per start, guarded by serviceBound and bindRequested, binds
		// the cache service, registers the three receivers when not yet registered, and refreshes
		// the display. onStop releases each of these and nulls the receivers, so the next onStart
		// registers them again.
		super.onStart();
		ActivityTracker.activityStarted(this);
		// Make sure that the action bar presentation is up to date.
		ActionBarHelper.applyAccentColor(getSupportActionBar(), listTheme);
		// Fetch the playback source type.
		playerType = PodcastPreferences.getPlaybackSource(this);
		// Bind to the service if we haven't yet.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// bindService does not pass this intent to onStartCommand; the action and extra only
			// accompany the bind.
			Intent startIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			this.bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// BIND_AUTO_CREATE creates the cache service if it is not running.
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
		}
		// If we haven't created a receiver for audio service broadcasts, do so now.
		if (audioServiceReceiver == null) {
			// The five actions match the branches AudioServiceReceiver distinguishes.
			IntentFilter receiverFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			receiverFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiverFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			receiverFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			receiverFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				// Register our receiver.
				AppReceivers.register(this, audioServiceReceiver, receiverFilter);
			}
		}
		// Create the ringtone receiver, too.
		if (setRingtoneReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			receiverFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				// Register our receiver.
				AppReceivers.register(this, setRingtoneReceiver, receiverFilter);
			}
		}
		// And a playlist manager receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter(ACTION_PLAYLIST_LOADED);
			receiverFilter.addAction(ACTION_PLAYLIST_NOT_LOADED);
			receiverFilter.addAction(ACTION_PLAYLIST_SAVED);
			receiverFilter.addAction(ACTION_PLAYLIST_EXPANDED);
			receiverFilter.addAction(ACTION_ERROR);
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				// Register our receiver.
				AppReceivers.register(this, playlistManagerReceiver, receiverFilter);
			}
		}
		// Update buttons and text from the audio service, if connected.
		updateNowPlaying();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Undoes onStart: saves an expandable playlist unless the manager is already saving,
		// cancels any background task, unbinds both services, unregisters the receivers, and drops
		// cached views and the refresh spinner.
		super.onStop();
		// If we have a playlist that we can expand ourselves, save it.
		if (playlistExpandable && !Radio30892_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		// Cancel any running background task.
		if (progressTask != null) {
			progressTask.cancel(true);
			progressTask = null;
		}
		// Break our service connection.
		if (serviceBound) {
			this.unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
		}
		// Unregister our broadcast receivers.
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
		// Drop cached views.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stopSession();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	// Receiver for audio cache broadcasts.
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		// Keep a reference to the activity.
		Radio30892 activity;
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// This BroadcastReceiver is called by the AudioService when the state
	// changes.
	public static class AudioServiceReceiver extends BroadcastReceiver {
		// Keep a reference to the activity.
		final Radio30892 activity;

		/**
		 * Holds the activity strongly; the instance is registered in onStart and unregistered and
		 * nulled in onStop.
		 */
		public AudioServiceReceiver(final Radio30892 inActivity) {
			activity = inActivity;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless the service plays this activity's playlist.
			// STATE_CHANGED updates buttons, time and title and then redraws the list;
			// POSITION_CHANGED moves the seek bar and time label; NOW_PLAYING_TEXT_CHANGED sets
			// the title; ERROR shows its message as the title.
			String intentAction = intent.getAction();
			boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
			// We don't care about messages from a different playlist
			// than the one we're currently showing.
			if (playingThisPlaylist) {
				if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(intentAction)) {
					// What is our current state?
					String currentStateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
					intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
					// valueOf throws on a missing or unknown state name, so the service must send
					// a PlaybackState constant name.
					PlaybackState state = PlaybackState.valueOf(currentStateString);
					switch (state) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayButtons(true);
						if (activity.timeUpdater != null && activity.timeCurrentView != null) {
							// The repeating timer is stopped in every state except Paused, where
							// it is started.
							activity.timeUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					}
					case Playing: {
						// Show that the current state is playing.
						activity.updateNowPlaying();
						activity.updatePlayButtons(true);
						if (activity.timeUpdater != null && activity.timeCurrentView != null) {
							activity.timeUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused: {
						activity.updatePlayButtons(false);
						if (activity.timeUpdater != null) {
							activity.timeUpdater.start();
						}
						break;
					}
					case Stopped: {
						// Stopped is the only state that looks the seek bar up; the other branches
						// use it only when already found.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						if (activity.timeUpdater != null && activity.timeCurrentView != null) {
							activity.timeUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// Clears the title unless it already shows the no_track text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}
					default:
						break;
					}
					// Tell the adapter to redraw.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();	
					}
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(intentAction)) {
					if (activity.seekBar != null) {
						// The same SEEK_POSITION value, 0 when absent, drives both the seek bar
						// progress and the formatted time.
						int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
					// Update our status text.
					String nowPlayingText = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						// Once stopped, clear any text other than "no track".
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(intentAction)) {
					// Ignore this one for now.
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(intentAction)) {
					// Retrieve the error message and show it in the status area.
					String errorMessage = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	// Receives the results of the playlist manager.
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		// Keep a reference to the activity.
		final Radio30892 activity;

		/**
		 * Registered in onStart and unregistered and nulled in onStop, like the other receivers.
		 */
		public PlaylistManagerReceiver(final Radio30892 inActivity) {
			activity = inActivity;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// LOADED and EXPANDED both adopt the delivered playlist, keep the previous repeat mode
			// and the current shuffle mode, sync it into the service and redraw the list; LOADED
			// also saves it and restarts the timer when paused, EXPANDED also hides the spinner.
			// NOT_LOADED falls back to expanding from the resources.
			if (ACTION_PLAYLIST_LOADED.equals(intentAction)) {
				// Computed before the playlist field is replaced, so it tells whether the service
				// had no playlist or one matching the old list; only then is the service switched
				// to the new one below.
				boolean wasUsingMine = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				// Keep the repeat and shuffle modes.
				RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
				ShuffleMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					// Re-set the list locally.
					activity.updateList(activity.getListView());
					activity.savePlaylist();
					if (wasUsingMine) {
						// This hand-over happens even when syncServicePlaylist returned early.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateNowPlaying();
					// If we're paused...
					if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						// Start the time updater so that we keep showing a good position.
						if (activity.timeUpdater != null) {
							activity.timeUpdater.start();
						}
					}
				}
			} else if (ACTION_PLAYLIST_NOT_LOADED.equals(intentAction)) {
				// Without a saved playlist, expand it.
				activity.expandPlaylist();
			} else if (ACTION_PLAYLIST_EXPANDED.equals(intentAction)) {
				boolean wasUsingMine = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
				// Keep the repeat and shuffle modes.
				RepeatMode repeatMode = (activity.playlist != null) ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
				ShuffleMode playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = (Playlist)intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					// Re-set the list locally.
					activity.updateList(activity.getListView());
					if (wasUsingMine) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// Done.
				activity.hideRefreshProgress();
			} else if (ACTION_PLAYLIST_SAVED.equals(intentAction)) {
				// Nothing to do once saved.
			} else if (ACTION_ERROR.equals(intentAction)) {
				String errorString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
				PlaylistStatus errorStatus =  null;
				if (errorString != null) {
					// valueOf throws for a status name that is not a PlaylistStatus constant.
					errorStatus = PlaylistStatus.valueOf(errorString);
				}
				if (errorStatus != null) {
					switch (errorStatus) {
					case ERROR_EXPANDING:
						// Hide the progress indicator.
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	// Receives the results of the ringtone service.
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		// Keep a reference to the activity.
		final Radio30892 activity;

		/**
		 * Registered in onStart and unregistered and nulled in onStop, like the other receivers.
		 */
		public SetRingtoneReceiver(final Radio30892 inActivity) {
			activity = inActivity;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Both the RINGTONE_SET and ERROR branches take no action.
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
	}

	/**
	 * Returns the field as it stands, so callers get null whenever no cache service reference is
	 * held.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
