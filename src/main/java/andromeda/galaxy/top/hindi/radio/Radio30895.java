/*
 * Activity that lists a radio playlist with play, pause and stop controls, drives an AudioService
 * for playback and uses an AudioCacheService for downloads. onStart binds both services and
 * registers three receivers whose handlers read and write this class's package-private fields;
 * onStop saves an expandable playlist, unbinds the services and unregisters the receivers.
 * Radio30895_PlaylistManager loads, expands and saves the playlist in response to intents, and its
 * replies arrive on the playlist-manager receiver. Shuffle and repeat choices are stored in shared
 * preferences and applied to both the local playlist and the service's. Context menu groups route
 * per-track actions: ringtone setting, sharing, track info dialogs, playback and cache operations.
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

public class Radio30895 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	
	Playlist playlist;
	
	/**
	 * -1 means not computed yet; onCreate fetches it from ActionBarHelper only while it is still
	 * -1.
	 */
	int accentColor = -1; 
    
    /**
     * Set when showProgress runs before the options menu exists; onCreateOptionsMenu calls
     * showProgress again once refreshMenuItem is available. The value is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it from whether
     * the playlist is expandable.
     */
    private boolean needRefreshAction;

	/**
	 * Comes from Playlist.isExpandable and is saved across recreation; it gates the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Non-null only while the menu keeps the refresh item; showProgress and hideProgress swap its
	 * action view.
	 */
	private MenuItem refreshMenuItem; 
	
	/**
	 * Added to list positions to get playlist indexes and subtracted when selecting a row. It is
	 * private and nothing in this class assigns it, so it stays 0 and list positions equal
	 * playlist indexes.
	 */
	private int positionOffset;

    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * One toast reused for every mode message, so a quick run of changes replaces the text instead
     * of stacking toasts.
     */
    private Toast toast = null;
    
	AudioCacheService audioCacheService;
	
	/**
	 * Cleared in onStop after unbinding. Together with bindingInProgress it keeps onStart and
	 * playTrack from binding a second time.
	 */
	boolean serviceConnected = false;

	private boolean bindingInProgress = false;
	
	private View trackInfoView;
	
	/**
	 * Track whose details the please-wait dialog loads. It is set before showDialog(3), saved in
	 * onSaveInstanceState, and cleared when an asset fails to open and in onDestroy.
	 */
	AudioItem gettingItem;
	
	/**
	 * Restored from the saved bundle; while true, onPrepareDialog fills the info view and
	 * onSaveInstanceState records its scroll position.
	 */
	boolean showingTrackInfo;
	
	int trackInfoScrollY;

	private boolean configChanging;

	/**
	 * Each of these feature flags both adds its context menu entry in onCreateContextMenu and
	 * allows the matching action in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareMenuVisible = false;

	/**
	 * Tested in onStart and onStop so the cache connection is bound and unbound once per cycle.
	 */
	boolean cacheBound = false;

	private ServiceConnection audioConnection = new AudioServiceConnection5(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
		          
    private Radio30895$AudioServiceReceiver audioServiceReceiver;

    private Radio30895$SetRingtoneReceiver ringtoneReceiver;

    private Radio30895$PlaylistManagerReceiver playlistManagerReceiver;

    private PlayerMode playerMode = PlayerMode.STREAM;
    
    private final Handler handler = new Handler();

	/**
	 * Blinking cursor task: the receivers start it while paused and stop it on play, stop or
	 * prepare, and onDestroy stops it.
	 */
	RepeatingTask loadingController = new RepeatingTask(new CursorBlinkTask(this));

	/**
	 * updateNowPlaying posts this on the time view with a 1000 ms delay while the service plays.
	 */
	Runnable positionUpdater = new ProgressUpdater9(this);

	SeekBar seekBar;

	TextView timeCurrentView;

	/**
	 * The running track-info loader, kept so onDestroy can cancel it.
	 */
	Cancelable currentLoader;

	AudioService audioService;

	CacheStore pendingLoader;

	private PendingTask pendingTask;

	private TextView trackTitleView;

	private ImageView albumArtView;

	/**
	 * Last text given to setTrackTitle. It is kept even when no title view exists and saved across
	 * recreation, and the receivers compare it with the no_track string.
	 */
	String statusText;

	boolean timeHidden;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * These strings fill the track info dialog (id 2) in onPrepareDialog and are saved and
	 * restored with the instance state.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;
	    
	/**
	 * Builds the "listening to" text for an item: the title, then a parenthesised, comma-separated
	 * list of whichever of album, artist and year are non-empty, then the URI when showsUri is
	 * true. For example, title T with no album, artist A and year 1999 gives T (A, 1999). With no
	 * title, only the URI is used, whatever showsUri says. A null item, or one with neither title
	 * nor URI, gives an empty description, which the listening_to format string still wraps.
	 */
	private String describeItem(AudioItem item) 
	{
		String itemDesc;
		String itemTitle;
		if (item != null) {
			itemTitle = item.getTitle();
    		if (itemTitle != null && itemTitle.length() > 0) {
    			itemDesc = itemTitle;
    			String album = item.getAlbum();
    			String artist = item.getArtist();
    			String year = item.getYear();
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			if (hasAlbum || hasArtist || hasYear) {
    				itemDesc += " (";
    				if (hasAlbum) {
    					itemDesc += album;
    					if (hasArtist) {
        					itemDesc += ", " + artist;
        				}
    					if (hasYear) {
        					itemDesc += ", " + year;
        				}        					        				
    				} else if (hasArtist) {
    					itemDesc += artist;
    					if (hasYear) {
        					itemDesc += ", " + year;
    					}        				
    				} else if (hasYear){
    					itemDesc += year;
    				}
    				itemDesc += ")";  
    			}
    			if (item.showsUri()) {
	    			// itemDesc starts as the non-empty title in this branch, so the separating
	    			// space is always added.
	    			if (itemDesc.length() > 0) {
	    				itemDesc += " ";
	    			}
	    			itemDesc += item.getUri();
    			}
    		} else {
    			String itemPath = item.getUri();
    			if (itemPath != null && itemPath.length() > 0) {
    				itemDesc = item.getUri();
    			} else {
    				itemDesc = "";
    			}
    			
    		}
		} else {
			itemDesc = "";
		}
    	return getString(R.string.listening_to, itemDesc);			
	}
	
	
	/**
	 * Refuses with a long toast when external storage is not mounted, there is no playlist, the
	 * index is invalid, or the track is a live stream. Otherwise it starts SetRingtoneService with
	 * the item, the playlist folder and the RingtoneManager type. getSoundTypeName throws for any
	 * type other than ringtone, notification or alarm.
	 */
	private void setAsRingtone(int selectedTrack, int ringtoneType) {
		// check that external storage is mounted
  		boolean extStorageChecked = "mounted".equals(Environment.getExternalStorageState());
		if (extStorageChecked) {
    		if (playlist != null) {
		    	AudioItem selectedAudio = null;
		    	// An out-of-range index leaves selectedAudio null, which leads to the
		    	// could_not_get_selected_item toast.
		    	if (playlist.isValidIndex(selectedTrack)) {
		    		selectedAudio = playlist.getItem(selectedTrack);
		        }
		    	if (selectedAudio != null) {
		    		if (selectedAudio.getSource().isLiveStream()) {
	    				String msg;
	    				msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));    				
	    				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	    				return;
		    		}
		    		// PHONE_TYPE_NONE marks a device with no cellular radio, and then only the
		    		// ringtone type is refused; notification and alarm sounds still go ahead. A
		    		// missing TelephonyManager counts as having a network.
		    		TelephonyManager telephonyManager = 
		    				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		    		boolean networkAvailable = true;
		    		if (telephonyManager != null) {
		    			int phoneType = telephonyManager.getPhoneType();
			    		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			    			// no cellular radio, e.g. a Wi-Fi only device
			    			networkAvailable = false;
			    		}
		    		}
		    		if (!networkAvailable && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	    				
		    		} else {
		    			// start process to download and set ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", selectedAudio);
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
		    		}	            
		    	} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
    		} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
		} else {
			String msg;
			msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
			Toast.makeText(this,  msg,  Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
	 * milliseconds; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED on the
	 * playlist-manager receiver.
	 */
	private void loadPlaylist(long maxAge) {		
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.LOAD", null, this, Radio30895_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30895_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only gives it the new playlist.
	 * It then restores the first visible row and its pixel offset that saveListState stored (both
	 * default to 0). A null listView skips everything.
	 */
	void bindListAdapter(ListView listView) 
	{
		if (listView != null) {
			if (getListAdapter() == null) {		
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30895));
			} else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE); 
            if (prefs != null) {
		        int listIndex = prefs.getInt("listIndex", 0);
		        int listTop = prefs.getInt("listTop", 0);
		        ListView listView1 = getListView();
		        listView1.setSelectionFromTop(listIndex, listTop);
	        }
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty and a file exists at the cache's
	 * path for that uri.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Gives newPlaylist to the audio service while keeping the track the service is on. If the
	 * service holds a playlist that is neither identical to the activity's nor isSameAs the new
	 * one, the method returns and leaves the service alone. Otherwise, when the service playlist's
	 * index is -1 or does not match the item the service plays, that item is found in newPlaylist
	 * first by item and then by URI. The service's playback state is copied onto newPlaylist
	 * before setPlaylist and refresh. A null service or newPlaylist does nothing.
	 */
	void replaceServicePlaylist(Playlist newPlaylist) {
		AudioService service = audioService;
		if (service != null && newPlaylist != null) {
			Playlist activePlaylist = service.getPlaylist();
			if (activePlaylist != null) {
				Playlist.prepareComparison();
				if (!activePlaylist.isIdenticalTo(playlist)) {
					if (!activePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// same kind of playlist, make sure we're playing the same track
					int selectedItem = activePlaylist.getCurrentTrackIndex();
					if (selectedItem == -1 || !AudioItem.isSameTrack(activePlaylist.getItem(selectedItem), service.getCurrentItem())) {
						AudioItem currentTrackToPlay = service.getCurrentItem();
						if (currentTrackToPlay != null) {
							selectedItem = newPlaylist.indexOf(currentTrackToPlay);
							if (selectedItem == -1) {
								selectedItem = newPlaylist.indexOfUri(currentTrackToPlay.getUri());
							}
						} else {
							selectedItem = -1;
						}
					}
					// if we found a match, set current track to it
					if (newPlaylist.isValidIndex(selectedItem)) {
						newPlaylist.setCurrentTrack(selectedItem);
					}
				}
				newPlaylist.setPlaybackState(service.getPlaybackState());
			}
			service.setPlaylist(newPlaylist);
			service.refresh();
		}
	}

	/**
	 * Applies the shuffle mode to the local and service playlists, stores its name under
	 * PLAYLIST_MODE, and toasts msg when it is non-empty. getPlaylistMode reads this preference
	 * first, so the stored name decides the mode of playlists built or loaded later.
	 */
	private void setPlaylistMode(ShuffleMode shuffleMode, String msg) {
    	if (playlist != null) {
    		playlist.setShuffleMode(shuffleMode);
    	}
    	Playlist audioPlaylist = null;    	
    	AudioService service = audioService;
    	if (service != null) {
    		audioPlaylist = service.getPlaylist();
    	}
    	if (audioPlaylist != null) {
    		audioPlaylist.setShuffleMode(shuffleMode);
    	}
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
            	edit.putString("PLAYLIST_MODE", shuffleMode.name());
            	edit.commit();
        	}
        }
        if (msg != null && msg.length() > 0) {
        	showToast(msg);
        }
	}

	/**
	 * Sets the repeat mode on the service and the local playlist and stores its name under
	 * REPEAT_MODE. The playlist-manager receiver carries it over by reading the old playlist's
	 * mode when it replaces the playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		AudioService service = audioService;
		if (service != null) {
			service.setRepeatMode(repeatMode);
		}
    	Playlist playlistToUpdate1 = playlist;    	
    	if (playlistToUpdate1 != null) {
    		playlistToUpdate1.setRepeatMode(repeatMode);
    	}
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
            	edit.putString("REPEAT_MODE", repeatMode.name());
            	edit.commit();
        	}
        }
        if (msg != null && msg.length() > 0) {
        	showToast(msg);
        }
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
    	}
	}
	
	/**
	 * Shows pause and hides play only when isPlaying is true and this activity's playlist is the
	 * service's; every other case shows play and hides pause. The buttons are looked up on first
	 * use and cached.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean playlistActive = isPlaying && isCurrentPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
	        if (playlistActive) {
	            playButton.setVisibility(View.GONE);
	        } else {
	            playButton.setVisibility(View.VISIBLE);
	        }
		}    
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}    		
		if (pauseButton != null) {
	        if (playlistActive) {
	        	pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	pauseButton.setVisibility(View.GONE);
	        }
		}		
	}
	
	/**
	 * Makes newTrack current, checks the adapter has an item there, then gives the playlist to the
	 * service and starts it with the play action and TRACK_INDEX. The adapter must already be
	 * bound, because getListAdapter is dereferenced without a check. Nothing is sent when no
	 * audioService is set.
	 */
	private void playTrack(int newTrack) {

		if (playlist != null) {
			playlist.setCurrentTrack(newTrack);
		}
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(newTrack);
		if (selectedItem == null) {
			return;
		}
		
		AudioService service = audioService;
		if (service != null) {
			service.setPlaylist(playlist);
			service.refresh();
			service.setAutoPaused(false);
			Intent intent = new Intent(service.getPlayAction(), null, Radio30895.this, service.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", newTrack);
			startService(intent);
			// Clearing the cached title view matters because updateNowPlaying writes the service's
			// title only while trackTitleView is null.
			trackTitleView = null;
	        // The same play intent is used for binding when no connection exists yet; otherwise
	        // the display is refreshed at once.
	        if (!serviceConnected) {
	        	bindingInProgress = true;
	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	        	updateNowPlaying();
	        }
		}
	}
	
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String result;
		switch(ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
			
		return result;
	}
	
	void setTrackTitle(String text)
	{
		// statusText is stored even when the view is missing, so the latest text survives in the
		// saved state and the receivers' checks.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}		
	}

	/**
	 * Builds a fresh playlist (shuffle from getPlaylistMode, repeat OFF) and asks the playlist
	 * manager to expand it from the track resource arrays, save it to the JSON file afterwards,
	 * and reply with PLAYLIST_EXPANDED or ERROR. Progress shows until that reply. If the builder
	 * returns null, a toast appears and the list is rebound to the current playlist.
	 */
	final void expandPlaylist()
	{
		// now expand playlist
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.EXPAND", null, Radio30895.this, Radio30895_PlaylistManager.class);
    	PlaylistBuilder builder = new PlaylistBuilder(this)
    			.setFolder("Radio30895/radio_playlist_263172_271569_30895")
    			.setExpandMode(ExpandMode.AUTOMATIC)
    			.setShuffleMode(getPlaylistMode())
    			.setRepeatMode(RepeatMode.OFF)
    			.setActivityClassName(getClass().getName());
    	Playlist playlist = builder.build();
    	if (playlist != null) {
    		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30895_track_files);
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30895_track_titles);
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30895_track_descriptions);
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30895_track_types);
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30895_playlist.json");
        	intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	showProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            bindListAdapter(listView);
    	}
	}

	/**
	 * Order of preference: the stored PLAYLIST_MODE name, then the local playlist's mode, then the
	 * service's, then SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode constant.
	 */
	final ShuffleMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String savedMode = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode playlistMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
		if (playlistMode == null) {
			Playlist pl = playlist;
			if (pl != null) {
				playlistMode = pl.getShuffleMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					playlistMode = service.getShuffleMode();
				} else {
					playlistMode = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels (0 when no row is laid out) for
	 * bindListAdapter, and, when a playlist exists, its player state name and current track index.
	 * commit writes synchronously.
	 */
	private void saveListState() {
		ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        int listTop = 0;
        View v = listView.getChildAt(0);
        if (v != null) {
        	listTop = v.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
	        if (edit != null) {
	        	edit.putInt("listIndex", listIndex);
	        	edit.putInt("listTop", listTop);
	        	Playlist pl = playlist;
	        	if (pl != null) {
	        		edit.putString("playerState", pl.getPlayerState().name());
	        		int currentTrack = pl.getCurrentTrackIndex();
	        		edit.putInt("currentTrack", currentTrack);
	        	}
	        	edit.commit();
	        }
        }
	}

	/**
	 * True only when the service is set, a local playlist exists, and that playlist isSameAs the
	 * service's.
	 */
	final boolean isCurrentPlaylistActive() {
		boolean playlistActive = false;
		if (audioService != null && playlist != null) {
			playlistActive = playlist.isSameAs(audioService.getPlaylist());
		}
		return playlistActive;
	}

	/**
	 * While the service is active, the text is listening_to around the now-playing text (skipped
	 * when empty or no_track), followed by the item URI if it shows one. Otherwise the local
	 * current item is described with describeItem. An inactive service with no current track
	 * (index -1) leaves the text empty, so it falls back to the app title.
	 */
	private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isActive()) {
			String streamText = audioService.getNowPlayingText();
			if (streamText != null && streamText.length() > 0 && !streamText.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, streamText);
			}
        	AudioItem streamingItem = audioService.getCurrentItem();
        	if (streamingItem != null) {
        		if (streamingItem.showsUri()) {
            		// append the item's address
            		if (shareText.length() > 0) {
            			shareText += " ";
            		}
            		shareText += streamingItem.getUri();
        		}
        	}        
        } else {
 			Playlist localPlaylist = playlist;
			if (localPlaylist != null) {
				int currentTrackIndex = localPlaylist.getCurrentTrackIndex();
				if (currentTrackIndex != -1) {
					AudioItem audioItem = localPlaylist.getCurrentItem();
					shareText = describeItem(audioItem);					
				}
			}
        }
        
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, accentColor));
		}
		
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    return shareIntent;
	}

	/**
	 * Puts an indeterminate progress view on the refresh item. Before the menu exists, it only
	 * sets startProgressWhenReady so onCreateOptionsMenu can apply it later.
	 */
	private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
        	startProgressWhenReady = true;
        }
	}

	/**
	 * Also clears the deferred flag, so a menu created later does not start the progress view.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Refreshes title, time and buttons only when this playlist is the service's. The title is set
	 * only when trackTitleView is null, as it is after onStop or playTrack. A position of -1 shows
	 * 0:00. While playing, positionUpdater is posted once after 1000 ms on the time view, and only
	 * if that view is cached.
	 */
	final void updateNowPlaying() {
		AudioService service = audioService;
		if (service != null && isCurrentPlaylistActive()) {
			if (service.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());						
				}
				int position = service.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (service.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(service.isPlaying());
		}
	}

	/**
	 * Sends the current playlist to the manager to be written to the JSON file; the reply is a
	 * PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.action.SAVE", null, this, Radio30895_PlaylistManager.class);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30895_playlist.json");
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);		
	}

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
	 * Play points the service at the local playlist and starts it at that playlist's current index
	 * (0 when there is no playlist), with player type 3 as in onStart. Pause and stop only send
	 * the service's actions.
	 */
	@Override
	public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
	        if (id == R.id.play) {
				AudioService service = audioService;
				if (service != null) {
					service.setPlaylist(playlist);
					service.refresh();
					Intent intent = new Intent(service.getPlayAction(), null, Radio30895.this, service.getClass());
					int currentTrackIndex = 0;
					if (playlist != null) {
						currentTrackIndex = playlist.getCurrentTrackIndex();
					}
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
	        } else if (id == R.id.pause) {
				AudioService service = audioService;
				if (service != null) {
					// user pause command
					startService(new Intent(service.getPauseAction(), null, Radio30895.this, service.getClass()));
				}
	        } else if (id == R.id.stop) {
	        	AudioService service = audioService;
	        	if (service != null) {
	        		startService(new Intent(service.getStopAction(), null, Radio30895.this, service.getClass()));	        	
	        	}
	        } else if (id == R.id.prev) {
	        	// With this playlist active, prev and next go to the service; otherwise they move
	        	// the local playlist's cursor and redraw the list; with no playlist they show a
	        	// toast.
	        	if (isCurrentPlaylistActive()) {
	        		startService(new Intent(audioService.getPreviousAction(), null, Radio30895.this, audioService.getClass()));
	        	} else if (playlist != null) {
	    			playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
	        	} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.next) {
	        	if (isCurrentPlaylistActive()) {
	        		startService(new Intent(audioService.getNextAction(), null, Radio30895.this, audioService.getClass()));
	        	} else if (playlist != null) {
	    			playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
	        	} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.indicator_shuffle_box) {
	        	if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
	        		setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
	        	} else {
	        		setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
	        	}
	        } else if (id == R.id.indicator_repeat_box) {
	        	// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
	        	// current mode counts as OFF, so the next is ONE_TRACK.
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
				default:
					break;
	        	}
	        }
    	}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// The item id holds the list position and the group id the action; adding positionOffset
		// gives the playlist index. Recognised groups return true even when their flag is off or
		// the lookup fails, so the menu selection is consumed. Unknown groups return the
		// superclass result, and an id of -1 goes to the superclass too.
		boolean handled = false;
		int selectedTrack = item.getItemId();
		if (selectedTrack != -1) 
		{			
			selectedTrack += positionOffset;
			switch (item.getGroupId()) {
			case 1:
				// set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(selectedTrack, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				// set as notification sound
				if (notificationEnabled) {
					setAsRingtone(selectedTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				// set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(selectedTrack, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
				    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
				    	if (selectedAudio != null) {
							String streamText = describeItem(selectedAudio);
							
							String shareText = streamText;
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, accentColor));
							}
							
						    // start the share intent
						    shareIntent = new Intent(Intent.ACTION_SEND);
						    shareIntent.setType("text/plain");
						    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				    	} else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    	}
					} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6:
				// show track info
				if (playlist != null) {
			    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
			        if (selectedAudio != null) {
			        	// The please-wait dialog (id 3) opens, and its onPrepareDialog starts
			        	// loading details for gettingItem.
			        	selectedAudio.getSource().isLiveStream();
		            	gettingItem = selectedAudio;
			            showDialog(3);
			        }
		        }
				handled = true;
				break;
			// Groups 11 and 12 differ only in the third download argument and AUTOPLAY, which are
			// true for 11. Both skip non-downloadable items and live streams, and send a DOWNLOAD
			// intent to the cache service when it is not bound.
			case 11:
				// download now
				if (playlist != null) {
			    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
			    	if (selectedAudio != null) {
			        	if (selectedAudio.isDownloadable()) {
					    	if (!selectedAudio.getSource().isLiveStream()) {
			        			AudioCacheService service = audioCacheService;
			        			if (service != null) {
			        				service.download(selectedAudio.getUri(), false, true);
			        			} else {
									Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30895.this, AudioCacheService.class);
									intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedAudio.getUri());
									intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
									startService(intent);
			        			}
					    	}
			        	}
			    	}
		        }
				handled = true;
				break;
			case 12:
				// download
				if (playlist != null) {
			    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
			    	if (selectedAudio != null) {
			        	if (selectedAudio.isDownloadable()) {
					    	if (!selectedAudio.getSource().isLiveStream()) {
			        			AudioCacheService service = audioCacheService;
			        			if (service != null) {
			        				service.download(selectedAudio.getUri(), false, false);
			        			} else {
									Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, Radio30895.this, AudioCacheService.class);
									intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedAudio.getUri());
									intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
									startService(intent);
			        			}
					    	}
			        	}
			    	}
		        }
				handled = true;
				break;
			case 13:
				// cancel download
				if (playlist != null && audioCacheService != null) {
			    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
			    	if (selectedAudio != null) {
				    	audioCacheService.cancelDownload(selectedAudio.getUri());
			        }
		        }
				handled = true;
				break;
			case 14:
				// play
				playTrack(selectedTrack);
				handled = true;
				break;
			case 15:
				// play single song
				playTrack(selectedTrack);
				handled = true;
				break;
			case 16:
				// pause
		    	AudioService service = audioService;  
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds.
				if (service != null && playlist != null 
						&& playlist.isSameAs(service.getPlaylist()) && playlist.isCurrentTrack(selectedTrack)) {
					service.refresh();
					service.setAutoPaused(false);
					startService(new Intent(service.getPauseAction(), null, Radio30895.this, service.getClass()));
				}
				handled = true;
				break;
			case 17:
				// stop
		    	service = audioService;
				if (service != null && playlist != null 
						&& playlist.isSameAs(service.getPlaylist()) && playlist.isCurrentTrack(selectedTrack)) {        				
    				service.refresh();
    				service.setAutoPaused(false);
    				startService(new Intent(service.getStopAction(), null, Radio30895.this, service.getClass()));
				}
				handled = true;
				break;
			case 18:
				// delete single file
            	AudioService localService = audioService;
				// When the row is the service's current track, the service deletes it; in either
				// case the cache entry for its URI is set to 0 through putInt and the list is
				// redrawn. A row that is not playing with no cache service bound changes nothing.
				if (localService != null && playlist != null) {	            	
                	boolean playlistUpdated;
    				if (playlist.isSameAs(localService.getPlaylist()) && playlist.isCurrentTrack(selectedTrack)) {
        				localService.refresh();
        				localService.setAutoPaused(false);
        				localService.deleteCurrentTrack();
        				if (audioCacheService != null) {
        					audioCacheService.putInt(playlist.getTrackUri(selectedTrack), 0);
        				}
        				playlistUpdated = true;
                	} else if (audioCacheService != null) {
    					audioCacheService.putInt(playlist.getTrackUri(selectedTrack), 0);
    					playlistUpdated = true;
                	} else {
                		playlistUpdated = false;
                	}
                    if (playlistUpdated) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	        			if (listAdapter != null) {
	        				listAdapter.notifyDataSetChanged();
	        			}
                    }
            	}
				handled = true;
				break;
			case 19:
				// delete cache file
				if (playlist != null) {
			    	AudioItem selectedAudio = playlist.getItem(selectedTrack);
			    	if (selectedAudio != null) {
			        	// Without a bound cache service, deletion goes through a DELETE intent
			        	// carrying the URI.
			        	AudioCacheService cacheService = audioCacheService;
			        	if (cacheService != null) {
			        		cacheService.deleteItem(selectedAudio.getUri());
			        	} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, Radio30895.this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedAudio.getUri());
							startService(intent);
			        	}			        			 
			    	}
		        }
				handled = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

 
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Inflates the list layout with radio_controls in place of the stub, wires the buttons,
    	// applies the accent color and registers the list for context menus. Saved state restores
    	// track info, status text and progress flags. Then, unless the manager is already loading,
    	// an expandable playlist is loaded from its file, while a non-expandable one is built from
    	// resources and bound directly.
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.radio_controls);
        	// NO_ID lets the inflated controls keep their own root id instead of taking the
        	// stub's.
        	viewStub.setInflatedId(View.NO_ID);
        	View controls = viewStub.inflate();
	        if (controls == null) {
	        	viewStub.setVisibility(View.GONE);
	        }
        }
        
    	// add onclick listeners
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
    	
		if (accentColor == -1) {
			accentColor = ActionBarHelper.getAccentColor(this);
		}
		
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setHomeEnabled(actionBar, false);
        	ActionBarHelper.applyAccentColor(actionBar, accentColor);
        }    	
        ListView listView = getListView();
        registerForContextMenu(listView);
                    
        View backFrosting = findViewById(R.id.background_frosting);
        if (backFrosting != null) {
        	final int frostColor = 0x7F333333;
        	backFrosting.setBackgroundColor(frostColor);
        }

  	    boolean trackInfoPending;
    	if (savedInstanceState != null) { 
    		// restore saved state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch was in progress or the dialog was showing.
			trackInfoPending = gettingItem != null ? true : showingTrackInfo;
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		// restore status text
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	} else {
    		trackInfoPending = false;
    	}

    	if (!Radio30895_PlaylistManager.isLoading(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio30895_track_types, R.array.Radio30895_track_files);
    		if (playlistExpandable) {
				// start playlist load, expand will be done if not previously loaded
				needRefreshAction = true;
				// maxAge is 24*60*60*1000 = 86,400,000 ms normally, and 0 when track info is
				// showing or pending.
				long maxAge = ((!showingTrackInfo && !trackInfoPending) ? 24L*60L*60L*1000L : 0L);
				loadPlaylist(maxAge);				
    		} else {
				// create default playlist
				PlaylistBuilder builder = new PlaylistBuilder(this)
					.setFolder("Radio30895/radio_playlist_263172_271569_30895")
	    			.setTrackResources(this, R.array.Radio30895_track_files, R.array.Radio30895_track_titles, R.array.Radio30895_track_descriptions, R.array.Radio30895_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName(this.getClass().getName());
				playlist = builder.build();
				bindListAdapter(listView);
	    	}
 		} else {
 			if (savedInstanceState == null) {
 				// On a fresh start the flags are computed here; otherwise both came from the
 				// bundle.
 				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio30895_track_types, R.array.Radio30895_track_files);
 			}
	    	// A load already in progress gets no new request; only the progress indicator is
	    	// restored when the manager is expanding.
	    	if (Radio30895_PlaylistManager.isExpanding(this)) {
	    		showProgress();
	    	}
    	}

    	// Set hardware volume controls
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	ActivityTracker.activityCreated(this);
    	       
        EulaChecker.checkEula(this);
	}

    
	@Override
    public void onCreateContextMenu(     
    		ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo) {   
    	
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;

		// Entries are added only for a valid playlist index. Each item id stores info.position,
		// not the offset index, and onContextItemSelected adds positionOffset back. Only the track
		// info group 6 and groups 1 to 4 are added here.
		int selectedTrack = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(selectedTrack)) {
	    	AudioItem selectedAudio = playlist.getItem(selectedTrack);					
	        if (selectedAudio != null) {
				menu.setHeaderTitle(selectedAudio.getTitle());
				menu.add(6, info.position , 0, R.string.audio_context_menu_track_info);
	        } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
    		if (ringtoneEnabled) {
    			menu.add(1, info.position , 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(2, info.position , 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3, info.position , 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(4, info.position , 0, R.string.audio_context_menu_share);
    		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
	    // Dialog ids: 0 is the about dialog, 2 is the track info dialog built around trackInfoView
	    // (filled in onPrepareDialog), and 3 is an indeterminate please-wait dialog whose cancel
	    // goes to CancelTaskListener8.
	    Dialog dialog;
		switch(id) {
	    case 0:
	    	// about dialog
   	        dialog = AboutDialogBuilder.createAboutDialog(this);
	        break;
	    case 2:
	    	// track info dialog
	    	LayoutInflater inflater = LayoutInflater.from(this);
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        
            dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, 
	            		new DialogClickListener5(this))
	            .setOnCancelListener(
	            		new DialogCancelListener6(this))
	            .create();
	        break;
	    case 3:
	    	// please wait dialog
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new CancelTaskListener8(this));
	        break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item is kept only when shareMenuVisible, and its provider gets a share intent
        // built now, so the text reflects playback at menu creation.
        if (shareMenuVisible) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
        		actionProvider.setShareHistoryFileName("share_history.xml");
        		actionProvider.setShareIntent(createShareIntent());
        	}
        } else {
			menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is captured only when needRefreshAction, and deferred progress is shown
        // now that the item exists. Otherwise the item is removed and the field cleared, so
        // showProgress goes back to deferring.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) {
	        	showProgress();
	        }
        } else {
        	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
        }
	    // Returns true only if the superclass also returns true.
	    result = super.onCreateOptionsMenu(menu) && result;
	    return result;
	}

	@Override
	protected void onDestroy() 
	{
    	ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		// Cancels any track-info load and drops references so late callbacks find null; then the
		// blink task stops and the album art drawables are released.
		Cancelable asyncTask = currentLoader;
		if (asyncTask != null) {
			asyncTask.cancel(true);
			currentLoader = null;
		}
		gettingItem = null;
		audioService = null;
		loadingController.stop();
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {    	
    	// A negative index after adding positionOffset is ignored, but the superclass still gets
    	// the click.
    	int selectedTrack = position + positionOffset;
    	if (selectedTrack >= 0) {
    		playTrack(selectedTrack);
    	}    	
    	super.onListItemClick(l, v, position, id);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{    
		// The shuffle items leave handled false, so they also reach ActionBarHelper and the
		// superclass. The repeat items count as handled only when a playlist exists.
		boolean handled = false;
	    switch (item.getItemId()) {
	    case R.id.stop:
			if (audioService != null) {
				// user stop command
				startService(new Intent(audioService.getStopAction(), null, Radio30895.this, audioService.getClass()));
			}
			handled = true;
			break;
	    case R.id.refresh:
	    	// keep playing audio, reload items
	    	saveListState();
	    	// now expand playlist
	    	expandPlaylist();
			handled = true;
			break;
	    case R.id.share:
	    	startActivity(createShareIntent());
	    	handled = true;
	    	break;
	    case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
	    case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
	    case R.id.repeat_mode_off:
	    	if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
    			handled = true;
	    	}
			break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
    			handled = true;
	    	}
			break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			handled = true;
	    	}
			break;
	    case R.id.goto_current_track:
	    	Playlist pl = playlist;
	    	if (pl != null) {
	    		AudioService service = audioService;
	    		// Selects the service's current row only when the playlists match and a track is
	    		// loaded; the break inside skips the no_current_track toast.
	    		if (service != null && pl.matches(service.getPlaylist()) && service.isTrackLoaded()) {
	    			// Show the row of the track that the service plays.
	    			getListView().setSelection(pl.getCurrentIndex() - positionOffset);
	    			handled = true;
	    			break;
	    		}
	    	}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
	    }
	    handled = handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	    return handled;
	}

	@Override
    protected void onPause()
    {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
    	super.onPause();    	
    	// The list position and current track are saved on every pause. configChanging is reset
    	// here after onRetainNonConfigurationInstance set it.
    	saveListState();
   		configChanging = false;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        TextView tv;
        ScrollView sl;
        // For dialog 2, the title always shows and falls back to track_has_no_title. Artist,
        // album, year, SHOUTcast and description each show their heading, divider and text only
        // when the string is non-empty, and are hidden otherwise. A present description also posts
        // a ScrollToBottomTask on the scroll view.
        if (id == 2) {
        	// set track properties in the dialog
        	if (showingTrackInfo && trackInfoView != null) {
        		View trackInfoView = this.trackInfoView;
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            		tv.setText(trackInfoTitle);
	            	} else {
	            		tv.setText(getString(R.string.track_has_no_title));
	            	}
				}
				
			//*********** artist ***********	        		
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);								
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);	
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);								
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);	
					}
				}									
				
			//*********** album ***********	        		
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);								
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);	
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);								
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);	
					}
				}
			//*********** year ***********	        		
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);								
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);	
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);								
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}					
					if (tv != null) {
						tv.setVisibility(View.GONE);	
					}
				}
				
			//*********** shoutcast ***********	        		
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);								
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);	
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);								
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}					
					if (tv != null) {
						tv.setVisibility(View.GONE);	
					}
				}
				
			//*********** description ***********	        		
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);								
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);	
	            		sl = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	            		if (sl != null) {
	            			sl.post(new ScrollToBottomTask(this, sl));
	            		}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);								
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}					
					if (tv != null) {
						tv.setVisibility(View.GONE);	
					}
				}
        	}
		} else if (id == 3) {
			// Starts the loader for gettingItem: UrlLoadTask on the URI for live streams,
			// MetadataLoadTask on an asset descriptor for assets, FileLoadTask on the URI for
			// everything else. The loader goes into currentLoader so it can be cancelled. With no
			// gettingItem, an error toast task is posted instead.
			AudioItem trackInfo = gettingItem;
			if (trackInfo != null) {
        		// get track properties
	        	final Playlist localPlaylist = playlist;
            	final AudioItem gettingTrackInfo = trackInfo;
            	if (gettingTrackInfo.getSource().isLiveStream()) {
	            	UrlLoadTask streamInfoTask = 
	            		new UrlLoadTask(
                				new StreamInfoLoadedListener(
            						this, gettingTrackInfo));        	            				
	            	currentLoader = streamInfoTask;
	            	streamInfoTask.execute(new String[]{gettingTrackInfo.getUri()});  	
            	} else {
            		TrackDetailsLoadedListener progressListener = 
            			new TrackDetailsLoadedListener(this, gettingTrackInfo);
	            	if (gettingTrackInfo.isAsset()) {
	    	        	MetadataLoadTask audioFileInfoLoader = 
    	    	    			new MetadataLoadTask(progressListener);
	    	        	currentLoader = audioFileInfoLoader;
    			    	try {
    			        	String assetPath = gettingTrackInfo.getUri();
    			        	// Asset URIs get the playlist folder as a prefix; with no playlist the
    			        	// fixed folder is used, so a.mp3 becomes
    			        	// Radio30895/radio_playlist_263172_271569_30895/a.mp3.
    			        	String folder = (localPlaylist != null) ? localPlaylist.getFolder() : "Radio30895/radio_playlist_263172_271569_30895";
    			        	if (folder != null && !"".equals(folder)) {
    			        		assetPath = folder + "/" + assetPath;
    			        	}
        			    	AssetFileDescriptor assetFile = getAssets().openFd(assetPath);
        			    	audioFileInfoLoader.execute(new AssetFileDescriptor[]{assetFile});
    			    	} catch (IOException e) {
	    			    	// When the asset cannot be opened, the loader and pending item are
	    			    	// cleared and a PlaylistLoadTask is posted with the item.
	    			    	e.printStackTrace();
	    			    	currentLoader = null;
	    			    	gettingItem = null;
	    			    	if (handler!= null) {
	    			    		handler.post(new PlaylistLoadTask(this, trackInfo));
	    			    	}
    			    	}
	            	} else {
		    			FileLoadTask audioFileInfoLoader = new FileLoadTask(progressListener);
		    			currentLoader = audioFileInfoLoader;
		    			audioFileInfoLoader.execute(new String[]{gettingTrackInfo.getUri()});
	            	}
            	}
    		} else if (handler != null) {
	    		handler.post(new TrackInfoErrorToast5(this));
	    	}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final boolean result = true;
	    return super.onPrepareOptionsMenu(menu) && result;
	}

	@Override
    protected void onRestart() 
    {
    	super.onRestart();
		// For expandable playlists, the manager's stored status decides: EXPANDED starts a new
		// expansion, SAVED reloads the file with a one-day maxAge (86,400,000 ms), and any other
		// status does nothing.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			// check playlist to see current status
	    	PlaylistStatus status = Radio30895_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
		    } else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24*60*60*1000; // 24 hrs
				loadPlaylist(maxAge);
	    	}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        // The saved list state is applied once, then cleared so a later resume keeps the current
        // scroll position.
        if (listState != null)
        { 
            getListView().onRestoreInstanceState(listState);
            listState = null;
        } 
    	ActivityTracker.activityResumed(this);

    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
        // The list state is also kept in the field, so onResume reapplies it if the activity is
        // not recreated.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
    	final AudioItem trackInfo = gettingItem;
		if (trackInfo != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfo);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the value last
		// stored in trackInfoScrollY is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
	        	trackInfoScrollY = scrollView.getScrollY();
	        	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
	    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    savedInstanceState.putString("StatusText", statusText);
	}

	@Override
    protected void onStart() 
    {
		super.onStart();
       	ActivityTracker.activityStarted(this);

       	ActionBarHelper.applyAccentColor(getSupportActionBar(), accentColor);
       	
		playerMode = PodcastPreferences.getPlayerMode(this);
		
		// bindingInProgress blocks a second bind before the connection callback arrives. Each
		// receiver is created and registered only when onStop has cleared it, so each is
		// registered once per start.
		if (!serviceConnected && !bindingInProgress) {
			bindingInProgress = true;
           	Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
           	intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
           	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
	   	if (audioServiceReceiver == null) {
	        final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Radio30895$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	AppReceivers.register(this, audioServiceReceiver, filter);
	        }
	   	}
	   	if (ringtoneReceiver == null) {
	        final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Radio30895$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	AppReceivers.register(this, ringtoneReceiver, filter);
	        }
	   	}
	   	if (playlistManagerReceiver == null) {
	        final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("andromeda.galaxy.top.hindi.de.Radio30895.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Radio30895$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	AppReceivers.register(this, playlistManagerReceiver, filter);
	        }
	   	}
	   	
		// When audioService is not yet set, isCurrentPlaylistActive is false and this changes
		// nothing.
		updateNowPlaying();
    }

    @Override
    protected void onStop() 
    {
    	super.onStop();
    	// Saves the playlist unless the manager is already saving it. The audio connection is
    	// unbound only when serviceConnected is set.
    	if (playlistExpandable && !Radio30895_PlaylistManager.isSaving(this)) {
            savePlaylist();
    	}
	    if (pendingTask != null) {
	    	pendingTask.cancel(true);
	    	pendingTask = null;
	    }
    	if (serviceConnected) {
	    	unbindService(audioConnection);
	    	serviceConnected = false;
	    	bindingInProgress = false;
	    }
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
	   	if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	   	}
	   	if (ringtoneReceiver != null) {
	        unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null;
	   	}
	   	if (playlistManagerReceiver != null) {
	        unregisterReceiver(playlistManagerReceiver);
	        playlistManagerReceiver = null;
	   	}
	   	// Drops the views cached by the receivers and setTrackTitle; with the title view null,
	   	// updateNowPlaying sets the title again on the next start.
	   	trackTitleView = null;
	   	seekBar = null;
    	hideProgress();
    	ActivityTracker.stopSession();
    }		
    
    @Override
    protected void onUserLeaveHint()
    {
    }

    
	/**
	 * Returns the bound cache service, or null while it is not bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
