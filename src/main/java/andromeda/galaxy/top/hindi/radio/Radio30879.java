/*
 * Shows a radio playlist in a list activity and lets the user play its tracks through a bound
 * AudioService, with a separate playlist manager service that loads, expands and saves the
 * playlist in the background. onCreate either builds the playlist directly from track resources or
 * asks the manager to load or expand it. The answer arrives later as a broadcast to
 * PlaylistManagerReceiver, which replaces the playlist field, hands it to the audio service and
 * rebinds the list adapter. onStart binds the audio and cache services and registers the three
 * receivers, and onStop saves the playlist, unbinds and unregisters them. Buttons, the options
 * menu and the context menu turn user actions into intents for the audio, cache and ringtone
 * services, while AudioServiceReceiver mirrors playback state back into the title, time readout
 * and play/pause buttons.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView.AdapterContextMenuInfo;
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate, and meets
 * CacheOwner through getAudioCacheService at the end of the class.
 */
public class Radio30879 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
	/**
	 * Passed to bindService for AudioService, both in onStart and in playTrack when no service is
	 * bound yet; onStop unbinds it only when serviceBound is set.
	 */
	private ServiceConnection listConnection;
	/**
	 * Null means not registered, which lets onStart register it once per start; onStop unregisters
	 * it and sets it back to null.
	 */
	private PlaylistManagerReceiver playlistReceiver;
	private Cancelable loadTask;
	
	/**
	 * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset, so both skip that work while it is still null.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the text sections of dialog 2; onPrepareDialog hides any section
	 * whose string is null or empty, and onSaveInstanceState and onCreate carry all of them across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose information dialog 3 is fetching; set by the context menu's track info entry,
	 * saved under GettingTrackInfo, and cleared in onDestroy or when an asset cannot be opened.
	 */
	AudioItem pendingTrack;
	
	/**
	 * Task loading track information for dialog 3, kept so onDestroy can cancel it; each
	 * preparation of dialog 3 replaces it.
	 */
	Cancelable loadingTask;
	/**
	 * True when the track resources let the playlist manager expand the playlist; it decides
	 * whether onRestart reloads or re-expands and whether onStop saves.
	 */
	private boolean playlistExpandable;
	private boolean configRetained;
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Set when refresh progress was requested before refreshItem existed; onCreateOptionsMenu then
	 * shows it, and the flag is saved so the request outlives recreation.
	 */
	private boolean refreshing;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is only set when the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	// Whether the elapsed time is hidden by the last blink.
	boolean timeHidden;
	
	// added to a list position to get the playlist index
	private int listOffset;
	
	Playlist playlist;
	CacheStore trackSource;
	SeekBar seekBar;
	
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast;
	
	String statusText;
	
	/**
	 * -1 marks the accent colour as not yet fetched; onCreate fetches it once and onStart
	 * reapplies it to the action bar on every start.
	 */
	int themeColor;
	
	private PlayerMode playerType;
	
	AudioService audioService;		
	/**
	 * Connection used to bind AudioCacheService in onStart; onStop unbinds it only when cacheBound
	 * is set.
	 */
	private ServiceConnection audioConnection;
	private AudioServiceReceiver audioServiceReceiver;
	
	AudioCacheService cacheService;
	boolean cacheBound;
	
	private SetRingtoneReceiver ringtoneReceiver;
	
	// flags controlling which actions the context menu offers
	boolean serviceBound;
	/**
	 * onStart binds only when neither serviceBound nor bindRequested is set, so a bind already
	 * requested is not repeated; onStop clears both only after unbinding a bound service.
	 */
	private boolean bindRequested;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	boolean pendingLoad;
	
	// handler used to post messages back to the UI thread
	private final Handler handler;
	
	/**
	 * Started when playback is paused and stopped on every other state change and in onDestroy;
	 * stopProgressUpdates also makes the time view visible again in case a run left it hidden.
	 */
	RepeatingTask progressUpdater;
	Runnable timeTicker;

	public Radio30879() {
		themeColor = -1;
		playerType = PlayerMode.STREAM;
		toast = null;
		serviceBound = false;
		bindRequested = false;
		ringtoneEnabled = false;
		notificationEnabled = false;
		alarmEnabled = false;
		shareEnabled = true;
		shareMenuEnabled = false;
		pendingLoad = false;
		// Built with the no-argument constructor while the activity is constructed, so its posts
		// run on the main thread's looper.
		handler = new Handler();
		
		// The connections and runnables each hold this activity, so once bound or run they act on
		// its fields.
		listConnection = new RadioServiceConnection22(this);
		audioConnection =  new CacheServiceConnection22(this);
		
		progressUpdater = new RepeatingTask(new BlinkRunnable22(this));

		// updates the time readout while a track is playing
		timeTicker = new ProgressUpdater23(this);
	}
	
	/**
	 * Builds the listening_to text for one item: the title, then any non-empty artist, album and
	 * year in parentheses joined by ", ", then the URL for linked items. For example, title
	 * "Song", empty artist, album "Live" and year "1999" give "Song (Live, 1999)". An untitled
	 * item falls back to its URL, and a null item or one with neither title nor URL gives an empty
	 * description.
	 */
	private String describeTrack(AudioItem track) {
		boolean hasArtist, hasAlbum, hasYear;
		String title, artist, album, year, url, result;
		
		if (track != null) {
			title = track.getTitle();
			if ((title != null) && (title.length() > 0)) {
				artist = track.getArtist();
				album = track.getAlbum();
				year = track.getYear();
				hasArtist = ((artist != null) && (artist.length() > 0));
				hasAlbum = ((album != null) && (album.length() > 0));
				hasYear = ((year != null) && (year.length() > 0));
								
				// if the track has tags, list them in parentheses
				result = title;
				
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					
					if (hasArtist) {
						result += artist;
						
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasAlbum) {
						result += album;
						
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasYear) {
						result += year;
					}						
					result += ")";
				}
				
				// append the track's location if it is linked
				if (track.isLinked()) {
					// The title is known to be non-empty in this branch, so the URL is always
					// preceded by a space here.
					result += (result.length() > 0) ? " " : "";
					result += track.getUrl();
				}
			}
			else {
				url = track.getUrl();
				if ((url != null) && (url.length() > 0)) {
					result = track.getUrl();
				}
				else {
					result = "";
				}
			}
		}
		else {
			result = "";
		}
		// Every path is wrapped in the listening_to resource, so an empty description still comes
		// back as that resource formatted with an empty argument.
		result = getString(R.string.listening_to, result);
		return result;
	}
	
	/**
	 * Asks SetRingtoneService to use the selected playlist item as a
	 * ringtone, notification sound or alarm sound.
	 * 
	 * @param index selected item in playlist
	 * @param ringtoneType RingtoneManager type to set
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		AudioItem item;
		String extState;
		TelephonyManager teleMan;
		boolean okToPlay = true;

		extState = Environment.getExternalStorageState();

		if ("mounted".equals(extState)) {
			if (playlist != null) {
				if (playlist.hasIndex(index)) {
					item = playlist.getItem(index);
				}
				else {
					item = null;
				}
				
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(Radio30879.this,
										getString(R.string.unable_to_set_live_stream, 
												describeRingtoneType(ringtoneType)),
										Toast.LENGTH_LONG).show();
					}
					// a ringtone can only be set on a device with a phone
					else {
						teleMan = (TelephonyManager) 
								getSystemService(Context.TELEPHONY_SERVICE);
						// Only a ringtone is refused, and only when a TelephonyManager exists and
						// reports PHONE_TYPE_NONE; a missing TelephonyManager counts as a phone,
						// and notification or alarm sounds are always allowed past this step.
						if ((teleMan == null) ||
								(teleMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
							okToPlay = true;
						}
						else {
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								okToPlay = false;
							}
							else {
								okToPlay = true;
							}
						}
						if (okToPlay == false) {
							Toast.makeText(Radio30879.this, 
											R.string.unable_to_set_ringtone_on_wifi, 
											Toast.LENGTH_LONG).show();
							
						}
						else {
							// The service receives the item, the playlist folder and the
							// RingtoneManager type; its result comes back as broadcasts that
							// SetRingtoneReceiver accepts without further action.
							Intent intent = 
									new Intent(this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", 
															playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", 
																ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(Radio30879.this, 
						R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Radio30879.this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Radio30879.this, 
						getString(R.string.unable_to_set_no_external_storage,
										describeRingtoneType(ringtoneType)), 
						Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
	 * PlaylistManagerReceiver turns into a new playlist or a call to expandPlaylist. onCreate
	 * passes 86400000 ms (24 hours) or 0, and onRestart always passes 86400000.
	 */
	private void loadPlaylist(long maxAge) {	
		// the playlist manager service loads the saved playlist if it is
		// not older than maxAge
		Intent intent = new Intent(
			"andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.LOAD", 
			null, 
			Radio30879.this, 
			Radio30879_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30879_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Sets this activity's ListAdapter to the Playlist assigned to
	 * the activity.
	 * 
	 * @param listView the ListView which hosts this activity
	 */
	private void bindListAdapter(ListView listView) {
		int index;
		int top;
		SharedPreferences prefs;
		PlaylistAdapter adapter = null;

		if (listView != null) {
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(
					Radio30879.this, 
					playlist, 
					R.layout.audio_list_row_radio30879);
				setListAdapter(adapter);
			}
			else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			// With no stored values both default to 0, so the list opens at its first row.
			prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);			
			}
		}
	}
			
	/**
	 * Applies the mode to this activity's playlist, to the service's playlist, and to the
	 * PLAYLIST_MODE preference; once written, that preference is what currentShuffleMode returns
	 * first, so the choice survives new playlists.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		
		// The service's playlist is updated on its own because it can be a different object from
		// this activity's playlist, for example when syncServicePlaylist returned without handing
		// a new one over.
		Playlist listSource;
		
		if (audioService != null) {
			listSource = audioService.getPlaylist();
		}
		else {
			listSource = null;
		}
		
		if (listSource != null) {
			listSource.setShuffleMode(mode);
		}
		
		// commit writes synchronously, so currentShuffleMode called right after sees the new
		// value.
		SharedPreferences prefs = 
						getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Sets the mode on the service and on this activity's playlist and stores its name under
	 * REPEAT_MODE; nothing in this class reads REPEAT_MODE back, and loaded or expanded playlists
	 * are forced to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = 
						getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {				
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Null or empty messages are ignored, which lets the menu handlers pass null to skip the
	 * toast.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {		
			if (toast == null) {
				toast = Toast.makeText(
					Radio30879.this, 
					"", 
					Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only when playback is running and the service plays this activity's
	 * playlist; in every other case the play button shows. Buttons are looked up lazily, so a call
	 * before the controls are inflated does nothing.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean controlling;
		
		controlling = playing && isPlayingPlaylist();
			
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (controlling) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (controlling) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when a cache service is present, the URL is non-empty and a file exists at the
	 * path the cache service reports for that URL.
	 */
	boolean isCached(String url) {
		return (cacheService != null) && (url != null) && (url.length() > 0)
				&& new File(cacheService.getCachedPath(url)).exists();
	}

	/**
	 * Makes the index current in this playlist, gives the playlist to the service and starts its
	 * play action with that index. If the service is not bound yet it binds first; otherwise it
	 * refreshes the now-playing display straight away.
	 */
	private void playTrack(int index) {
		AudioItem item;
		Intent intent;
		
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Relies on bindListAdapter having set an adapter; list positions and playlist indexes
		// coincide here because listOffset stays 0 in this class.
		item = (AudioItem) getListAdapter().getItem(index);
		
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			
			// play the designated index rather than the next one
			audioService.setAutoPlay(false);
			intent = new Intent(
					audioService.getPlayAction(), 
					null, 
					Radio30879.this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Dropping the cached title view makes the next updateNowPlaying set the title again,
			// since that method only sets it when the view is not cached.
			trackTitleView = null;
			
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, listConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateNowPlaying();
			}
		}
	}
	
	/**
	 * Hands a newly loaded playlist to the AudioService, keeping the
	 * service's current track and player state where possible.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		Playlist current;
		AudioItem item;
		int index;
		
		if ((audioService != null) && (newPlaylist != null)) {
			current = audioService.getPlaylist();
			if (current != null) {
				Playlist.initialize();
				// The comparison is against the playlist field, which both receivers have already
				// set to newPlaylist before calling here.
				if (current.isSameAs((Object) playlist) == false) {
					if (current.containsAll(newPlaylist) == false) {
						return;
					}
					index = current.getCurrentIndex();
					if ((index == -1) || 
							(AudioItem.isSameItem(current.getItem(index), audioService.getCurrentItem()) == false)) {
						item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUrl(item.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// Only an index that newPlaylist accepts is applied; when nothing matched, its
					// current index is left as it was.
					if (newPlaylist.hasIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}
			
	/**
	 * The view is looked up lazily and cached, so calls before the controls exist or after they
	 * are gone do nothing.
	 */
	void setTimeText(String s) {
		if (timeCurrentView == null) {
			timeCurrentView =  (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(s);
		}
	}
	
	/**
	 * Callers only pass RingtoneManager's ringtone, notification or alarm types; any other value
	 * throws IllegalArgumentException.
	 */
	private String describeRingtoneType(int type) {
		String description;

		if (type == RingtoneManager.TYPE_RINGTONE) {
			description = getString(R.string.ringtone);
		}
		else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			description = getString(R.string.notification_sound);
		}
		else if (type == RingtoneManager.TYPE_ALARM) {
			description = getString(R.string.alarm_sound);
		}
		else {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return description;
	}
	
	/**
	 * Keeps the text in statusText as well, which is saved with the instance state and compared
	 * against the no_track text when playback stops.
	 */
	private void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) { 
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {		
			trackTitleView.setText(s);
		}    			
	}
	
	/**
	 * Sends the manager a base playlist with the fixed id, automatic expansion, the current
	 * shuffle mode and repeat off, plus the resource arrays for files, titles, descriptions and
	 * track types. SAVE_AFTER_EXPANDING asks the manager to store the result, and the expanded
	 * list comes back as PLAYLIST_EXPANDED. Refresh progress shows until that broadcast or an
	 * ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
			"andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.EXPAND", 
			null, 
			Radio30879.this, 
			Radio30879_PlaylistManager.class);
		Playlist basePlaylist = new PlaylistBuilder(Radio30879.this).
				setPlaylistId("Radio30879/radio_playlist_263172_271569_30879").
				setExpandMode(ExpandMode.AUTOMATIC).
				setShuffleMode(currentShuffleMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(this.getClass().getName()).
				build();
		if (basePlaylist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", basePlaylist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Radio30879_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Radio30879_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Radio30879_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30879_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30879_playlist.json");
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);	
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(Radio30879.this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * The stored PLAYLIST_MODE preference wins, then this activity's playlist, then the service,
	 * and SEQUENTIAL when none exists. The stored text must be an exact ShuffleMode constant name,
	 * since valueOf throws on any other name.
	 */
	final ShuffleMode currentShuffleMode() {
		ShuffleMode mode;
		
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;			
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset so bindListAdapter can restore the scroll.
	 * For example, row 12 scrolled 30 px off the top stores listIndex 12 and listTop -30, and
	 * setSelectionFromTop(12, -30) later puts it back. An empty list stores 0 for the offset.
	 */
	private void savePlaybackState() {
		View current;
		int index;
		int top;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		index = getListView().getFirstVisiblePosition();
		current = getListView().getChildAt(0);
		top = (current == null) ? 0 : current.getTop();
		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
									playlist.getPlayerState().name());
					editor.putInt("currentTrack", 
									playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service and a playlist exist and this playlist contains every item of the
	 * service's playlist; the buttons, navigation and AudioServiceReceiver all use it to decide
	 * whether the service's playback belongs to this list.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService == null) {
			return false;
		}
		if (playlist == null) {
			return false;
		}
		else {
			return playlist.containsAll(audioService.getPlaylist());
		}
	}
	
	/**
	 * Prefers the service's now-playing text plus the URL of a linked item, falls back to the
	 * playlist's current item, and uses the app title when both are empty; the result is a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String trackDescription;
		AudioItem item;
		String message;
		Intent shareIntent;
		String result;
		
		result = "";
		
		if ((audioService != null) && audioService.hasTrack()) {
			trackDescription = audioService.getNowPlayingText();
			// The no_track placeholder is not worth sharing, so it is treated like an empty
			// description.
			if ((trackDescription != null) && (trackDescription.length() > 0) && 
				(trackDescription.equals(getString(R.string.no_track)) == false)) {
					result = getString(R.string.listening_to, 
										trackDescription);
				}
			item = audioService.getCurrentItem();
			if ((item != null) && item.isLinked()) {
				result += (result.length() > 0) ? " " : "";
				result += item.getUrl();	
			}
		}
		else if (
			(playlist != null) && 
			(playlist.getCurrentIndex() != -1)) {
			result = describeTrack(playlist.getCurrentItem());
		}
		if (result.length() == 0) {
			message = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(Radio30879.this, themeColor));
		}
		else {
			message = result;
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	private void stopProgressUpdates() {
		if ((progressUpdater != null) && (timeCurrentView != null)) {
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Before onCreateOptionsMenu has stored refreshItem this only records the request; refreshing
	 * is false again once the spinner is actually shown.
	 */
	private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshing = false;
    	}
    	else {
    		// the menu is not ready yet; show progress once it is
    		refreshing = true;
    	}
	}
	    
	/**
	 * Clears the pending request too, so a later menu creation does not show a spinner for a
	 * refresh that already ended.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	refreshing = false;
	}
	
	/**
	 * Zeroes the seek bar, looking it up first if onStop cleared it, and resets the readout to
	 * 0:00.
	 */
	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * Does nothing unless the service plays this playlist. Otherwise it shows the service's
	 * position, or 0:00 when the position is -1 or no track is loaded, and syncs the play and
	 * pause buttons with the service.
	 */
	final void updateNowPlaying() {
		int time;
		
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				// Only sets the title when the view is not cached, which after onStop or playTrack
				// forces a fresh title.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				time = audioService.getCurrentPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// The first tick of timeTicker is scheduled one second out, and only while
						// the service is playing and the time view was found.
						timeCurrentView.postDelayed(timeTicker, 1000);
					}
				}
			}
			else {
				setTimeText("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());					
		}
	}
	
	/**
	 * Sends the current playlist to the manager to be written under the same file name
	 * loadPlaylist reads, so the next load can reuse it.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.SAVE", 
				null, 
				Radio30879.this, 
				Radio30879_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30879_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	private void startProgressUpdates() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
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

	@Override
	public void onClick(View view) {
		Intent intent;
		BaseAdapter listAdapter;
		
		if (view != null) {
			switch (view.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.prepare();
						intent = new Intent(
								audioService.getPlayAction(), 
								null, 
								Radio30879.this, 
								audioService.getClass());
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
								(playlist != null) ? playlist.getCurrentIndex() : 0);
						// Both the play button and the AudioService bind in onStart send the same
						// PLAYER_TYPE value.
						intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						intent = new Intent(
								audioService.getPauseAction(), 
								null, 
								Radio30879.this, audioService.getClass());
						startService(intent);		
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						intent = new Intent(
								audioService.getStopAction(), 
								null, 
								Radio30879.this, audioService.getClass());
						startService(intent);		
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist()) {
						intent = new Intent(
								audioService.getPrevAction(), 
								null, 
								Radio30879.this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.previous();
						listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(Radio30879.this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
						intent = new Intent(
								audioService.getNextAction(), 
								null, 
								Radio30879.this, audioService.getClass());
						startService(intent);
					}
					else if (playlist != null) {
						playlist.advance(AdvanceMode.MANUAL);
						listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					}
					else {
						Toast.makeText(Radio30879.this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// toggles shuffle mode, either on or off
					if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
						setShuffleMode(ShuffleMode.SHUFFLE, 
								"Shuffle is on.");
					}
					else {
						setShuffleMode(ShuffleMode.SEQUENTIAL, 
								"Shuffle is off.");
					}				
					break;
				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
					// current mode is taken as OFF, so a tap selects ONE_TRACK.
					switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
					break;
			}
		}
	}
		
	/**
	 * Controls reaction to a context menu item being selected.
	 * 
	 * @param item the item that was selected
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		boolean changed;
		int itemId;
		int index;
		AudioItem selectedItem;
		Intent intent;
		BaseAdapter listAdapter;
		
		itemId = item.getItemId();
		if (itemId != -1) {
			// An id of -1 never comes from onCreateContextMenu, which uses list positions, so such
			// items go to the superclass in the else branch.
			index = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					// set as ringtone
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// set as notification sound
					if (notificationEnabled) {
						setAsRingtone(index, 
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// set as alarm sound
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// share
					if (shareEnabled) {
						Intent shareIntent;
						String message;
						
						if (playlist != null) {
							selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								message = describeTrack(selectedItem);
								if (message.length() == 0) {
									message = getString(R.string.listening_to, 
											ActionBarHelper.getAppTitle(Radio30879.this, themeColor));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else {
								Toast.makeText(Radio30879.this, 
										R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else {
							Toast.makeText(Radio30879.this, 
									R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					// track info
					if (playlist != null) {
						selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getSource().isLive();
							// Showing dialog 3 runs onPrepareDialog, which starts loading
							// information for pendingTrack.
							pendingTrack = selectedItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// download and play
					if (playlist != null) {
						// Downloads apply only to remote, non-live items. A bound cache service
						// downloads directly; otherwise a DOWNLOAD intent starts
						// AudioCacheService. Here AUTOPLAY is true, while group 12 below sends
						// false.
						selectedItem = playlist.getItem(index);
						if ((selectedItem != null) && selectedItem.isRemote() && 
							(selectedItem.getSource().isLive() == false)) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUrl(), 
										false, true);
							}
							else {
								intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", 
									null, 
									Radio30879.this, 
									AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
											selectedItem.getUrl());
								intent.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
									true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// download only
					if (playlist != null) {
						selectedItem = playlist.getItem(index);
						if ((selectedItem != null) && selectedItem.isRemote() && 
							(selectedItem.getSource().isLive() == false)) {
							if (cacheService != null) {
								cacheService.download(selectedItem.getUrl(), 
										false, false);
							}
							else {
								intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", 
									null, 
									Radio30879.this, 
									AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
									selectedItem.getUrl());
								intent.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
									false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// cancel download
					if (playlist != null && cacheService != null) {
						selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUrl());
						}
					}				
					break;
				case 14:
				case 15:
					// Both groups play the chosen row the same way a list click does.
					playTrack(index);
					break;
				case 16:
					// pause
					if ((audioService != null) && (playlist != null) &&
							playlist.containsAll(audioService.getPlaylist()) && 
							playlist.isPlayingIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						intent = new Intent(
							audioService.getPauseAction(), 
							null, 
							Radio30879.this, audioService.getClass());
						startService(intent);										
					}
					break;
				case 17:
					// stop
					if ((audioService != null) && (playlist != null) &&
							playlist.containsAll(audioService.getPlaylist()) && 
							playlist.isPlayingIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						intent = new Intent(
							audioService.getStopAction(), 
							null, 
							Radio30879.this, audioService.getClass());
						startService(intent);
					}
					break;
				case 18:
					// rewind
					if ((audioService != null) && (playlist != null)) {
						if (playlist.containsAll(audioService.getPlaylist()) && 
								playlist.isPlayingIndex(index)) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.resetPlayer();
							if (cacheService != null) {
								cacheService.putInt(
										playlist.getItemUrl(index),
										0);
							}
							changed = true;
						}
						else if (cacheService != null) {
							cacheService.putInt(
									playlist.getItemUrl(index),
									0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// delete cached copy
					if (playlist != null) {
						selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Without a bound cache service the deletion goes through a DELETE
							// intent so it still happens.
							if (cacheService != null) {
								cacheService.deleteItem(selectedItem.getUrl());
							}
							else {
								intent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", 
									null, 
									Radio30879.this, 
									AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
										selectedItem.getUrl());
								startService(intent);									
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActionBar bar;
		boolean resumed;
		ViewStub stub;
		ListView listView;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// inflate the play controls
		stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			if (stub.inflate() == null) {
			    stub.setVisibility(View.GONE);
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

		if (themeColor == -1) {
			themeColor = ActionBarHelper.getAccentColor(this);
		}
		bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeEnabled(bar, false);
			ActionBarHelper.applyAccentColor(bar, themeColor);
		}

		listView = getListView();
		registerForContextMenu(listView);
		
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}
		
		resumed = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track info fetch that was running before recreation counts as resumed, which
			// changes the load age below.
			if (pendingTrack != null) {
				resumed = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = 
									savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = 
									savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restoring refreshing lets onCreateOptionsMenu bring back a spinner for an expansion
			// still running.
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		if (Radio30879_PlaylistManager.isLoadingOrExpanding(this) == false) {	
			playlistExpandable = Playlist.hasResources(this, 
				R.array.Radio30879_track_types, 
				R.array.Radio30879_track_files);
			// The load request has maxAge 86400000 ms normally and 0 when track info was showing
			// or being fetched.
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// a saved playlist up to a day old is reused, unless track
				// info is being shown or fetched
				loadPlaylist(
						((showingTrackInfo == false) && 
								(resumed == false)) ? 86400000L : 0L);
			}
			else {
				// Without expandable resources the playlist is built synchronously and bound at
				// once, so no manager broadcast is involved.
				playlist = new PlaylistBuilder(Radio30879.this).
						setPlaylistId("Radio30879/radio_playlist_263172_271569_30879").
						setResources(Radio30879.this, 
								R.array.Radio30879_track_files, 
								R.array.Radio30879_track_titles, 
								R.array.Radio30879_track_descriptions, 
								R.array.Radio30879_track_types).
						setExpandMode(ExpandMode.AUTOMATIC).
						setShuffleMode(currentShuffleMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).
						build();
				bindListAdapter(listView);
			}
		}
		else {
			// Another request is not started; after recreation the saved flags are kept, and on a
			// fresh start the expandable check is redone.
			if (savedInstanceState == null) {
			    playlistExpandable = Playlist.hasResources(this, 
					            R.array.Radio30879_track_types, 
					            R.array.Radio30879_track_files);
				needRefreshAction = playlistExpandable;
			}			
		    if (Radio30879_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
		    }
		}
		
		// Makes the hardware volume keys change music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(Radio30879.this);
	}
	
	/**
	 * Adds entries only for a valid playlist row, using the list position as item id and the
	 * groups that onContextItemSelected switches on. The track info entry appears only when the
	 * item exists, and the ringtone, notification, alarm and share entries follow their flags.
	 */
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int itemId = info.position + listOffset;
		
		AudioItem item;

		if ((playlist != null) && playlist.hasIndex(itemId)) {
			item = playlist.getItem(itemId);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, 
						info.position, 0, 
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, 
						info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,
						info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progress;
		AlertDialog.Builder builder;
		
		switch (id) {
			case 0:
				// about
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 3:
				// getting track info
				progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(
						new CancelTaskOnDismiss(this));
				break;
			case 2:
				// track info
				trackInfoView = 
						LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(
						android.R.string.ok, new DismissFlagOnClick(this));
				builder.setOnCancelListener(
						new DismissFlagOnCancel(this));
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater;
		MenuItem menuItem;
		ShareActionProvider provider;
		
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
	        menuItem = menu.findItem(R.id.share);
	        if (menuItem != null) {
	    		provider = (ShareActionProvider) menuItem.getActionProvider();
	    		provider.setShareHistoryFileName("share_history.xml");
	    		provider.setShareIntent(buildShareIntent());
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshing) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		pendingTrack = null;
		audioService = null;
		progressUpdater.stop();
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	/**
	 * Starts playback of the clicked item.
	 * 
	 * @param listView the ListView
	 * @param view the View that was clicked
	 * @param position the index of the item within the list
	 * @param id row identifier
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);		
	}

	/**
	 * Controls reaction to options menu items being clicked.
	 * 
	 * @param item the item that was selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Intent intent;
		
		handled = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(
							audioService.getStopAction(), 
							null, 
							Radio30879.this, audioService.getClass());
					startService(intent);		
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so bindListAdapter can restore it when
				// PLAYLIST_EXPANDED arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, 
						(String) null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, 
						(String) null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, 
						(String) null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, 
						(String) null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, 
						(String) null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					// The current row is shown only when the service's playlist matches this one
					// and a track is loaded; for example, current index 7 with listOffset 0
					// selects row 7. Every other case falls through to the no_current_track toast.
					if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
						// Show the row of the track that the service plays.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						return true;
					}
				}
				Toast.makeText(Radio30879.this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		
		// if we didn't already handle the item, pass it on
		return handled ||
			ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePlaybackState();
		configRetained = false;
	}
	
	/**
	 * Fills in the track info dialog, or starts fetching the track info
	 * for the "getting track info" dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		String replaceValue;
		TextView textView;
		View headingView;
		View lineView;
		ScrollView scroller;
		
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the view was inflated.
			if (showingTrackInfo && (trackInfoView != null)){
				textView = (TextView) 
					trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// The title section always stays visible, showing track_has_no_title when the
					// title is empty.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						replaceValue = trackInfoTitle;
					}
					else {
						replaceValue = getString(R.string.track_has_no_title);
					}
					textView.setText(replaceValue);
				}
				
				headingView = 
					trackInfoView.findViewById(R.id.artist_heading);
				lineView = 
					trackInfoView.findViewById(R.id.artist_line);		
				textView = (TextView) 
					trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) { 
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = 
					trackInfoView.findViewById(R.id.album_heading);
				lineView = 
					trackInfoView.findViewById(R.id.album_line);		
				textView = (TextView) 
					trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) { 
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = 
					trackInfoView.findViewById(R.id.year_heading);
				lineView = 
					trackInfoView.findViewById(R.id.year_line);		
				textView = (TextView) 
					trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) { 
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = 
					trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = 
					trackInfoView.findViewById(R.id.shoutcast_line);		
				textView = (TextView) 
					trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) { 
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				headingView = 
					trackInfoView.findViewById(R.id.description_heading);
				lineView = 
					trackInfoView.findViewById(R.id.description_line);		
				textView = (TextView) 
					trackInfoView.findViewById(R.id.description_text);		
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) { 
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);						
						// The ScrollToPositionRunnable is posted rather than run directly, so it
						// runs after the newly set text has been laid out.
						scroller = (ScrollView) 
							trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollToPositionRunnable(this, scroller));								
						}
					}
				}
				else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			if (pendingTrack != null) {
				final AudioItem currentTrack = pendingTrack;

				// live streams get their info from the stream itself
				if (currentTrack.getSource().isLive()) {
					pendingTrack = currentTrack;
				    MetadataResultHandler2 resultHandler = new MetadataResultHandler2(this, currentTrack);
					UrlLoadTask urlLoadTask = 
						new UrlLoadTask(resultHandler);
					loadingTask = urlLoadTask;
					urlLoadTask.execute(currentTrack.getUrl());
				}
				else {
					pendingTrack = currentTrack;
					TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, 
							currentTrack);
					
					// assets are read through a file descriptor
					if (currentTrack.isAsset()) {
						MetadataLoadTask metaTask =	new MetadataLoadTask(callback);
						loadingTask = metaTask;
						try {
							String filename = currentTrack.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (folder.equals("") == false)) {
								filename = folder + "/" + filename;
							}
							metaTask.execute(getAssets().openFd(filename));	
						}
						catch(IOException e) {
							e.printStackTrace();
							loadingTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new PlainTrackInfoRunnable(this, currentTrack));
							}
						}
					}
					else {
						FileLoadTask fileTask = new FileLoadTask(callback);
						loadingTask = fileTask;
						fileTask.execute(currentTrack.getUrl());
					}
				}
			}			
			else {
				// Without a pending track nothing is loaded, and TrackInfoErrorToast3 is posted
				// instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast3(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Called when the activity is starting again after being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30879_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// restore scroll position in list
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so a later resume does not jump the list back to an old position.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		View view;
		
		// save list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Stored only when a fetch is pending; onCreate treats its presence as a resumed fetch.
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", 
					pendingTrack);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the dialog is showing; otherwise the
		// trackInfoScrollY already held is not saved.
		if (showingTrackInfo && (trackInfoView != null)) {
			view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.load(this);

		// The AudioService is bound with the START action, so this intent reaches the service's
		// bind path.
		if ((serviceBound == false) && (bindRequested == false)) {
			bindRequested = true;
			Intent intent = new Intent( 
				"andromeda.galaxy.top.hindi.de.audio.action.START",
				null, 
				Radio30879.this,
				AudioService.class);
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, listConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Bind the audio cache service; its connection sets cacheBound
			bindService(new Intent(this, AudioCacheService.class), audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(Radio30879.this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, audioFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter rtFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			rtFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			rtFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(Radio30879.this);
			if (ringtoneReceiver != null) {
				AppReceivers.register(this, ringtoneReceiver, rtFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter plFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			plFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.ERROR");
			plFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(Radio30879.this);
			if (playlistReceiver != null) {
				AppReceivers.register(this, playlistReceiver, plFilter);
			}
		}
		
		// refresh what's playing
		updateNowPlaying();
	}
	
	/**
	 * Called when we are being stopped; unbinds from the AudioService and
	 * unregisters the broadcast receivers.
	 */
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, then
		// cancels loadTask, unbinds both services and unregisters the three receivers. Each step
		// checks its own flag or field, so stopping without a matching start does no harm.
		super.onStop();
		if (playlistExpandable) {
			if (Radio30879_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(listConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so they are looked up again after the next start, and the
		// spinner is hidden because the PLAYLIST_EXPANDED receiver is no longer registered.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stopSession();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio30879 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Listens for state changes broadcast by the AudioService.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio30879 activity;
		
		public AudioServiceReceiver(Radio30879 activity) {
			this.activity = activity;
		}

		/**
		 * Every broadcast is ignored unless the service plays this activity's playlist, so
		 * playback of another list leaves this screen alone.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			String extra;
			int time;

			action = intent.getAction();

			if (activity.isPlayingPlaylist()) {
				if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
					PlaybackState playbackState;

					extra = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
					intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 0);
					// The STATE extra must be an exact PlaybackState constant name; valueOf throws
					// on null or any other text.
					playbackState = PlaybackState.valueOf(extra);
					
					switch (playbackState) {
						// Preparing shows the new title, switches to the pause button and zeroes
						// the seek bar and time readout before the position is known.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayButtons(true);
							activity.stopProgressUpdates();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						// Stopped resets progress and blanks the title, except when it already
						// shows the no_track text.
						case Stopped:
							activity.resetProgress();
							activity.updatePlayButtons(false);
							activity.stopProgressUpdates();
							if ((activity.statusText != null) &&
								(activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
								activity.setTrackTitle("");
							}
							break;
						// Playing refreshes the title and time, which also starts the timeTicker,
						// and stops the paused-state updater.
						case Playing:
							activity.updateNowPlaying();
							activity.updatePlayButtons(true);
							activity.stopProgressUpdates();
							break;
						case Paused:
							// Paused shows the play button and starts progressUpdater, which runs
							// until another state stops it.
							activity.updatePlayButtons(false);
							activity.startProgressUpdates();
							break;
						default:
							break;
					}
					// The list redraws after every state change so the rows reflect the new
					// playback state.
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {

					if (activity.seekBar != null) {
						// The position goes to the seek bar when one was found; the time readout
						// is updated either way.
						time = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(time);
						activity.setTimeText(TimeFormatter.format(time));
					}
					else {
						time = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(time));
					}
				}
				else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

					String trackName;
					
					trackName = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track; otherwise, while the service is stopped and the
					// title does not already show no_track, the title is blanked instead of
					// showing the text.
					if ((trackName == null) || (trackName.length() == 0)) {
						trackName = activity.getString(R.string.no_track);
					}
					else if ((activity.audioService != null) &&
							 (activity.audioService.getState() == PlaybackState.Stopped) &&
							 (activity.statusText != null) && 
							 (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
						trackName = "";
					}
					activity.setTrackTitle(trackName);
				}
				else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
				
					extra = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
					
					// An error without a message leaves the title unchanged.
					if (extra != null) {
						activity.setTrackTitle(extra);
					}
				}
			}
		}
	}
	
	/**
	 * Handles the manager's answers. LOADED and EXPANDED replace the playlist, force repeat off,
	 * apply the current shuffle mode, sync it to the service and rebind the list. NOT_LOADED falls
	 * back to expandPlaylist, an ERROR_EXPANDING status hides the spinner, and SAVED needs no
	 * action.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio30879 activity;
		public PlaylistManagerReceiver(Radio30879 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isPlaying;
			String action;
			Playlist loadedPlaylist;
			ShuffleMode mode;
			
			RepeatMode repeatMode;
			PlaylistStatus status;
			String statusText;
			
			isPlaying = false;
			action = intent.getAction();
			
			if ("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or its playlist contains all of the old one, so the service then gets the new
				// list even if syncServicePlaylist returned without handing it over.
				isPlaying = ((activity.audioService != null) && 
						((activity.audioService.getPlaylist() == null) || 
						(activity.audioService.getPlaylist().containsAll(activity.playlist))));
				
				// the loaded playlist never repeats; its shuffle mode follows ours
				repeatMode = RepeatMode.OFF;
				mode = activity.currentShuffleMode();
				
				loadedPlaylist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(mode);
						
					activity.syncServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());
					// The loaded playlist is saved back at once through the manager.
					activity.savePlaylist();
					
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
					activity.updateNowPlaying();
					// A paused track restarts progressUpdater, since no STATE_CHANGED broadcast
					// reports the pause for the new playlist.
					if ((activity.audioService != null) && (activity.isPlayingPlaylist()) &&
							(activity.audioService.getState() == PlaybackState.Paused)) {
						activity.startProgressUpdates();
					}
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// load expanded version of the playlist
				activity.expandPlaylist();
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// The same replacement as PLAYLIST_LOADED, but without saving, since the expand
				// request already asked the manager to save.
				isPlaying = ((activity.audioService != null) && 
						((activity.audioService.getPlaylist() == null) || 
						(activity.audioService.getPlaylist().containsAll(activity.playlist))));

				// the expanded playlist never repeats; its shuffle mode follows ours
				repeatMode = RepeatMode.OFF;
				mode = activity.currentShuffleMode();
				
				loadedPlaylist = (Playlist) intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(mode);
					
					activity.syncServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());

					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
				}
				// The spinner is hidden even when the broadcast carried no playlist.
				activity.hideRefreshProgress();
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// this broadcast intent is ignored
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.ERROR".equals(action)) {
				statusText = 
					intent.getStringExtra(
						"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// The STATUS extra must be an exact PlaylistStatus constant name; only
					// ERROR_EXPANDING triggers any action.
					status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Registered in onStart for the ringtone service's success and error broadcasts; both are
	 * received and ignored, so the only feedback the user gets is the toasts from setAsRingtone.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio30879 activity;
		public SetRingtoneReceiver(Radio30879 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			
			action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// this broadcast intent is ignored
			}
			else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {
				// this broadcast intent is ignored
			}
		}
	}

	/**
	 * Returns the cacheService field as it stands, which can be null; callers must check before
	 * use.
	 */
	public AudioCacheService getAudioCacheService() {
		return cacheService;
	}
}
