/*
 * List screen for a radio playlist: it shows the tracks, drives playback through a bound
 * AudioService and manages downloads through a bound AudioCacheService. onCreate either builds the
 * playlist from resource arrays or, when the playlist is expandable, asks
 * Radio30886_PlaylistManager to load or expand it, and the result arrives later through
 * PlaylistManagerReceiver. onStart binds both services and registers three receivers; onStop
 * unbinds and unregisters them. Receivers and connection objects call back into package-visible
 * methods such as updatePlaybackUi, setTrackTitle and refreshList, sharing the playlist,
 * audioService and cached view fields. Shuffle and repeat choices are kept in shared preferences
 * and pushed to both the shown playlist and the service's playlist.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio30886 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	
	// ------ Static constants ------
	
	private final static String 	PLAYLIST_PATH = 				"Radio30886/radio_playlist_263172_271569_30886";
	/**
	 * File name that the load, expand and save requests all pass to the playlist manager, so all
	 * three refer to the same stored playlist.
	 */
	private final static String 	PLAYLIST_FILENAME = 			"Radio30886_playlist.json";
	/**
	 * Preference key holding a ShuffleMode constant name; setPlaylistMode writes it and
	 * getPlaylistMode reads it back.
	 */
	private final static String		PLAYLIST_MODE_KEY = 			"PLAYLIST_MODE";
	/**
	 * These two keys store the playlist's player state name and current index in the activity's
	 * private preferences, written by saveListState next to the scroll position.
	 */
	private final static String 	SAVED_PLAYLIST_STATE_KEY = 		"playerState";
	private final static String 	SAVED_CURRENT_TRACK_KEY = 		"currentTrack";
	
	/**
	 * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog. The progress dialog
	 * starts the track info load, and the info dialog shows the values it produced.
	 */
	private final static int		AUDIO_LIST_ERROR_DIALOG_ID =	0;
	private final static int		AUDIO_TRACK_INFO_DIALOG_ID =	2;
	private final static int		AUDIO_PROGRESS_DIALOG_ID =		3;

	
	
	// ------ Instance variables ------
	
	private ServiceConnection		audioServiceConnection =	new AudioServiceConnection30886(this);			// ServiceConnection callback when AudioService exists
	private ServiceConnection		cacheServiceConnection =	new CacheServiceConnection30886(this);			// ServiceConnection callback when AudioCacheService exists

	/**
	 * Started while the service is paused on this playlist; stopped by showCurrentTime and in
	 * onDestroy.
	 */
	RepeatingTask				 		playbackTimer =			new RepeatingTask(new BlinkRunnable30886(this));
	/**
	 * Scheduled one second ahead, and only while the service reports it is playing.
	 */
	Runnable								timeUpdater =			new ProgressUpdateRunnable30886(this);			// Runnable for updating time text (posted from updatePlaybackUi)

	private Radio30886$AudioServiceReceiver 	audioServiceReceiver;												// Receiver for broadcasts from AudioService
	private Radio30886$SetRingtoneReceiver 	setRingtoneReceiver;												// Receiver for broadcasts from SetRingtoneService
	private Radio30886$PlaylistManagerReceiver playlistManagerReceiver;											// Receiver for broadcasts from Radio30886_PlaylistManager
	
	private CacheSyncTask30886 		refreshTask;																	// Background task cancelled when the activity stops
	private View 					trackInfoView;																	// Content view of the track info dialog
	
	private MenuItem 				refreshMenuItem;																// Menu item that triggers refresh of media feed. null if the feed doesn't use refresh
	
	/**
	 * Filled in onRestoreInstanceState and applied once in onResume, then cleared so a later
	 * resume does not jump back to an old position.
	 */
	private Parcelable 				savedListState;																	// Saved state of list scroll position and selection can be restored
	
	private ImageView				backgroundImage;																// View that controls the background image

	/**
	 * Replaced wholesale by PlaylistManagerReceiver when a playlist is loaded or expanded. For an
	 * expandable playlist it stays null until that broadcast arrives, so every use checks for
	 * null.
	 */
	Playlist						playlist;																		// Playlist shown in the list
	/**
	 * Package-visible so the receivers can read it. This class only clears it, in onDestroy, and
	 * checks it for null before each use.
	 */
	AudioService					audioService;																	// Bound AudioService, null if not bound
	AudioCacheService				audioCacheService;																// Bound AudioCacheService, null if not bound

	
	// ------ Control variables ------

	
	private PlayerMode 			playbackMode = PlayerMode.STREAM;												// Playback mode read from preferences
	
	/**
	 * Set from Playlist.isExpandable over the track type and file arrays. When true, the playlist
	 * comes from the playlist manager instead of being built in place, onStop saves it, and
	 * onRestart asks for it again.
	 */
	private boolean 				playlistExpandable = false;														// Flag: true if the playlist can be expanded
	/**
	 * Saved and restored across recreation, so a spinner requested before the menu existed still
	 * appears once onCreateOptionsMenu runs.
	 */
	private boolean					refreshInProgress;																// Flag: true if refresh progress should be shown once the menu item exists
	/**
	 * Also saved and restored, because a recreated activity skips recomputing it while the manager
	 * is busy.
	 */
	private boolean 				needRefreshAction = false;														// True if the list is expandable and therefore has a refresh menu item
	
	boolean 						audioCacheBound;																// Flag: true if we have bound to AudioCacheService
	boolean 						serviceBound = false;															// Flag: true if we are bound to AudioService
	/**
	 * Stops onStart from calling bindService again while the first AudioService bind is still
	 * pending; onStop resets it together with serviceBound.
	 */
	private boolean 				bindRequested = false;															// Flag: true if call to bindService for AudioService has been made
	
	/**
	 * None of these menu flags is reassigned in this class. With these values the context menu
	 * offers track info and share, and no ringtone, notification or alarm entries.
	 */
	private boolean 				ringtoneMenuEnabled = false;													// Flag: true if we should show ringtone menu item
	private boolean 				notificationMenuEnabled = false;												// Flag: true if we should show notification menu item
	private boolean 				alarmMenuEnabled = false;														// Flag: true if we should show alarm menu item
	private boolean 				shareMenuEnabled = true;														// Flag: true if we should show share menu item
	private boolean 				shareActionEnabled = false;														// Flag: true if we should show share action in action bar
	private boolean 				returningFromConfigChange;														// Flag true if we are about to start activity because of configuration changed (e.g. screen rotation)
	
	Cancelable						pendingPlaylistTask;															// Pending cache task

	/**
	 * -1 means unset; onCreate replaces it with ActionBarHelper.getAccentColor once. It also feeds
	 * the app title used as fallback share text.
	 */
	int 							themeColor = -1;																// Theme color we're supposed to use, -1 until read from ActionBarHelper

	/**
	 * Added to adapter positions to get playlist indexes and subtracted when scrolling to a
	 * playlist index. It is never assigned here, so it stays 0 and row 5 is track 5.
	 */
	private int 					listOffset;																		// Offset added to list positions
	
	/**
	 * One toast is reused, so a new message replaces the text of the previous one.
	 */
	private Toast					statusToast = null;																// Toast for showing transient messages
	Cancelable					currentLoadTask;																// Async task for loading track info dialog -- only one can exist at a time

	// ------ Instance state and properties ------
	
	int 							trackInfoScrollY;																// Saved scroll position for track info dialog
	String               trackInfoTitle;                                                                 // Track info values
    String               trackInfoAlbum;
    String               trackInfoArtist;
    String               trackInfoYear;
    String               trackInfoShoutcast;
    String               trackInfoDescription;
	/**
	 * Non-null while track info is being fetched. It is saved as GettingTrackInfo, so a recreated
	 * activity knows a request was pending and loads the playlist with maxAge 0.
	 */
	AudioItem			trackInfoItem;																	// Item for which to show track info
	boolean							showingTrackInfo;																// True while the track info dialog is showing

	boolean							timeHidden = false;
	private final Handler 			handler = new Handler();														// Handler used to invoke runnables in the UI thread

	// Get a display title suitable for showing what we're listening to
	private String getDisplayTitle(AudioItem item) {
		// Builds "title (album, genre, year)" from whichever parts are non-empty; for example a
		// title Song with genre Pop and year 1999 gives "Song (Pop, 1999)". An item with no title
		// falls back to its URI alone. The result, even the empty string for a null item, is
		// always passed through the listening_to format string.
		String retval = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String genre = item.getGenre();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				retval = title;
				if (hasAlbum || hasGenre || hasYear) {
					retval += " (";
					if (hasAlbum) {
						retval += album;
						if (hasGenre) {
							retval += ", " + genre;
						}
						if (hasYear) {
							retval += ", " + year;
						}
					} else if (hasGenre) {
						retval += genre;
						if (hasYear) {
							retval += ", " + year;
						}
					} else if (hasYear) {
						retval += year;
					}
					retval += ")";
				}
				// When the item's URI should be shared, it is appended after a space to the titled
				// text.
				if (item.shouldShareUri()) {
					if (retval.length() > 0)
						retval += " ";
					retval += item.getUri();  
				}
			} else {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					retval = item.getUri();  
				}
			}
			
		}
		
		return getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, retval);
	}
		
	// Set track as ringtone, alarm, or notification
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Make sure we have a playlist
			AudioItem item = null; 
	
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					
					if (item.getTrackType().isStream()) {
						Toast.makeText(this, getString(andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						
					} else {
						// Ringtones can only be set on devices with telephony
						boolean canSet = false;
						
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// Telephony counts as present unless the manager reports PHONE_TYPE_NONE,
						// and a missing manager is also treated as present. Notification and alarm
						// sounds skip the check entirely.
						boolean hasTelephony = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (hasTelephony || ringtoneType != RingtoneManager.TYPE_RINGTONE) {	
							canSet = true;
						} 
						
						if (!canSet) {
							
							Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							
						} else {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetsFolder());
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);					
						}				
					}
					
				} else {
					Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
	        	Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than alarm, notification or ringtone,
			// so only those three types reach this toast safely.
			Toast.makeText(this, getString(andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}		
		
	}	// setAsRingtone
	
	/**
	 * Asks the playlist manager to load the stored playlist file, passing maxAge in milliseconds.
	 * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver,
	 * and the second leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.LOAD", null, this, Radio30886_PlaylistManager.class);
		expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(expandIntent);
		
	}	// loadPlaylist
	
	// Set or refresh the adapter for the list
	void refreshList(ListView list) {
		
		// The adapter is created once and afterwards only handed the new playlist. The list is
		// then scrolled to the row index and top offset that saveListState last stored, defaulting
		// to row 0 at offset 0. The lookups are skipped when the list argument is null.
		if (list != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, andromeda.galaxy.top.hindi.radio.R.layout.audio_list_row_radio30886));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	// Set the playlist mode so it can be reported to all the places that need it
	private void setPlaylistMode(ShuffleMode playlistMode, String message) {
		// Save current shuffle mode and update service if playing
		if (playlist != null) {
			playlist.setShuffleMode(playlistMode);
		}
		// The service's playlist may be a different object from the shown one, so shuffle is set
		// on both. The mode is then persisted, so getPlaylistMode returns it on the next start and
		// it is applied to playlists loaded or expanded later.
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(playlistMode);
		}

		SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}	// setPlaylistMode
	
	// Set the repeat mode so it can be reported to all the places that need it
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Repeat goes to the service directly and to the shown playlist, and is stored under the
		// REPEAT_MODE key. Playlists delivered by the playlist manager are set to RepeatMode.OFF
		// regardless.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}	// setRepeatMode
	
	// Show a transient message
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created lazily with empty text; setText then shows the new message on the same
			// toast.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	// Convenience method to update play/pause button visibility
	void updatePlayPauseButtons(boolean isPlaying) {
		// A true argument counts only when this activity's playlist is the service's, so another
		// playlist playing elsewhere still shows the play button here. Play and pause are always
		// shown one at a time, one visible and the other gone.
		isPlaying = isPlaying && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}

	// True if the given URI has a file in the audio cache
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty. Otherwise it
		// checks for a file at the path the service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Makes position the playlist's current index even when the service is absent. With a service,
	 * it hands over the whole playlist with resume disabled and starts the play action with
	 * TRACK_INDEX. If the service is not bound yet, the same intent is used to bind it; otherwise
	 * the UI is refreshed at once. trackTitleView is cleared so that updatePlaybackUi reads the
	 * now-playing text again.
	 */
	private void playTrack(int position) {
		// Get the AudioItem that matches the selected item
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		// If we got an item, tell the service what to play
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updateState();
			audioService.setResumeEnabled(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}	
	
	/**
	 * Gives the service newPlaylist while keeping the track the service is on. If the service's
	 * playlist already matches the shown playlist, only the player state is copied. If it is a
	 * different playlist from newPlaylist, the method returns without touching the service. A null
	 * newPlaylist or absent service does nothing.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.getTransientPlaylist();
				// Unless the service already holds this playlist, carry over the service's current track
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is re-found in newPlaylist when it is -1 or no longer
					// points at the service's current item. The lookup tries the item itself, then
					// its URI. Example: index 4 is stale and the current item's URI sits at index
					// 7 in newPlaylist, so newPlaylist's current index becomes 7. A result of -1
					// fails isValidIndex and is not applied.
					if (serviceTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							serviceTrackIndex = newPlaylist.indexOfItem(serviceTrack);
							if (serviceTrackIndex == -1) {
								serviceTrackIndex = newPlaylist.indexOfUri(serviceTrack.getUri());
							}
						} else {
							serviceTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceTrackIndex)) {
						newPlaylist.setCurrentIndex(serviceTrackIndex);
					}
				}
				// Player state is copied even when no track index could be carried over.
				newPlaylist.setPlayerState(audioService.getPlayerState());

			}				
			audioService.setPlaylist(newPlaylist);
			audioService.updateState();

		}
	}	// updateServicePlaylist
	
	// Set the text of time text view
	void setTimeText(String timeText) {
		// The view is looked up on first use, and after onStop clears the cache; if it is not in
		// the layout the text is skipped silently.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(andromeda.galaxy.top.hindi.radio.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String retval = null;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			retval = getString(andromeda.galaxy.top.hindi.radio.R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			retval = getString(andromeda.galaxy.top.hindi.radio.R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			retval = getString(andromeda.galaxy.top.hindi.radio.R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return retval;
	}
	
	/**
	 * Views used by the setters are looked up lazily. onStop drops trackTitleView and seekBar so
	 * they are found again after a restart.
	 */
	TextView 								currentTimeView;
	SeekBar 								seekBar;
	private TextView 						trackTitleView;
	private ImageButton						playButton;
	private ImageButton						pauseButton;
	private ImageButton						stopButton;
	
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with no_track, and it is
	 * saved as StatusText to restore the title after recreation.
	 */
	String statusText;

	// Place now playing text in the trackTitleView
	void setTrackTitle(String status) {
		// statusText is recorded even when the view cannot be found, so it is still saved and
		// compared.
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(andromeda.galaxy.top.hindi.radio.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}
	
	// Stop playback timer and leave current time visible
	void showCurrentTime() {
		// Stops the timer and makes the time view visible, but does nothing at all while
		// currentTimeView has not been looked up.
		if (playbackTimer != null && currentTimeView != null) {
			playbackTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void resetSeekBar() {
		// Looked up here as well, because receivers may call this before any other code has found
		// the seek bar.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(andromeda.galaxy.top.hindi.radio.R.id.seekbar);
		}
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	// Start the playback timer
	void startPlaybackTimer() {
		if (playbackTimer != null) {
			playbackTimer.start();
		}
	}

	
	
	/**
	 * Builds a playlist description with the path, automatic expand mode, stored shuffle mode,
	 * repeat off and this class as owner. It sends that, with the resource ids of the track file,
	 * title, description and type arrays, to the manager's EXPAND action and asks for a save
	 * afterwards. The spinner starts now and is hidden when PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives. If the builder returns null, a toast is shown and the list
	 * is refreshed with whatever playlist is present.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.EXPAND", null, this, Radio30886_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setPath(PLAYLIST_PATH).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (playlist != null) {
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", (Parcelable) playlist);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_titles);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_types);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}	

	
	/**
	 * Prefers the mode stored in preferences, then the shown playlist's mode, then the service's
	 * mode, and finally SEQUENTIAL. A stored name that is not a ShuffleMode constant makes valueOf
	 * throw.
	 */
	final ShuffleMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String savedMode = (prefs != null) ? prefs.getString(PLAYLIST_MODE_KEY, null) : null;
		ShuffleMode savedPlaylistMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
		if (savedPlaylistMode == null) {
			if (playlist != null) {
				savedPlaylistMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				savedPlaylistMode = audioService.getShuffleMode();
			} else {
				savedPlaylistMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return savedPlaylistMode;
	}

	// Save the state of the list so we can restore it later
	private void saveListState() {
		// Stores the first visible row and its pixel top, so refreshList can restore the scroll
		// with setSelectionFromTop. For example, row 12 scrolled 30 px past the top stores 12 and
		// -30. An empty list stores offset 0.
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			listTop = v.getTop();
		}
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString(SAVED_PLAYLIST_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(SAVED_CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}	// saveListState
	
	/**
	 * True only when the service is present and holds the same playlist as this screen, whatever
	 * its playback state. Receivers and button handlers use it to decide whether service events
	 * apply here.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * While the service is active, the text is listening_to with the now-playing text, unless that
	 * text is empty or equals no_track, plus the current track's URI when it is shareable.
	 * Otherwise the playlist's current item is described through getDisplayTitle. When neither
	 * produced text, the app title is used. The text is sent as a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String title = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(andromeda.galaxy.top.hindi.radio.R.string.no_track))) {
				title =  getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, nowPlaying);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.shouldShareUri()) {
				if (title.length() > 0)
					title += " ";
				title += currentTrack.getUri();  
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = getDisplayTitle(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			title = getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		
		return shareIntent;
	}
	
	/**
	 * Shows an indeterminate progress view in the refresh item when the menu exists. Otherwise it
	 * sets refreshInProgress, so onCreateOptionsMenu shows the progress once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(andromeda.galaxy.top.hindi.radio.R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Also clears the flag, so a pending request is dropped even if the menu was never built.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Does nothing unless the service holds this screen's playlist. For an active service it sets
	 * the title only when the title view has not been looked up yet. It shows the position, or
	 * 0:00 when the service reports -1, and schedules timeUpdater one second ahead while playing.
	 * An inactive service shows 0:00. The buttons always follow the service's isPlaying.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isCurrentPlaylistPlaying()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getCurrentPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}	// updatePlaybackUi
	
	/**
	 * Sends the current playlist to the manager's SAVE action under PLAYLIST_FILENAME. The
	 * PLAYLIST_SAVED reply reaches the receiver, which takes no action.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.action.SAVE", null, this, Radio30886_PlaylistManager.class);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", (Parcelable) playlist);
		startService(saveIntent);
	}
	
	// ------ Public instance methods ------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Respond to onclick messages regarding list activity
	@Override
	public void onClick(View target) {
		// Play hands the playlist to the service and starts it at the current index, or at 0
		// without a playlist. Pause and stop only send the service's own actions. All three do
		// nothing until the service is bound.
		if (target != null) {
			int id = target.getId();
			if (id == andromeda.galaxy.top.hindi.radio.R.id.play) {
				// Play button pressed
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updateState();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.prev) {
				// Previous and next go through the service only when it holds this playlist.
				// Otherwise only the shown playlist's current index moves and the rows are
				// redrawn, without starting playback.
				if (isCurrentPlaylistPlaying()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
			        	Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
			        	Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
				
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode from getPlaylistMode, not the playlist's own
				// field, so it stays consistent with what is persisted.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist it
				// starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(andromeda.galaxy.top.hindi.radio.R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(andromeda.galaxy.top.hindi.radio.R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(andromeda.galaxy.top.hindi.radio.R.string.repeat_is_off));
					break;
				}
			}			
		}
	}	// onClick

	// Respond when a context menu item is selected
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval;
		
		// The item id is the row's adapter position and the group id picks the action; listOffset
		// turns the position into a playlist index. Groups 1 to 4 and 6 are the ones
		// onCreateContextMenu adds. A group not listed goes to the superclass.
		int listIndex = item.getItemId();
		if (listIndex != -1) {
			listIndex += listOffset;
			int group = item.getGroupId();
			switch(group) {
			case 1:
				// Set as ringtone
				if (ringtoneMenuEnabled)
					setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case 2:
				// Set as notification sound
				if (notificationMenuEnabled)
					setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case 3:
				// Set as alarm sound
				if (alarmMenuEnabled)
					setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				break;
				
			// Shares the description of this particular row, not of what the service is playing. A
			// row missing from the playlist shows an error toast instead.
			case 4:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							String title = getDisplayTitle(audioItem);
							if (title.length() == 0) {
								title = getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
			        	Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
				
			// Remembers the item and opens the progress dialog; onPrepareDialog then starts the
			// actual metadata load for trackInfoItem.
			case 6:
				if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(listIndex);
    				if (audioItem != null) {
						boolean remote = audioItem.getTrackType().isStream();
						trackInfoItem = audioItem;
	        			showDialog(AUDIO_PROGRESS_DIALOG_ID);
    				}
				}
				
				break;
	        	
			// Only downloadable items that are not streams are fetched, through the bound cache
			// service when there is one, or else by starting AudioCacheService with a DOWNLOAD
			// intent. Groups 11 and 12 differ only in the final flag, which the intent path sends
			// as AUTOPLAY, true for 11.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isStream()) {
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
				break;
	        
			case 12:
				
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isStream()) {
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
        	break;
        	
			case 13:
				
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
        	break;
        	
			case 14:
				
				// Groups 14 and 15 both play the row's track through playTrack.
				playTrack(listIndex);
	            
	            break;
	            
			case 15:
				playTrack(listIndex);
				
				break;
				
			case 16:
				// Pause
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.updateState();
					audioService.setResumeEnabled(false);
            		Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            		startService(stopIntent);
				}
	        	break;
	        	
			case 17:
				// Stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
					audioService.updateState();
					audioService.setResumeEnabled(false);
            		Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(stopIntent);
				}
	        	break;
		
			case 18:
				// Clear position for this item
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
						audioService.updateState();
						audioService.setResumeEnabled(false);
						audioService.clearPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
						}
						changed = true;
        			} else if (audioCacheService != null){
						audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
						changed = true;
        			}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
	        	break;
	        	
			case 19:
				
				// Deletes the cached file through the bound service, or else through a DELETE
				// intent to AudioCacheService.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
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
			// Every listed group reports the item as consumed, even when a guard skipped the
			// action.
			retval = true;
			
		} else {
			retval = super.onContextItemSelected(item);
			
		}
		return retval;
	}
	
	// Initialize the list window
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
      	setContentView(andromeda.galaxy.top.hindi.radio.R.layout.audio_list);
        // Fix up controls
        ViewStub controlsViewStub = (ViewStub) findViewById(andromeda.galaxy.top.hindi.radio.R.id.music_controls);
        // The stub is replaced by the radio controls layout, and View.NO_ID keeps the inflated
        // root's own id instead of giving it the stub's. If inflation yields nothing, the stub is
        // hidden.
        if (controlsViewStub != null) {
        	controlsViewStub.setLayoutResource(andromeda.galaxy.top.hindi.radio.R.layout.radio_controls);
        	controlsViewStub.setInflatedId(View.NO_ID);
        	View controlsView = controlsViewStub.inflate();
        	if (controlsView == null) {
        		controlsViewStub.setVisibility(View.GONE);
        	}
        }
        // Only play, pause and stop are given this activity as click listener here. All of them
        // route to onClick.
        if (playButton == null) {
			playButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.play);
		}
		if (playButton != null) {
			// Put an onclick listener on the play button so we can make the buttons do things
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.pause);
		}
		if (pauseButton != null) {
			// Put an onclick listener on the pause button so we can make the buttons do things
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
        // Resolved once; a value other than -1 is kept.
        if (themeColor == -1) {
        	themeColor = ActionBarHelper.getAccentColor(this);
        }
        
       	ActionBar actionBar = getSupportActionBar();
       	if (actionBar != null) {
       		ActionBarHelper.setHomeEnabled(actionBar, false); // Don't show Home button in action bar
       		ActionBarHelper.applyAccentColor(actionBar, themeColor);
       	}
        
        // Register the list for context menus
		ListView list = getListView();
		registerForContextMenu(list);
		
		View frostingView = this.findViewById(andromeda.galaxy.top.hindi.radio.R.id.background_frosting);
		if (frostingView != null) {
			// An ARGB colour with alpha 0x7f, about half opaque, over grey 0x333333.
			frostingView.setBackgroundColor(0x7f333333); // little bit dark
		}

		boolean trackInfoPending = false;
		
		// Restores what onSaveInstanceState wrote under the same keys. trackInfoPending becomes
		// true when the info dialog was showing or an info request was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoPending = showingTrackInfo;
			if (trackInfoItem != null)
				trackInfoPending = true;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Create a playlist and display it in the list
		if (!Radio30886_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_types, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L : 0);
			} else {
				playlist = (new PlaylistBuilder(this)).setPath(PLAYLIST_PATH).setTracks(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_files, 
						andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_titles, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_descriptions, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshList(list);	
			}
		} else {
			// While the manager is busy its result will come through the receiver. Expandability
			// is recomputed only on a fresh start, since recreation restored it, and the spinner
			// is shown for an expansion in progress.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_types, andromeda.galaxy.top.hindi.radio.R.array.Radio30886_track_files);
			}
			if (Radio30886_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
        
        // Let the volume buttons set music volume when media is not playing
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
        
	}	// onCreate

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Menu entries use the adapter position, not the playlist index, as item id, so
		// onContextItemSelected adds listOffset back. Only rows with a valid playlist index get
		// entries. A null item gets the generic header and no track info entry.
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled)
				menu.add(1, adapterMenuInfo.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, adapterMenuInfo.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, adapterMenuInfo.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, adapterMenuInfo.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_share);
		}
	}
	
	// Create any dialogs we may need during the lifetime of the activity
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retval;
		
        // Each id is created once by the platform and refilled in onPrepareDialog. The info view
        // is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
        // fields. Id 0 yields the about dialog.
        switch (id) {
        case AUDIO_LIST_ERROR_DIALOG_ID:
        	// Create error dialog
    		retval = AboutDialogBuilder.createAboutDialog(this);
        	break;
        	
        case AUDIO_TRACK_INFO_DIALOG_ID:
        	trackInfoView = LayoutInflater.from(this).inflate(andromeda.galaxy.top.hindi.radio.R.layout.audio_track_info, null);
        	retval = new AlertDialog.Builder(this)
        		.setTitle(andromeda.galaxy.top.hindi.radio.R.string.track_info_dialog_title)		
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new DialogClickFlagListener30886(this))
        		.setOnCancelListener(new CancelFlagListener30886(this))
        		.create();
        	break;
        	
        case AUDIO_PROGRESS_DIALOG_ID:
        	ProgressDialog dialog = new ProgressDialog(this);
        	retval = dialog;
        	dialog.setMessage(getString(andromeda.galaxy.top.hindi.radio.R.string.getting_track_info));
        	dialog.setIndeterminate(true);
        	
        	DialogInterface.OnCancelListener cancelListener = new CancelTaskOnCancelListener30886(this);
    		// Cancelling the progress dialog goes to CancelTaskOnCancelListener30886, which is
    		// bound to this activity.
    		dialog.setOnCancelListener(cancelListener);
        	break;
        	
        default:
        	retval = super.onCreateDialog(id);
        	break;
        }
        
        
        return retval;
	}
	
	// Create the options menu for this activity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(andromeda.galaxy.top.hindi.radio.R.menu.radio_list_options_menu, menu);
	
		// shareActionEnabled is never set true in this class, so the share item is removed and
		// sharing goes through the context menu.
		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(andromeda.galaxy.top.hindi.radio.R.id.share);
			if (shareMenuItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
		        shareActionProvider.setShareHistoryFileName("share_history.xml");
		        shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(andromeda.galaxy.top.hindi.radio.R.id.share);
		}
		
		inflater.inflate(andromeda.galaxy.top.hindi.radio.R.menu.default_options_menu, menu);
	
		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed is shown now through showRefreshProgress.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(andromeda.galaxy.top.hindi.radio.R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(andromeda.galaxy.top.hindi.radio.R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}	// onCreateOptionsMenu

	@Override
	protected void onDestroy() {
		
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();
		
		// The running track info load is cancelled and the item and service references are
		// dropped. The timer is stopped and the background image's drawables are released.
		if (currentLoadTask != null) {
			currentLoadTask.cancel(true);
			currentLoadTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;
		playbackTimer.stop();
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}	// onDestroy
	
	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this); 
		super.onBackPressed();
	}
	
	// Respond when an item is clicked
	@Override
	protected void onListItemClick(ListView list, View defaultView, int position, long id) {
		// Tapping a row plays it; with listOffset 0, row 5 plays track 5. Negative indexes are
		// ignored, but the superclass is still called.
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, defaultView, position, id);
	}	// onListItemClick
	
	// Respond when an option menu item is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		int itemId = item.getItemId();
		switch (itemId) {
			case andromeda.galaxy.top.hindi.radio.R.id.stop:
					if (this.audioService != null) {
						Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						startService(intent);
					}
					retval = true;
				break;
					
			case andromeda.galaxy.top.hindi.radio.R.id.refresh:
				// The list position is saved first, so refreshList can restore it after the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				retval = true;
				break;
			
			case andromeda.galaxy.top.hindi.radio.R.id.share:
				startActivity(buildShareIntent());
				retval = true;
				break;
	
			case andromeda.galaxy.top.hindi.radio.R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
						
			case andromeda.galaxy.top.hindi.radio.R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
						
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_off:
	        	if (playlist == null) {
	           		break;		// Nothing to do
	        	}
				setRepeatMode(RepeatMode.OFF, null);
				retval = true;
				break;
					
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_single:
	        	if (playlist == null) {
	           		break;		// Nothing to do
	        	}
	        	setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	retval = true;
				break;
					
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_all:
	        	if (playlist == null) {
	           		break;		// Nothing to do
	        	}
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retval = true;
				break;
					
			case andromeda.galaxy.top.hindi.radio.R.id.goto_current_track:
				// Scrolls only when the service plays this playlist and has a track loaded;
				// subtracting listOffset maps the playlist index back to a row. Otherwise a toast
				// reports that there is no current track.
				if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					retval = true;
					break;
				}
				Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	retval = true;
				break;
	
		}
						
		// Items left with retval false fall through to ActionBarHelper and then to the superclass.
		// These include both shuffle entries, and the repeat entries when there is no playlist.
		return retval || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}	// onOptionsItemSelected
	
	@Override
	protected void onPause() {
		
		ActivityTracker.pauseSession();
		
		ActivityTracker.activityPaused(this);
		super.onPause();
		// List position and player state are saved on every pause. The flag is reset here, and
		// onRetainNonConfigurationInstance, which runs later during a configuration change, sets
		// it again.
		saveListState();
		
		returningFromConfigChange = false;
		
	}	// onPause
	
	// Get data ready about to show an AlertDialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Refilled each time the info dialog is shown. The title falls back to track_has_no_title.
		// Artist, album, year, shoutcast and description each hide their heading, line and text
		// when the value is null or empty.
		if (id == AUDIO_TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(andromeda.galaxy.top.hindi.radio.R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.album_heading);
				View albumLine = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.year_heading);
				View yearLine = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted rather than run now, so it runs after
							// the new description text has been laid out.
							scrollView.post(new ScrollToPositionRunnable30886(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == AUDIO_PROGRESS_DIALOG_ID) {
			// Opening the progress dialog starts the load. Streams are read by URL, assets through
			// an AssetFileDescriptor from the playlist's asset folder (PLAYLIST_PATH without a
			// playlist), and other files by URI. currentLoadTask holds the task so onDestroy can
			// cancel it.
			if (trackInfoItem != null) {
        	
	        	final AudioItem item = trackInfoItem;
	        	
	        	if (item.getTrackType().isStream()) {
	        		this.trackInfoItem = item;
	        		MetadataCallback30886 callback = new MetadataCallback30886(this, item);
	        		UrlLoadTask streamLoadTask = new UrlLoadTask(callback);
	        		currentLoadTask = streamLoadTask;
	        		streamLoadTask.execute(item.getUri());
	 	        	
	        	} else {
	        		this.trackInfoItem = item;
	        		TrackInfoCallback30886 callback = new TrackInfoCallback30886(this, item);
	        		
	    			if (item.isAsset()) {
	    		        MetadataLoadTask assetLoadTask = new MetadataLoadTask(callback);
	    		        currentLoadTask = assetLoadTask;
	
	    		        try {
	    		        	String name = item.getUri();
	    		        	String folder = playlist != null ? playlist.getAssetsFolder() : PLAYLIST_PATH;
	    		        	
	    		        	AssetFileDescriptor fd = null;
							// A non-empty folder is joined to the asset name, so folder X and name
							// a.mp3 open X/a.mp3. An empty or null folder opens the name at the
							// assets root.
							if (folder != null && !"".equals(folder)) {
								name = folder + '/' + name;
								fd = getAssets().openFd(name);
							} else {
								fd = getAssets().openFd(name);
							}
							assetLoadTask.execute(fd);
							
						} catch (IOException e) {
							// When the asset cannot be opened, the request is dropped and
							// ShowTrackInfoRunnable30886 is posted for the item on the UI thread.
							e.printStackTrace();
							currentLoadTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable30886(this, item));
							}
						}
							
	    			} else {
	    				FileLoadTask streamLoadTask = new FileLoadTask(callback);
	    		        currentLoadTask = streamLoadTask;
	    		        String url = item.getUri();
	    		        streamLoadTask.execute(url);
	    			}
	        	}
				
			} else {
				// With no item to look up, UnableToGetTrackInfoRunnable30886 is posted instead of
				// starting a load.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable30886(this));
		        	
				}
			}
		}
	}	// onPrepareDialog
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}	// onPrepareOptionsMenu
		
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from stopped, an expanded playlist is requested again, and a saved one is
		// reloaded with the 24-hour maxAge. Other statuses leave the playlist as it is.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30886_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, then applied to the list view and cleared.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			// Restore positions of list
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}	// onResume
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		returningFromConfigChange = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list scroll state goes to both the bundle and the field. The info dialog's scroll
		// offset is read only while the dialog is showing. These keys must match the ones onCreate
		// reads.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	// Initialize receiver, intent filter, and service binding
    @Override
	protected void onStart() {
		
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		
		// Apply theme color
        ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);

		// Re-read from the preferences on every start.
		playbackMode = PodcastPreferences.getPlayerMode(this);
        
		// Bind to the Audio Service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound on every start while audioCacheBound is false.
		if (!audioCacheBound) {
			// Bind the audio cache service; its connection sets audioCacheBound
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Create audio service receiver
		if (audioServiceReceiver == null) {
        	// Add intent filter and receiver
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Radio30886$AudioServiceReceiver(this);
        	
        	if (audioServiceReceiver != null) {
        		AppReceivers.register(this, audioServiceReceiver, intentFilter);
        		
        	}
        }
		
		
		
        // Create ringtone receiver
		if (setRingtoneReceiver == null) {
        	// Add intent filter and receiver
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        setRingtoneReceiver = new Radio30886$SetRingtoneReceiver(this);
        	
        	if (setRingtoneReceiver != null) {
        		AppReceivers.register(this, setRingtoneReceiver, intentFilter);
        		
        	}
        }
		
        // Create playlist manager receiver
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30886.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistManagerReceiver = new Radio30886$PlaylistManagerReceiver(this);
        	
        	if (playlistManagerReceiver != null) {
        		AppReceivers.register(this, playlistManagerReceiver, intentFilter);
        		
        	}
        }
		
		// Refreshes at once in case the service is already connected; with audioService still null
		// this returns without changes.
		updatePlaybackUi();
	}	// onStart
	 
	@Override
	protected void onStop() {
		
		super.onStop();
				
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistExpandable && !Radio30886_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
        
		// Unbinding also resets bindRequested, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioCacheBound) {
			unbindService(cacheServiceConnection);
			audioCacheBound = false;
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
        
		// Cached views are dropped so they are looked up again after a restart, and any pending
		// spinner request is cleared.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.stopSession();
		
	}	// onStop
	 
	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves
	}
	
}
