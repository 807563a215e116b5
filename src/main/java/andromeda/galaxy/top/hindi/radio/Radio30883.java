/*
 * Drives the list screen for one fixed radio playlist. The playlist is either built in place from
 * array resources or, when those resources mark it as expandable, loaded or expanded into a saved
 * JSON copy by Radio30883_PlaylistManager, and it is shown through a PlaylistAdapter. Playback
 * commands go to AudioService as intents built from the service's own action strings, while the
 * bound service reference is also queried directly for state. onStart binds the audio and cache
 * services and registers three receivers; onStop saves the playlist, unbinds and unregisters, so
 * the broadcast handlers run only between those two calls. Shuffle and repeat choices are written
 * to shared preferences.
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
 * Acts as its own click listener for the play, pause, stop, previous, next, shuffle and repeat
 * controls wired up in onCreate.
 */
public class Radio30883 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
	boolean timeHidden = false;
	/**
	 * Registered in onStart and unregistered in onStop; a null value means not registered, which
	 * is what onStart checks so it never registers a second copy.
	 */
	private Radio30883_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Any task held here is canceled and cleared in onStop.
	 */
	private CacheSyncTask6 playlistTask;
	/**
	 * True when the track resources describe a playlist that the playlist manager must expand
	 * instead of one built in place; it decides whether onRestart reloads and onStop saves, and it
	 * survives recreation through the saved bundle.
	 */
	private boolean playlistExpandable;
	private boolean leavingActivity;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then set back to null so
	 * it is applied only once.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, or null when the options menu has not been created yet or the refresh
	 * option was removed; in that case a progress request is only remembered in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when refresh progress should show but the refresh item does not exist yet;
	 * onCreateOptionsMenu then shows it, and hideRefreshProgress clears it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean refreshNeeded;
	
	/**
	 * Used to post the fallback and error runnables for a failed track info lookup, so they run
	 * after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * Content view of the track info dialog; inflated in onCreateDialog for id 2 and filled in
	 * onPrepareDialog, and read in onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, written to the bundle in onSaveInstanceState and
	 * read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose details the progress dialog (id 3) fetches; it is saved across recreation, and
	 * its presence on restore makes onCreate load the playlist with a zero age allowance.
	 */
	AudioItem trackInfoItem;
	/**
	 * True while the track info dialog should be shown; onPrepareDialog fills the dialog only when
	 * it is set, and onSaveInstanceState records the scroll offset only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Lookup task started in onPrepareDialog for id 3; it is cleared when opening an asset fails,
	 * and onDestroy cancels it.
	 */
	Cancelable currentTask;
	/**
	 * The fetched metadata shown in the track info dialog; each field is saved in the bundle, and
	 * the dialog hides the matching section when a field is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
     * The theme id that we are using.
     */
    int themeId = -1;

	/**
	 * Bound playback service, or null before the connection supplies it and after onDestroy; many
	 * methods copy it into a local first so the null check and the calls that follow see the same
	 * reference.
	 */
	AudioService audioService;
	private PlayerMode playMode = PlayerMode.STREAM;
	/**
	 * Playlist shown in the list; it may be null until onCreate builds it or the playlist manager
	 * receiver replaces it with a loaded or expanded copy.
	 */
	Playlist playlist;
	/**
	 * Created on the first showMessage call and reused after that, so repeated mode messages
	 * update one toast.
	 */
	private Toast toast = null;
	CacheStore trackInfoTask;
	/**
	 * Added to list positions to get playlist indexes; this class leaves it at zero, and
	 * restoreListPosition and saveListPosition use local variables of the same name for different
	 * values.
	 */
	private int listOffset;
	/**
	 * Looked up on demand by the audio service receiver and set back to null in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Looked up on first use by setTimeText; timeUpdater is also posted to this view.
	 */
	TextView timeCurrentView;
	/**
	 * Setting this to null forces setTrackTitle to look the view up again and makes
	 * updateNowPlaying re-read the now playing text.
	 */
	private TextView trackTitleView;
	private ImageView shareImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Connections for the audio and cache services; onStart binds them and onStop unbinds them.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
	/**
	 * With bindRequested, keeps onStart from binding the audio service a second time; onStop
	 * unbinds only when it is true and then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Last title passed to setTrackTitle; it is saved and restored so the title survives
	 * recreation, and the audio receiver compares it with the no-track string.
	 */
	String statusText;
	
	private Radio30883_AudioServiceReceiver audioServiceReceiver;
	/**
	 * Context menu feature flags; only sharing starts enabled, and nothing in this class turns the
	 * others on, so the ringtone, notification and alarm entries are never added.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * Controls the share item in the options menu; it starts false and is not changed in this
	 * class, so onCreateOptionsMenu removes that item.
	 */
	private boolean shareVisible = false;
	
	private Radio30883_SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Reflects the cache connection; onStart binds only while it is false, and onStop unbinds only
	 * while it is true and then resets it.
	 */
	boolean cacheServiceBound;
	/**
	 * Bound cache service, or null; context menu downloads and deletes fall back to starting the
	 * service by intent when it is null.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Repeats BlinkRunnable6; the audio receiver starts it on a paused state and stops it on
	 * stopped, preparing and playing, and onDestroy stops it too.
	 */
	RepeatingTask progressHelper = new RepeatingTask(new BlinkRunnable6(this));
	/**
	 * Posted by updateNowPlaying with a one second delay while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable6(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Reports the back press to ActivityTracker before the default handling finishes the
		// activity.
		ActivityTracker.backPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// The service is given this playlist before the play intent, so the track
					// index in the extra refers to it; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();

					Intent msg = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					msg.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 3 is the same value that onStart sends with the bind intent.
					msg.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(msg);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent msg = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(msg);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent msg = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(msg);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is on this playlist, it moves to the previous track itself;
				// otherwise only the local playlist cursor moves, and the list is redrawn to show
				// the new current row.
				if (isPlayingThisPlaylist())
				{
					Intent msg = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(msg);
				}
				else if (playlist != null)
				{
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				// Same split as previous: the service advances when it owns this playlist, else
				// the local cursor advances with AdvanceMode.MANUAL.
				if (isPlayingThisPlaylist())
				{
					Intent msg = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(msg);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The current mode comes from getPlaylistMode, which prefers the saved preference
				// over the playlist's own mode.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
				{
					//
					// Turn shuffle on.
					//
					setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					//
					// Turn shuffle off.
					//
					setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				//
				// The repeat mode button cycles through the options.
				//
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				// With no playlist the cycle starts from OFF, so the first press asks for one
				// track; the full cycle is OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (repeatMode)
				{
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
	 * Handle a context menu selection.
	 * 
	 * @param item
	 *            The menu item which was selected.
	 * @return True if the event was handled here, false otherwise.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Items carry the list position as their item id and the action as their group id, as
		// added in onCreateContextMenu.
		boolean handled = false;

		int index = item.getItemId();
		// An id of -1 goes straight to the superclass.
		if (index != -1)
		{
			handled = true;
			// Turns the list position into a playlist index; with listOffset at zero they are
			// equal, so row 4 means track 4.
			index += listOffset;

			switch (item.getGroupId())
			{
			case 1:
			{
				// Each ringtone action runs only if its flag is on, the same flag that decided
				// whether the item was added.
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			}
			case 2:
			{
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}
			case 3:
			{
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			}
			case 4:
			{
				if (shareEnabled)
				{
					Intent shareIntent = null;

					// The playlist is read once into a local so later checks and calls use the
					// same object.
					Playlist pl = playlist;
					if (pl != null)
					{
						AudioItem audioItem = pl.getItem(index);
						if (audioItem != null)
						{
							String extra = describeItem(audioItem);
							// When the description comes back empty, the share text names the app
							// instead.
							if (extra.length() == 0)
								extra = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, extra);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			}
			case 6:
			{
				//
				// Get track info.
				//
				Playlist pl = playlist;
				if (pl != null)
				{
					AudioItem audioItem = pl.getItem(index);

					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();

						trackInfoItem = audioItem;

						// Showing dialog 3 makes onPrepareDialog start the metadata lookup for
						// trackInfoItem, which stays set until the lookup ends.
						showDialog(3);
					}
				}
				break;
			}
			// Groups 11 and 12 download a downloadable, non-live item and differ only in the
			// autoplay flag; with no bound cache service, the request goes as a DOWNLOAD intent
			// that starts the service instead.
			case 11:
			{
				Playlist pl = playlist;
				if (pl != null)
				{
					AudioItem audioItem = pl.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						AudioCacheService cache = audioCacheService;
						if (cache != null)
							cache.download(audioItem.getUri(), false, true);
						else
						{
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12:
			{
				Playlist pl = playlist;
				if (pl != null)
				{
					AudioItem audioItem = pl.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
					{
						AudioCacheService cache = audioCacheService;
						if (cache != null)
							cache.download(audioItem.getUri(), false, false);
						else
						{
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
			{
				Playlist pl = playlist;
				AudioCacheService cache = audioCacheService;
				if (pl != null && cache != null)
				{
					AudioItem audioItem = pl.getItem(index);
					if (audioItem != null)
						cache.cancelDownload(audioItem.getUri());
				}
				break;
			}
			// Groups 14 and 15 both play the chosen track.
			case 14:
			{
				playTrack(index);
				break;
			}
			case 15:
			{
				playTrack(index);
				break;
			}
			// Pause and stop act only when the service has this playlist and the chosen row is its
			// current track; resume is disabled before the intent is sent.
			case 16:
			{
				AudioService audio = audioService;
				if (audio != null)
				{
					Playlist pl = playlist;
					if (pl != null && pl.matches(audio.getPlaylist()) && pl.isCurrentIndex(index))
					{
						audio.playlistChanged();
						audio.setResumeEnabled(false);
						
						Intent msg = new Intent(audio.getPauseAction(), null, this, audio.getClass());
						startService(msg);
					}
				}
				break;
			}
			case 17:
			{
				AudioService audio = audioService;
				if (audio != null)
				{
					Playlist pl = playlist;
					if (pl != null && pl.matches(audio.getPlaylist()) && pl.isCurrentIndex(index))
					{
						audio.playlistChanged();
						audio.setResumeEnabled(false);
						
						Intent msg = new Intent(audio.getStopAction(), null, this, audio.getClass());
						startService(msg);
					}
				}
				break;
			}
			// Resets a track's saved position: for the service's current track the service
			// position is reset too, and in either case the cache stores 0 under the item key; the
			// list is redrawn when either branch ran.
			case 18:
			{
				AudioService audio = audioService;
				Playlist pl = playlist;
				if (audio != null && pl != null)
				{
					BaseAdapter adapter = null;
					boolean changed = false;
					if (pl.matches(audio.getPlaylist()) && pl.isCurrentIndex(index))
					{
						audio.playlistChanged();
						audio.setResumeEnabled(false);
						audio.resetPosition();

						if (audioCacheService != null)
							audioCacheService.putInt(playlist.getItemKey(index), 0);

						changed = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.putInt(playlist.getItemKey(index), 0);
						changed = true;
					}

					if (changed)
					{
						adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19:
			{
				Playlist pl = playlist;
				if (pl != null)
				{
					AudioItem audioItem = pl.getItem(index);
					if (audioItem != null)
					{
						AudioCacheService cache = audioCacheService;
						if (cache != null)
							cache.deleteItem(audioItem.getUri());
						else
						{
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			// Unknown groups go to the superclass, which decides the result.
			default:
			{
				handled = super.onContextItemSelected(item);
				break;
			}
			}
		}
		else
			return super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Called when the activity is created.
	 * 
	 * @param savedState
	 *            A Bundle object that may contain saved state information about
	 *            the activity.
	 */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		// The layout must contain the music_controls stub and the list; the controls are inflated
		// into the stub, and the stub is hidden if nothing comes back.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own ids, so the play, pause and stop lookups below
			// still find their buttons.
			stub.setInflatedId(View.NO_ID);

			if (stub.inflate() == null)
				stub.setVisibility(View.GONE);
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		//
		// Set up the action bar.
		//
        if (themeId == -1)
        	themeId = ActionBarHelper.getAccentColor(this);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
        	ActionBarHelper.setHomeEnabled(actionbar, false);
        	ActionBarHelper.applyAccentColor(actionbar, themeId);
        }

		ListView listView = getListView();
		// Long presses on rows then reach onCreateContextMenu.
		registerForContextMenu(listView);

		//
		// Apply a color overlay.
		//
		View frost = findViewById(R.id.background_frosting);
		if (frost != null)
			frost.setBackgroundColor(0x7F333333);

		boolean hasTrackInfo = false;
		// Restores what onSaveInstanceState wrote; a saved lookup item counts as track info being
		// shown, which matters for the playlist age below.
		if (savedState != null)
		{
			hasTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = hasTrackInfo;
			trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				hasTrackInfo = true;

			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");

			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
						
			statusText = savedState.getString("StatusText");
			// The saved title is shown at once, before the service reconnects.
			if (statusText != null)
				setTrackTitle(statusText);
			
			// The refresh flags come back so a progress request or refresh item survives
			// recreation.
			refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}
		
		//
		// Create the playlist adapter & attach it to the list.
		//
		if (!Radio30883_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Decided from the track type and file arrays; the result picks between building in
			// place and loading.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30883_track_types, R.array.Radio30883_track_files);
			if (!playlistExpandable)
			{
				// The built playlist takes the saved shuffle mode and repeat OFF, and it is
				// attached to the list right away.
				playlist = new PlaylistBuilder(this).setName("Radio30883/radio_playlist_263172_271569_30883").setResources(this, R.array.Radio30883_track_files, R.array.Radio30883_track_titles, R.array.Radio30883_track_descriptions, R.array.Radio30883_track_types).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				restoreListPosition(listView);
			}
			else
			{
				// Expandable playlists keep the refresh item so the user can expand again.
				refreshNeeded = true;
				//
				// Load the saved playlist, accepting a copy up to a day old
				// unless the track info is being shown.
				//
				loadPlaylist(showingTrackInfo || hasTrackInfo ? 0 : 86400000L);
			}
		}
		else
		{
			// With no saved state the flags are computed afresh; after recreation the restored
			// values are kept.
			if (savedState == null)
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio30883_track_types, R.array.Radio30883_track_files);
			
			// If the menu does not exist yet, showRefreshProgress only records the request.
			if (Radio30883_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		//
		// Set the volume controls to adjust the media volume.
		//
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		EulaChecker.checkEula(this);
	}

	/**
	 * Creates the context menu for a list item.
	 * 
	 * @param menu
	 *            The context menu to create.
	 * @param v
	 *            The view that was clicked to cause this menu to be shown.
	 * @param menuInfo
	 *            Extra information about this menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is filled only for a valid playlist index, so long presses on other rows show
		// no items.
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		Playlist pl = playlist;
		if (pl != null && pl.isValidIndex(index))
		{
			AudioItem audioItem = pl.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());

				// The item id stores the list position, not the playlist index;
				// onContextItemSelected adds listOffset back.
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			//
			// Set as ringtone or sound.
			//
			if (ringtoneEnabled)
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			
			if (notificationEnabled)
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			
			if (alarmEnabled)
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			
			//
			// Share the song details.
			//
			if (shareEnabled)
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		// Dialog ids: 0 is the about box, 2 the track info view, 3 the progress shown while info
		// is fetched; Android creates each once and calls onPrepareDialog before every showing.
		case 0:
		{
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		}

		case 2:
		{
			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDismissClickListener(this)).setOnCancelListener(new RadioDismissCancelListener(this)).create();
			break;
		}

		case 3:
		{
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Canceling the progress dialog is handled by RadioCancelTaskOnCancelListener.
			progress.setOnCancelListener(new RadioCancelTaskOnCancelListener(this));
			break;
		}

		default:
		{
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//
		// Set up the options menu.
		//
		MenuInflater inflater = getSupportMenuInflater();

		// The radio menu is inflated first and the default menu after it, so its items come first.
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		//
		// Set up the share option.
		//
		if (shareVisible)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				// The cast expects a ShareActionProvider; since shareVisible stays false in this
				// class, this branch does not run.
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		}
		else
		{
			//
			// Remove the share option.
			//
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and it is remembered so progress can be shown
		// on it later.
		if (refreshNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before the menu existed is applied now.
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			//
			// Remove the refresh option.
			//
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		// Cancels any pending track info lookup and drops the references to it and to its item.
		if (currentTask != null)
		{
			Cancelable task = currentTask;
			if (task != null)
			{
				task.cancel(true);
				currentTask = null;
			}
		}

		if (trackInfoItem != null)
		{
			trackInfoItem = null;
		}

		audioService = null;
		// Stops the blink repeater that a paused state may have started.
		progressHelper.stop();

		// Clears the drawables of the share image view before dropping the reference.
		if (shareImageView != null)
		{
			shareImageView.setImageDrawable(null);
			shareImageView.setBackgroundDrawable(null);
			shareImageView = null;
		}
	}

	/**
	 * Called when an item in the list is selected.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Positions are offset the same way as context menu items; negative indexes are ignored.
		int index = position + listOffset;
		//
		// Make sure the position is valid.
		//
		if (index >= 0)
			playTrack(index);

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when a menu item is selected.
	 * 
	 * @param item
	 *            The item that was selected.
	 * @return True if the event was handled here, false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
		case R.id.stop:
		{
			if (audioService != null)
			{
				Intent msg = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(msg);
			}
			handled = true;
			break;
		}

		case R.id.refresh:
		{
			// The scroll position is saved first, so restoreListPosition can return to it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		}

		case R.id.share:
		{
			// Builds the share text from the service's current track or the playlist's current
			// item at the moment of the press.
			startActivity(buildShareIntent());
			handled = true;
			break;
		}

		// Shuffle items do not mark the event handled, so ActionBarHelper and the superclass still
		// see them.
		case R.id.shuffle_mode_on:
		{
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off:
		{
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
		}

		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single:
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all:
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.goto_current_track:
		{
			// Jumps only when the service plays this playlist and has a track loaded; otherwise a
			// toast says there is no current track.
			if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded())
			{
				// Show the row of the track that the service plays.
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		}

		// The item is handled if this switch, ActionBarHelper or the superclass handles it; once
		// one reports true, the later ones are not called.
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
			handled = true;

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.pauseSession();

		ActivityTracker.activityPaused(this);

		super.onPause();

		//
		// Save the scroll position of the list view.
		//
		saveListPosition();

		leavingActivity = false;
	}

	/**
	 * Prepares a dialog for display to the user. This method will be called
	 * every time a dialog is about to be shown to the user.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		case 2:
		{
			// Each metadata section is shown only when its text is non-empty; the heading, divider
			// line and text are switched together so a missing field leaves no empty row.
			if (showingTrackInfo == true && trackInfoView != null)
			{
				TextView titleTextView;

				titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null)
				{
					// An empty or missing title shows the track_has_no_title string instead of a
					// blank.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleTextView.setText(trackInfoTitle);
					else
						titleTextView.setText(getString(R.string.track_has_no_title));
				}
				
				{
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistTextView != null)
							artistTextView.setVisibility(View.GONE);
					}
				}

				{
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumTextView != null)
							albumTextView.setVisibility(View.GONE);
					}
				}

				{
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearTextView != null)
							yearTextView.setVisibility(View.GONE);
					}
				}

				{
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastTextView != null)
							shoutcastTextView.setVisibility(View.GONE);
					}
				}

				{
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							// The scroll view update is posted so it runs after the new text has
							// been laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new RadioScrollToBottomRunnable(this, scrollView));
						}
					}
					else
					{
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionTextView != null)
							descriptionTextView.setVisibility(View.GONE);
					}
				}
			}

			break;
		}

		case 3:
		{
			// Chooses a loader by item kind: live streams through UrlLoadTask with
			// MetadataCallback, assets through MetadataLoadTask on a file descriptor, and other
			// items through FileLoadTask; each task is kept in currentTask so it can be canceled.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					//
					// Live streams get their info from the stream itself.
					//
					trackInfoItem = item;

					MetadataCallback callback = new MetadataCallback(this, item);
					UrlLoadTask task = new UrlLoadTask(callback);
					currentTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else
				{
					trackInfoItem = item;

					LookupResultCallback callback = new LookupResultCallback(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						currentTask = task;

						//
						// Assets are read through a file descriptor.
						//
						try
						{
							String assetPath = item.getUri();
							
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set: folder
							// stations and uri a.mp3 give stations/a.mp3, while a null or empty
							// folder uses the uri as it is.
							String fullPath = folder != null && !"".equals(folder) ? folder + "/" + assetPath : assetPath;
							
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(fullPath) });
						}
						catch (IOException x)
						{
							// If the asset cannot be opened, the task and item are cleared and
							// FallbackTrackLoadedRunnable is posted with the item.
							x.printStackTrace();

							currentTask = null;
							trackInfoItem = null;

							if (handler != null)
								handler.post(new FallbackTrackLoadedRunnable(this, item));
						}
					}
					else
					{
						FileLoadTask task = new FileLoadTask(callback);
						currentTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
				handler.post(new TrackInfoErrorToastRunnable(this));
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists reload: an EXPANDED status starts a new expansion, and a SAVED
		// status loads the saved copy if it is at most a day old.
		if (playlistExpandable)
		{
			ActivityTracker.restartSession();
			
			PlaylistStatus status = Radio30883_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);

		// Kept until onResume applies it to the list view.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Applies list state restored before this resume, then drops it.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks the activity as leaving when a configuration change retains the instance; onPause
		// sets it back to false.
		leavingActivity = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// Save the state of the list.
		listState = getListView().onSaveInstanceState();

		bundle.putParcelable("listState", listState);
		
		// Saved only while a lookup item exists; onCreate treats its presence as track info being
		// shown.
		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);

		//
		// Remember whether we were showing track info, and if so, where it
		// was scrolled to.
		//
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the dialog view exists; otherwise no offset is
		// written and onCreate falls back to 0.
		if (showingTrackInfo == true && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		//
		// Save the track info metadata.
		//
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		
		// These flags let onCreate rebuild the refresh item and pending progress after recreation.
		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.activityStarted(this);

		// Reapplies the accent resolved in onCreate each time the activity becomes visible.
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
		
		playMode = PodcastPreferences.getPlayerMode(this);

		//
		// Connect to the service.
		//
		if (serviceBound == false && bindRequested == false)
		{
			bindRequested = true;
			
			// The START action and player type 3 travel with the bind intent.
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound)
		{
			// Bind the audio cache service; its connection sets cacheServiceBound
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and sets the field back to null.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio30883_AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				AppReceivers.register(this, audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio30883_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				AppReceivers.register(this, ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio30883_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				AppReceivers.register(this, playlistManagerReceiver, filter);
		}
		
		// Brings the title, time and buttons up to date, since broadcasts sent while the activity
		// was stopped were not received.
		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves the expandable playlist unless the manager is already saving or expanding it.
		if (playlistExpandable == true && Radio30883_PlaylistManager.isSavingOrExpanding(this) == false)
			savePlaylist();

		if (playlistTask != null)
		{
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// Unbinds and resets both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Drops cached views so they are looked up again; a null trackTitleView also makes
		// updateNowPlaying reload the title.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears refreshInProgress, so no stale progress request carries over.
		hideRefreshProgress();

		ActivityTracker.stopSession();
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	/**
	 * Builds share text for an item: its title, then album, artist and year in parentheses joined
	 * by commas, then its uri when public; an item without a title falls back to its uri. Example:
	 * title T, no album, artist A and year 1999 give T (A, 1999). The result is always wrapped in
	 * the listening_to string.
	 */
	private String describeItem(AudioItem item)
	{
		String extra = "";

		if (item != null)
		{
			extra = item.getTitle();
			if (extra != null && extra.length() > 0)
			{
				boolean haveAlbum = false;
				String albumName = item.getAlbum();
				if (albumName != null && albumName.length() > 0)
					haveAlbum = true;
					
				boolean haveArtist = false;
				String artistName = item.getArtist();
				if (artistName != null && artistName.length() > 0)
					haveArtist = true;
					
				boolean haveYear = false;
				String yearStr = item.getYear();
				if (yearStr != null && yearStr.length() > 0)
					haveYear = true;

				if (haveAlbum || haveArtist || haveYear)
				{
					extra += " (";
					if (haveAlbum)
					{
						extra += albumName;
						if (haveArtist)
							extra += ", " + artistName;
						if (haveYear)
							extra += ", " + yearStr;
					}
					else if (haveArtist)
					{
						extra += artistName;
						if (haveYear)
							extra += ", " + yearStr;
					}
					else if (haveYear)
						extra += yearStr;
					extra += ")";
				}

				if (item.hasPublicUri())
				{
					if (extra.length() > 0)
						extra += " ";
					extra += item.getUri();
				}
			}
			else
			{
				extra = item.getUri();
				if (extra == null || extra.length() <= 0)
					extra = "";
			}
		}

		return getString(R.string.listening_to, extra);
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and then save it;
	 * the manager's PLAYLIST_EXPANDED broadcast replaces the shown playlist and hides the progress
	 * shown here.
	 */
	final void expandPlaylist()
	{
		Intent msg = new Intent("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.EXPAND", null, this, Radio30883_PlaylistManager.class);

		// Carries only the name, modes and owner; the manager gets the resource ids and file name
		// as separate extras.
		Playlist updatedPlaylist = new PlaylistBuilder(this).setName("Radio30883/radio_playlist_263172_271569_30883").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (updatedPlaylist != null)
		{
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", updatedPlaylist);
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30883_track_files);
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30883_track_titles);
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30883_track_descriptions);
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30883_track_types);
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30883_playlist.json");
			msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msg);
			showRefreshProgress();
		}
		else
		{
			// If no playlist can be built, the old list and its scroll position are restored.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}
	
	/**
	 * Removes the spinner and clears any pending request, so a menu created later shows no
	 * progress.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	/**
	 * Prefers the service's now playing text, unless it is the no-track string, plus the public
	 * uri of the service's current item; with no service track it describes the playlist's current
	 * item; if still empty it names the app.
	 */
	private Intent buildShareIntent()
	{
		String extra = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0)
			{
				String noTrackStr = getString(R.string.no_track);
				if (!nowPlayingText.equals(noTrackStr))
					extra = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasPublicUri())
			{
				if (extra.length() > 0)
					extra += " ";
				extra += audioItem.getUri();
			}
		}
		else
		{
			Playlist pl = playlist;
			if (pl != null && pl.getCurrentIndex() != -1)
			{
				AudioItem current = pl.getCurrentItem();
				extra = describeItem(current);
			}
		}

		if (extra.length() == 0)
			extra = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

		//
		// Create the intent.
		//
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, extra);

		return shareIntent;
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an
	 * expansion; onCreate passes 0 while track info is shown and a day otherwise, and onRestart
	 * always passes a day.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent msg = new Intent("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.LOAD", null, this, Radio30883_PlaylistManager.class);

		msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30883_playlist.json");
		msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(msg);
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type)
	{
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * Moves the playlist cursor first, then, if the adapter has an item at that index and the
	 * service is bound, hands over the playlist and sends a play intent with the index.
	 */
	private void playTrack(int index)
	{
		Playlist updatedPlaylist = playlist;
		if (updatedPlaylist != null)
			updatedPlaylist.setCurrentIndex(index);

		// The adapter index is used directly, so adapter rows and playlist indexes must line up.
		AudioItem info = (AudioItem) getListAdapter().getItem(index);

		if (info != null)
		{
			if (audioService != null)
			{
				//
				// Set the playlist & track index & initiate playback.
				//
				audioService.setPlaylist(playlist);
				audioService.playlistChanged();
				// Resume is disabled so the explicit track index decides what plays.
				audioService.setResumeEnabled(false);

				Intent msg = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				msg.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
				startService(msg);

				//
				// Force the title to be refreshed on the next update.
				//
				trackTitleView = null;

				if (serviceBound == false)
				{
					//
					// We are not bound to the service, so need to bind now to
					// change the track.
					//
					bindRequested = true;
					// The play intent itself is used for binding.
					bindService(msg, audioConnection, BIND_AUTO_CREATE);
				}
				else
					updateNowPlaying();
			}
		}
	}
	
	/**
	 * The saved preference wins; otherwise the shown playlist's mode, then the service's, then
	 * SEQUENTIAL. A saved name that is not a ShuffleMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final ShuffleMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		ShuffleMode shuffleMode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		
		if (shuffleMode == null)
		{
			Playlist pl = playlist;
			AudioService audio = audioService;
			if (pl != null)
				shuffleMode = pl.getShuffleMode();
			else if (audio != null)
				shuffleMode = audio.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}
	
	/**
	 * Attach the playlist to the list and restore the list position.
	 */
	void restoreListPosition(ListView l)
	{
		// The adapter is created once and afterwards only given the new playlist; the list then
		// scrolls to the saved first row and its top offset, or to row 0 at offset 0 when nothing
		// was saved.
		if (l != null)
		{
			if (getListAdapter() == null)
			{
				int promptId = R.layout.audio_list_row_radio30883;

				setListAdapter(new PlaylistAdapter(this, playlist, promptId));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listPosition = prefs.getInt("listIndex", 0);
				// This local holds the pixel top saved as listTop, not the listOffset field.
				int listOffset = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listPosition, listOffset);
			}
		}
	}
	
	/**
	 * Stores the first visible row as listIndex and that row's top pixel as listTop, so row 12
	 * scrolled 30 px up saves 12 and -30; the playlist's player state and current track are stored
	 * with them when a playlist exists.
	 */
	private void saveListPosition()
	{
		int listOffset = getListView().getFirstVisiblePosition();

		int listPosition = 0;
		View v = getListView().getChildAt(0);
		if (v != null)
			listPosition = v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putInt("listIndex", listOffset);
				ed.putInt("listTop", listPosition);

				Playlist pl = playlist;
				if (pl != null)
				{
					ed.putString("playerState", pl.getPlayerState().name());
					ed.putInt("currentTrack", pl.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}
	
	/**
	 * Sends the current playlist to the manager to write the JSON file named here; onStop and the
	 * loaded broadcast both call it.
	 */
	final void savePlaylist()
	{
		Intent msg = new Intent("andromeda.galaxy.top.hindi.de.Radio30883.PlaylistManager.action.SAVE", null, this, Radio30883_PlaylistManager.class);
		msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30883_playlist.json");
		msg.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(msg);
	}
	
	/**
	 * Checks only that the bound service reports a playlist matching this one, not whether audio
	 * is actually playing.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean isThisPlaylist;
		AudioService audio = audioService;
		isThisPlaylist = audio != null && playlist != null && playlist.matches(audio.getPlaylist());
		return isThisPlaylist;
	}

	public AudioCacheService getAudioCacheService()
	{
		return audioCacheService;
	}

	/**
	 * True if the given item has been downloaded to the cache.
	 */
	boolean isCached(String uri)
	{
		// A missing cache service or an empty or null uri gives false before any file check.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedPath(uri)).exists();
	}
	
	/**
	 * Shows the spinner on the refresh item when it exists; otherwise it records the request in
	 * refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
			refreshInProgress = true;
	}
	
	/**
	 * Does nothing unless the bound service has this playlist; then it refreshes the title if
	 * needed, the time text and the play and pause buttons.
	 */
	final void updateNowPlaying()
	{
		AudioService audio  = audioService;
		if (audio != null && isPlayingThisPlaylist())
		{
			if (audio.hasTrack())
			{
				//
				// Set the track title in case we missed a notification.
				//
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
					
				int position = audioService.getCurrentPosition();
				// A position of -1 shows 0:00.
				if (position != -1)
					setTimeText(TimeFormatter.formatTime(position));
				else
					setTimeText("0:00");
			
				//
				// Start updating the time display if we should be.
				//
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(timeUpdater, 1000);
			}
			else
				setTimeText("0:00");

			//
			// Update the play/pause buttons in case they're not correct.
			//
			updatePlayPauseButtons(audio.isPlaying());
		}
	}
	
	/**
	 * The time view is looked up on first use and kept; nothing is shown if the layout lacks it.
	 */
	void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(timeText);
	}
	
	/**
	 * Set the track title text.
	 */
	void setTrackTitle(String title)
	{
		// statusText is updated even when the view is missing, so the title is still saved for
		// recreation.
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Checks in order for mounted external storage, a playlist, a valid item, a non-live track
	 * and, for the ringtone type, a device with telephony; each failure shows its own toast, and
	 * success passes the item, folder and type to SetRingtoneService.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		//
		// Make sure external storage is mounted.
		//
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if (playlist != null)
			{
				AudioItem info = null;
				if (playlist.isValidIndex(index))
					info = playlist.getItem(index);

				if (info != null)
				{
					//
					// A live stream can't be set as a ringtone.
					//
					if (info.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else
					{
						// Devices without telephony can't have a ringtone set.
						boolean settingRingtoneOnWifi = false;
						
						TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A device reporting PHONE_TYPE_NONE may still set notification and alarm
						// sounds, but not a ringtone.
						if (phone != null)
							settingRingtoneOnWifi = phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						
						// Allow all other ringtone types to be set.
						if (settingRingtoneOnWifi == false || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							Intent msg = new Intent(this, SetRingtoneService.class);
							
							msg.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", info);
							msg.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							msg.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(msg);
						}
						else
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Applies the mode to the shown playlist and to the service's playlist, which may be different
	 * objects, then saves its name under PLAYLIST_MODE so getPlaylistMode returns it later.
	 */
	private void setPlaylistMode(ShuffleMode mode, String userMessage)
	{
		Playlist pl = playlist;
		if (pl != null)
			pl.setShuffleMode(mode);
		
		// The local is reused for the service's playlist, so clearing it keeps the shown playlist
		// from being updated twice.
		pl = null;
		AudioService audio = audioService;
		if (audio != null)
			pl = audio.getPlaylist();
		if (pl != null)
			pl.setShuffleMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (userMessage != null && userMessage.length() > 0)
			showMessage(userMessage);
	}
	
	/**
	 * Sends the repeat mode to the service and the shown playlist and stores it under REPEAT_MODE;
	 * playlists built here or received from the manager start with OFF again.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String userMessage)
	{
		AudioService audio = audioService;
		if (audio != null)
			audio.setRepeatMode(repeatMode);

		Playlist pl = playlist;
		if (pl != null)
			pl.setRepeatMode(repeatMode);

		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (userMessage != null && userMessage.length() > 0)
			showMessage(userMessage);
	}
	
	/**
	 * Show a small toast message. The toast is reused for subsequent
	 * messages.
	 * 
	 * @param message
	 */
	private void showMessage(String message)
	{
		// Empty or null messages show nothing.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Show either the play or the pause button.
	 * 
	 * @param isPlaying
	 *            True if the service is playing; the pause button is only
	 *            shown if it is playing this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Exactly one of play and pause is visible, and pause shows only while the service plays
		// this playlist.
		isPlaying = isPlaying && isPlayingThisPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
}
