/*
 * List activity that shows a radio playlist and lets the user play, pause, stop and step through
 * its tracks. A per-track context menu offers sharing, ringtone and alarm use, and cache actions.
 * Playback is delegated to a bound AudioService and caching to a bound AudioCacheService. Both are
 * bound in onStart and unbound in onStop, over the same span in which three broadcast receivers
 * are registered and read this activity's package-visible fields. The playlist is either built
 * straight from resource arrays or, when expandable, loaded and expanded by the playlist manager
 * service, whose broadcasts replace the playlist field and pass it to the player via syncPlaylist.
 * List scroll, track-info dialog contents, status text and refresh progress are kept in
 * preferences and the instance-state bundle, so they survive recreation.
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

/**
 * Implements View.OnClickListener so the play, pause and stop buttons wired in onCreate reach
 * onClick. CacheOwner is met by getAudioCacheService.
 */
public class Radio30876 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

	/**
	 * Context menu group IDs. onCreateContextMenu passes one of them as the group and the list row
	 * position as the item ID, and onContextItemSelected switches on the group.
	 */
	private static final int MENU_ID_SET_RINGTONE = 1;
	private static final int MENU_ID_SET_NOTIFICATION = 2;
	private static final int MENU_ID_SET_ALARM = 3;
	private static final int MENU_ID_SHARE_TRACK = 4;
	private static final int MENU_ID_TRACK_INFO = 6;
	private static final int MENU_ID_DOWNLOAD_AND_PLAY_TRACK = 11;
	private static final int MENU_ID_DOWNLOAD_TRACK = 12;
	private static final int MENU_ID_STOP_CACHING_TRACK = 13;
	private static final int MENU_ID_PLAY_TRACK = 14;
	private static final int MENU_ID_STREAM_TRACK = 15;
	private static final int MENU_ID_PAUSE = 16;
	private static final int MENU_ID_STOP = 17;
	private static final int MENU_ID_RESET_CACHE = 18;
	private static final int MENU_ID_DELETE_TRACK = 19;

	/**
	 * IDs for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Name of the preferences file holding the shuffle and repeat modes. It is separate from
	 * getPreferences, which holds list position and player state.
	 */
	private static final String ACTIVITY_PREFERENCES_KEY = "andromeda.galaxy.top.hindi.de.AudioActivity";
	private static final String PLAYLIST_MODE_PREFERENCE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREFERENCE_KEY = "REPEAT_MODE";

	/**
	 * File name that the playlist manager uses for load, save and expand requests.
	 */
	private static final String PLAYLIST_FILENAME = "Radio30876_playlist.json";
	/**
	 * Playlist ID, used both when the playlist is built directly and when it is sent out for
	 * expansion.
	 */
	private static final String PLAYLIST_ID = "Radio30876/radio_playlist_263172_271569_30876";
	
	private View trackInfoView;
	/**
	 * Set when track info is requested and saved as "GettingTrackInfo". If it is non-null on
	 * restore, the playlist is loaded without a max age.
	 */
	AudioItem trackInfoItem; //item to get track info for
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private TextView trackTitleView;
	/**
	 * Package-visible so the receivers can update them. Both are looked up lazily and may be null;
	 * onStop clears seekBar.
	 */
	TextView elapsedTimeView;
	SeekBar seekBar;

	/**
	 * -1 until the theme has been looked up.
	 */
	int themeId = -1;

	private ImageView artView;

	/**
	 * Offset of the list view positions within the playlist.
	 */
	private int listOffset;

	/**
	 * Whether to enable the Ringtone context menu item.
	 */
	private boolean ringtoneAllowed = false;
	/**
	 * Whether to enable the Notification context menu item.
	 */
	private boolean notificationAllowed = false;
	/**
	 * Whether to enable the Alarm context menu item.
	 */
	private boolean alarmAllowed = false;
	/**
	 * Whether to enable the Share Song context menu item.
	 */
	private boolean shareAllowed = true;

	/**
	 * Whether to show Share action provider in options menu.
	 */
	private boolean shareProviderShown = false;

	/**
	 * Whether the playlist can be expanded by the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * Whether or not this activity is being paused for a Configuration change and that change will retain the activity.
	 */
	private boolean pausedForRetain;
	
	boolean serviceBound;
	
	/**
	 * Player service reference. It is null until the connection delivers it and is cleared in
	 * onDestroy, so every use checks for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	/**
	 * Used to keep track of whether to start indeterminate progress when a
	 * refresh menu item becomes available.
	 */
	private boolean progressWhenReady;

	/**
	 * Used to keep track of whether a refresh action is needed in the
	 * options menu.
	 */
	private boolean needRefreshAction;

	/**
	 * Replaced wholesale by PlaylistManagerReceiver when a load or expansion arrives. It is null
	 * until built or loaded.
	 */
	Playlist playlist;
	private PlayerMode playbackMode = PlayerMode.STREAM;

	/**
	 * Track info of the selected item.
	 */
	String trackInfoTitle;
	/**
	 * Filled by the track-info loaders and kept across recreation through the bundle. An empty or
	 * null value hides its row in the track-info dialog.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * When true, onPrepareDialog fills the track-info dialog and onSaveInstanceState records its
	 * scroll offset.
	 */
	boolean showingTrackInfo;
	// Whether the elapsed time is hidden by the last blink.
	boolean isHidden;
	/**
	 * Scroll offset of the track-info text. It is restored from the bundle and re-captured only
	 * while the dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private Toast toast = null;
	
	private ServiceConnection cacheConnection;

	/**
	 * Posts dialog follow-up tasks to the main thread so they run after onPrepareDialog has
	 * returned.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection playerConnection;
	
	/**
	 * Together with serviceBindRequested, prevents a second bind of the player. onStart binds only
	 * when both are false, and onStop resets both only after an actual connection.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;

	boolean reserved = false;

	/**
	 * Blink task for the paused state. The receivers start and stop it, and onDestroy stops it.
	 */
	RepeatingTask progressIndicator;
	/**
	 * Posted on the elapsed view one second later by updateProgress while the service is playing.
	 */
	Runnable elapsedUpdater;

	CacheStore refreshTask;

	private Radio30876$AudioServiceReceiver audioServiceReceiver;
	private Radio30876$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio30876$SetRingtoneReceiver setRingtoneReceiver;

	private CacheRefreshTask6 playlistTask;

	/**
	 * Task for loading info about a single track.
	 */
	Cancelable loadTask;

	/**
	 * Last text passed to setTrackTitle. It is saved in the bundle, and the receivers compare it
	 * with the no_track string.
	 */
	String statusText;

	/**
	 * The connections and tasks are created once per instance, each holding this activity, and are
	 * reused across every bind and unbind.
	 */
	public Radio30876() {
		super();
		playerConnection = new Radio30876PlayerConnection(this);

		cacheConnection = new RadioCacheConnection(this);

		progressIndicator = new RepeatingTask(new PlayIndicatorBlinkTask(this));

		elapsedUpdater = new ProgressUpdater5(this);
	}

	/**
	 * Gets a text description of an AudioItem.
	 * 
	 * @param item the item to describe
	 * @return text description
	 */
	private String describeItem(AudioItem item) {
		// A null item yields an empty title, which is still wrapped in the listening_to format.
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// Extras go in parentheses in album, artist, year order, skipping empty ones.
				// Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)".
				// A link-shared item then gets a space and its URI appended.
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				if (item.isLinkShared()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				// Without a title the URI is used, and an empty or null URI becomes "".
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * Sets a particular item as a ringtone, notification sound, or alarm sound.
	 * 
	 * @param itemPosition position of the item within the playlist
	 * @param ringtoneType the kind of ringtone to set the item as
	 */
	private void setAsRingtone(int itemPosition, int ringtoneType) {
		// The ringtone service needs mounted external storage, so nothing is started without it.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();

		} else if (playlist != null){
			AudioItem itemToSetAsRingtone = null;
			// An out-of-range position leaves the item null, which is reported by the toast below.
			if (playlist.isValidIndex(itemPosition)) {
				itemToSetAsRingtone = playlist.getItem(itemPosition);
			}
			
			if (itemToSetAsRingtone != null) {
				if (itemToSetAsRingtone.getType().isStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				} else {
					TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					// A null TelephonyManager counts as cellular. Only a device reporting
					// PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE; notification and
					// alarm sounds still go through.
					boolean cellular = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
					//a device without telephony cannot use a ringtone
					if (!cellular && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The outcome comes back as a RINGTONE_SET or ERROR broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", itemToSetAsRingtone); //The existing audio item
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //The audio items folder
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType); //The ringtone type to set the sound as
						startService(intent);						
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager service to load the saved playlist.
	 * 
	 * @param maxCacheAge the maximum age of the playlist to load, set to 0 for no max age
	*/
	private void loadPlaylist(long maxCacheAge) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
		// PlaylistManagerReceiver. Callers pass 0 or 86400000 ms (one day).
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.LOAD", null, this, Radio30876_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
		startService(intent);
	}

	/**
	 * Update the adapter to reflect current status of the ListView.
	 * 
	 * @param listView the listview corresponding to the adapter
	 */
    void updateListAdapter(ListView listView) {
    	// A null list view makes the call do nothing.
    	if (listView != null) {
    		//set the adapter
    		if (getListAdapter() == null) {
    			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30876);
    			setListAdapter(adapter);
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null) {
					adapter.setPlaylist(playlist);
    			}
    		}
    		
    		//scroll to saved position
    		SharedPreferences stateSettings = getPreferences(MODE_PRIVATE);
			if (stateSettings != null) {
				int index = stateSettings.getInt("listIndex", 0);
				int top = stateSettings.getInt("listTop", 0);
    			getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * The activity's playlist and the service's playlist may be different objects, so both get the
	 * mode. The name is then stored so getShuffleMode finds it first. A null or empty message
	 * shows no toast.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMsg) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setShuffleMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(PLAYLIST_MODE_PREFERENCE_KEY, mode.name());
				prefsEdit.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	/**
	 * Applied to the service and the local playlist, then stored by name under its preference key.
	 * A null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences(ACTIVITY_PREFERENCES_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(REPEAT_MODE_PREFERENCE_KEY, mode.name());
				prefsEdit.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}
	
	/**
	 * Empty or null text is ignored. The shared toast is created once with empty text and then
	 * re-used via setText.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

    
	/**
	 * Play and pause are shown exclusively. Pause shows only when the caller passes true and this
	 * activity's playlist is the one the service holds; otherwise play shows.
	 */
	void updatePlayPauseButtons(boolean fromServiceBroadcast) {
		boolean playlistPlaying = fromServiceBroadcast && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playlistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playlistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the file for an audio uri is in the audio cache.
	 * 
	 * @param uri uri of the audio file
	 * @return true if the cached file exists
	 */
	boolean isCached(String uri) {
		// Resolves the cache service's path for the URI and checks that the file exists. It is
		// false without a bound cache service or with an empty URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Plays or stream the currently selected track.
	 * 
	 * @param position position of track in playlist
	 */
	private void playTrack(int position) {
		// The index is set before the playlist goes to the service, so the committed playlist
		// already points at the chosen track. The position is also sent as TRACK_INDEX.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setKeepPosition(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Dropping the cached view makes updateProgress look it up again and reload the
			// now-playing title.
			trackTitleView = null;
			
			// If the player is not connected yet, binding with the same intent brings the
			// connection. Otherwise progress is refreshed at once.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the
	 * service's current track and playback state.
	 * 
	 * @param newPlaylist the loaded playlist
	 */
	void syncPlaylist(Playlist newPlaylist) {
		// Gives a new playlist to the service while keeping the service on its current track. If
		// the service playlist is not sameAs the activity's playlist and does not match the new
		// one, the method returns without handing anything over. Otherwise the service's index is
		// kept if it still points at the current item; if not, the item is searched in the new
		// list by object, then by URI. Example: service index 2 but current item X, found at 4 in
		// the new list, so index 4 is set. The service's playback state is copied over as well.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkInitialized();
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					boolean compatible = index != -1 && AudioItem.sameItem(servicePlaylist.getItem(index), audioService.getCurrentItem());
					if (!compatible) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 (item not found) leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			// A service with no playlist skips the matching above and simply takes the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}
	
	/**
	 * The view is found lazily, and the text is dropped while the layout has no such view.
	 */
	void setElapsedText(String text) {
		if (elapsedTimeView == null) {
			elapsedTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (elapsedTimeView != null) {
			elapsedTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is recorded even when no view exists, so saved state and the receivers still see
	 * it.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Get the name of a ringtone type.
	 * 
	 * @param ringtoneType type of ringtone: RingtoneManager.TYPE_RINGTONE,
	 * TYPE_NOTIFICATION, TYPE_ALARM
	 * @return name of the ringtone type, i.e. "ringtone" or "notification sound"
	 * @throws IllegalArgumentException if type is not one of the 3 valid types
	 */
	private String ringtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are accepted; any other value throws.
		String typeName;
		if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			typeName = getString(R.string.ringtone);
		} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
			typeName = getString(R.string.notification_sound);
		} else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
			typeName = getString(R.string.alarm_sound);
		} else {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Call the playlist service to expand the playlist.
	 */
	final void expandPlaylist() {
		// Sends an empty playlist with this ID, shuffle mode and repeat OFF, plus the resource
		// arrays the manager needs to fill it. The manager saves the result and broadcasts
		// PLAYLIST_EXPANDED or an ERROR carrying ERROR_EXPANDING; both hide the progress started
		// here.
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.EXPAND", null, this, Radio30876_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist expPlaylist = builder.setId(PLAYLIST_ID).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (expPlaylist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expPlaylist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30876_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30876_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30876_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30876_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null, the user is told, and the list is bound to whatever
			// playlist already exists.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final ShuffleMode getShuffleMode() {
		// The saved preference wins, then the local playlist, then the service, then SEQUENTIAL.
		// The stored value comes from mode.name(), so valueOf matches it.
		String savedMode = getSharedPreferences(ACTIVITY_PREFERENCES_KEY, MODE_PRIVATE).getString(PLAYLIST_MODE_PREFERENCE_KEY, null);
		ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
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

	/**
	 * Records the first visible row and its top offset in pixels. Example: row 7 scrolled up by 12
	 * px is saved as 7 and -12, and setSelectionFromTop(7, -12) restores it. The playback state
	 * and current index are written too when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences stateSettings = getPreferences(MODE_PRIVATE);
		if (stateSettings != null) {
			SharedPreferences.Editor stateSettingsEditor = stateSettings.edit();
			if (stateSettingsEditor != null) {
				stateSettingsEditor.putInt("listIndex", index);
				stateSettingsEditor.putInt("listTop", top);
				if (playlist != null) {
					stateSettingsEditor.putString("playerState", playlist.getPlaybackState().name()); //save the playback state (stopped, playing, etc)
					stateSettingsEditor.putInt("currentTrack", playlist.getCurrentIndex()); //the current track
				}
				stateSettingsEditor.commit();
			}
		}
	}

	/**
	 * Checks to see if the playlist is the current audio playlist being played
	 * by a player service.
	 * 
	 * @return true if the playlist is playing
	 */
	final boolean isPlaylistPlaying() {
		// True when the service holds a playlist matching this one, even if nothing is sounding.
		// The receivers use this to ignore broadcasts that belong to other playlists.
		if (audioService == null || playlist == null) return false;
		return playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Message priority: first the active service's now-playing text (unless it is no_track) plus
	 * the item URI if the item is link-shared; then a description of the playlist's current item;
	 * finally the app title.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLinkShared()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			msg = describeItem(item);
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		return intent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is remembered and
	 * replayed in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	/**
	 * Also clears any pending request, so a menu built later shows no progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}
    
	/**
	 * Set in onCreateOptionsMenu only when a refresh action is needed, and null otherwise.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Does nothing unless the service holds this playlist. A position of -1 shows 0:00. While the
	 * service is playing, elapsedUpdater is posted on the elapsed view 1000 ms later. The buttons
	 * end up following the service's isPlaying flag.
	 */
	final void updateProgress() {
		if (audioService == null || !isPlaylistPlaying()) {
			return;
		}
    	if (audioService.isActive()) {
    		if (trackTitleView == null) {
        		setTrackTitle(audioService.getNowPlayingText());
    		}
        	int elapsed = audioService.getPosition(); 
        	if (elapsed != -1) {
        		setElapsedText(TimeFormatter.format(elapsed));
        	} else {
        		//the player does not report a position yet
        		setElapsedText("0:00");
        	}
        	
        	if (audioService.isPlaying()) {
        		//schedule to update the progress again in a second
				if (elapsedTimeView != null) {
					elapsedTimeView.postDelayed(elapsedUpdater, 1000);
				}
        	}

    	} else {
    		//the player is not active
    		setElapsedText("0:00");
    	}

    	updatePlayPauseButtons(audioService.isPlaying());
	}

	/**
	 * Hands the current playlist to the manager for saving. The resulting PLAYLIST_SAVED broadcast
	 * triggers no work.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.action.SAVE", null, this, Radio30876_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before default back handling finishes the activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * this method handles the clicks of the playback control buttons
	 * of the Radio30876 activity
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Commits the playlist and asks the service to play its current index, or 0 with no
			// playlist, passing PLAYER_TYPE 3, the same value onStart uses.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex); 
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3); 
					startService(intent);
				}
				
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (viewId == R.id.prev) {
				// When the service holds this playlist, it moves the track. Otherwise only the
				// local cursor moves, and the list is redrawn so the highlighted row follows.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null){
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}

			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A null playlist counts as
				// OFF.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		//the position of the item in the list view adapter
		int itemPosition = item.getItemId();
		if (itemPosition == -1) {
			return super.onContextItemSelected(item);
		}
		itemPosition += listOffset;

		switch (item.getGroupId()) {
		case MENU_ID_SET_RINGTONE:
			if (ringtoneAllowed) {
				setAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case MENU_ID_SET_NOTIFICATION:
			if (notificationAllowed) {
				setAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case MENU_ID_SET_ALARM:
			if (alarmAllowed) {
				setAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
			}
			break;
		case MENU_ID_SHARE_TRACK:
			if (shareAllowed) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemPosition);
					if (audioItem != null) {
						String title = describeItem(audioItem);
						// describeItem never returns empty because it wraps in listening_to, so
						// this fallback does not apply to its result.
						if (title.length() == 0) {
							title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
						}

						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, title);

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
			break;
		case MENU_ID_TRACK_INFO:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemPosition);
				if (audioItem != null) {
					audioItem.getType().isStream();
					// Stores the item and shows the progress dialog; onPrepareDialog then starts
					// the actual load.
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case MENU_ID_DOWNLOAD_AND_PLAY_TRACK:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemPosition);
				// Only downloadable, non-stream items are handled. The bound cache service is
				// called directly when available; otherwise the DOWNLOAD action is started, with
				// AUTOPLAY true here and false for plain download.
				if (audioItem != null && audioItem.isDownloadable()) {
					boolean streaming = audioItem.getType().isStream();
					if (!streaming) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			break;
		case MENU_ID_DOWNLOAD_TRACK:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemPosition);

				if (audioItem != null && audioItem.isDownloadable()) {
					boolean streaming = audioItem.getType().isStream();
					if (!streaming) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;
		case MENU_ID_STOP_CACHING_TRACK:
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(itemPosition);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;
		case MENU_ID_PLAY_TRACK:
			playTrack(itemPosition);
			break;
		case MENU_ID_STREAM_TRACK:
			playTrack(itemPosition);
			break;
		case MENU_ID_PAUSE:
			if (audioService != null && playlist != null) {
				// Pause and stop apply only when the row is the current track of the playlist the
				// service holds; other rows are ignored.
				boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
				if (isCurrentTrack) {
					audioService.commitPlaylist();
					audioService.setKeepPosition(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case MENU_ID_STOP:
			if (audioService != null && playlist != null) {
				boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
				if (isCurrentTrack) {
					audioService.commitPlaylist();
					audioService.setKeepPosition(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;
		case MENU_ID_RESET_CACHE:
			{
				// For the service's current track, the track is released before its cached value
				// is reset to 0. For other rows the reset needs only the cache service. The list
				// is redrawn only when something was reset.
				boolean resetCacheTask = false;
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition);
					if (isCurrentTrack) {
						resetCacheTask = true;
						audioService.commitPlaylist();
						audioService.setKeepPosition(false);
						audioService.releaseTrack();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(itemPosition), 0);
						}
					} else if (audioCacheService != null) {
						resetCacheTask = true;
						audioCacheService.putInt(playlist.getUriAt(itemPosition), 0);
						
					}
				
					if (resetCacheTask) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		case MENU_ID_DELETE_TRACK:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(itemPosition);
				if (audioItem != null) {
					if (audioCacheService != null) {
						// Deletes through the bound cache service when available, otherwise
						// through the DELETE action.
						audioCacheService.deleteItem(audioItem.getUri());
					} else {
						Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Known groups report handled even when a flag or null check skipped the action.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflates the radio controls into the stub, and hides the stub if inflation yields no
		// view.
		final ViewStub podcastsInfoView = (ViewStub)findViewById(R.id.music_controls);
		if (podcastsInfoView != null) {
			podcastsInfoView.setLayoutResource(R.layout.radio_controls);
			podcastsInfoView.setInflatedId(-1);
			View inflated = podcastsInfoView.inflate();
			if (inflated == null) {
				podcastsInfoView.setVisibility(View.GONE);
			}
		}
		
		// Buttons that are missing from the layout simply get no listener.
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
		
		// The accent colour is looked up only once and then reused in onStart.
		if (themeId == -1) {
			themeId = ActionBarHelper.getAccentColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);

			//set the action bar based on theme
			ActionBarHelper.applyAccentColor(actionBar, themeId);
		}

		final ListView lview = getListView();
		registerForContextMenu(lview);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		// True when the restored bundle holds a track-info request still in progress.
		boolean movingOn = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				movingOn = true;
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
				
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is idle, an expandable playlist is loaded (no age limit while track
		// info is restored, otherwise one day) and a plain one is built straight from resources.
		// When the manager is busy, no new request is sent: expandability is recomputed only on a
		// fresh start, and progress is shown if it is expanding.
		if (!Radio30876_PlaylistManager.isWorking(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30876_track_types, R.array.Radio30876_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				//no max age when track info is being restored
				loadPlaylist(movingOn || showingTrackInfo ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId(PLAYLIST_ID)
					.setTracks(this, R.array.Radio30876_track_files, R.array.Radio30876_track_titles, R.array.Radio30876_track_descriptions, R.array.Radio30876_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				updateListAdapter(lview);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio30876_track_types, R.array.Radio30876_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio30876_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);

		EulaChecker.checkEula(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed) {
				menu.add(MENU_ID_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(MENU_ID_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(MENU_ID_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(MENU_ID_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per ID and cached by the activity; onPrepareDialog fills
	 * their contents each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case DIALOG_ABOUT:
				result = AboutDialogBuilder.createAboutDialog(this);
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog d = new ProgressDialog(this);
				result = d;
				d.setMessage(getString(R.string.getting_track_info));
				d.setIndeterminate(true);
				d.setOnCancelListener(new CancelTaskListener5(this));
				break;

			case DIALOG_TRACK_INFO:
		        LayoutInflater inflater = LayoutInflater.from(this);
		        // Kept in a field so onPrepareDialog and onSaveInstanceState can read its child
		        // views.
		        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				result = new AlertDialog.Builder(this)
        		       .setTitle(R.string.track_info_dialog_title)
        		       .setView(trackInfoView)
        		       .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
        		       .setOnCancelListener(new DialogCancelListener2(this))
        		       .create();
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareProviderShown) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		//remove references to unbound service
		audioService = null;
		progressIndicator.stop();
		
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative positions after the offset are ignored.
		int realPosition = listOffset + position;
		if (realPosition >= 0) {
			playTrack(realPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

	    switch (item.getItemId()) {
	    // The position is saved first so updateListAdapter can restore it when the expanded
	    // playlist arrives.
	    case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			consumed = true;
	    	break;

	    case R.id.stop:
	    	if (audioService != null) {
	    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    		startService(intent);
	    	}
			consumed = true;
	    	break;
	    	
	    case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			consumed = true;
			break;


	    // These cases leave consumed false, so the item also falls through to ActionBarHelper and
	    // super.
	    case R.id.shuffle_mode_on:
	    	setShuffleMode(ShuffleMode.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setShuffleMode(ShuffleMode.SEQUENTIAL, null);
	    	break;
	    // Repeat choices are handled only when a playlist exists; otherwise they fall through as
	    // well.
	    case R.id.repeat_mode_off:
			if (playlist != null) {
		     	setRepeatMode(RepeatMode.OFF, null);
		     	consumed = true;
			}
	    	break;
		 case R.id.repeat_mode_single:
			if (playlist != null) {
		     	setRepeatMode(RepeatMode.ONE_TRACK, null);
		     	consumed = true;
			}
	    	break;
		 case R.id.repeat_mode_all:
			if (playlist != null) {
		     	setRepeatMode(RepeatMode.ALL_TRACKS, null);
		     	consumed = true;
			}
	    	break;
	    // Jumps only when the service holds this playlist and has a track loaded. The row is the
	    // current index minus listOffset; otherwise a toast says there is no current track.
	    case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
	    	break;
	    }
		
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	protected void onPause() {
		// List position and player state are saved on every pause, and the retain flag is reset.
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);

		super.onPause();

		saveListPosition();
			
		pausedForRetain = false;
	}

	/**
	 * For track info, each of the artist, album, year, shoutcast and description groups is shown
	 * with its text or hidden entirely when empty, and the title falls back to track_has_no_title.
	 * For the progress dialog, a loader is started that matches the item kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistLineView = trackInfoView.findViewById(R.id.artist_heading);
				View artistHorzLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistHorzLineView != null) {
						artistHorzLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistHorzLineView != null) {
						artistHorzLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumLineView = trackInfoView.findViewById(R.id.album_heading);
				View albumHorzLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumHorzLineView != null) {
						albumHorzLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumHorzLineView != null) {
						albumHorzLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearLineView = trackInfoView.findViewById(R.id.year_heading);
				View yearHorzLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearHorzLineView != null) {
						yearHorzLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearHorzLineView != null) {
						yearHorzLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastHorzLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastHorzLineView != null) {
						shoutcastHorzLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastHorzLineView != null) {
						shoutcastHorzLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descLineView = trackInfoView.findViewById(R.id.description_heading);
				View descHorzLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descLineView != null) {
						descLineView.setVisibility(View.VISIBLE);
					}
					if (descHorzLineView != null) {
						descHorzLineView.setVisibility(View.VISIBLE);
					}
					if (descView != null) {
						descView.setText(trackInfoDescription);
						descView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the dialog has laid out the
							// description.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				} else {
					if (descLineView != null) {
						descLineView.setVisibility(View.GONE);
					}
					if (descHorzLineView != null) {
						descHorzLineView.setVisibility(View.GONE);
					}
					if (descView != null) {
						descView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;  
			if (audioItem != null) {
				if (audioItem.getType().isStream()) {
					trackInfoItem = audioItem;
					// Streams are queried through their URI.
					UrlLoadTask task = new UrlLoadTask(new Radio30876StreamInfoListener(this, audioItem));
					loadTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoListener4 listener = new TrackInfoListener4(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						loadTask = task;
						try {
							String file = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" give "music/a.mp3". A null
							// or empty folder uses the file alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + file : file;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// If the asset cannot be opened, the request is dropped and the track
							// dialog is posted without loaded metadata.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogTask(this, audioItem));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(listener);
						loadTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item, an error task is posted instead.
					handler.post(new TrackInfoErrorTask(this));
				}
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
		
		// Only expandable playlists are refreshed. An EXPANDED status re-expands, SAVED reloads
		// with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30876_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Captured in onSaveInstanceState or onRestoreInstanceState and applied once in onResume, then
	 * cleared so later resumes keep the user's scroll.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}

	/**
	 * Marks that the activity is being retained across a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and reset in onPause.
		pausedForRetain = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);		

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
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
		
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// The player is bound only if it is neither connected nor already requested, while the
		// cache service is bound on every start. Each receiver is registered once while its field
		// is null, and onStop unregisters it and clears the field. Progress is refreshed last.
		super.onStart();

		ActivityTracker.activityStarted(this);

		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getPlaybackSource(this);

		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Bind the audio cache service; onStop unbinds it
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30876$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30876$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30876.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30876$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, filter);
			}
		}

		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio30876_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		//cancel the playlist task, if running
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		unbindService(cacheConnection);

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
		
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Returns null while the cache service is not bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
