/*
 * Shows a list of radio tracks and drives playback through a bound AudioService, with per-track
 * caching through a bound AudioCacheService. The playlist is either built at once from four
 * resource arrays or, when it can be expanded, loaded or expanded by the
 * Radio30923_PlaylistManager service, which sends the result back as a broadcast to
 * PlaylistManagerReceiver. onStart binds both services and registers three receivers, and onStop
 * saves the playlist, unbinds and unregisters them, so nothing stays attached while the activity
 * is stopped. Shuffle and repeat choices are kept in a shared preferences file, and list scroll
 * and player state in the activity's own preferences. Track details are fetched while progress
 * dialog 3 is shown and are laid out in dialog 2, and their fields survive recreation through the
 * instance-state bundle.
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
 * List activity that is also the click listener for the transport buttons and exposes its bound
 * cache service through CacheOwner.
 */
public class Radio30923 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

	/**
	 * -1 means no accent colour has been picked yet; onCreate replaces it with ActionBarHelper's
	 * accent colour only while it still holds -1, and onStart applies it again each time.
	 */
	int themeId = -1;

	AudioService audioService;

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Defaults to STREAM and is overwritten in every onStart from PodcastPreferences.
	 */
	private PlayerMode playerType = PlayerMode.STREAM;

	private Toast statusToast = null;
	/**
	 * serviceBound says a connection is live; bindRequested says bindService was already called.
	 * onStart binds only when both are false, so a bind still in flight is not requested twice,
	 * and onStop clears both together.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioCacheService audioCacheService;
	/**
	 * These flags gate both the context-menu entries and the matching handlers for groups 1 to 4,
	 * so a menu entry and its action are switched on and off together.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Also read by code outside this class, since it is package-visible.
	 */
	boolean optionEnabled = false;

	/**
	 * The playlist shown in the list. It can be a different object from the one the service plays,
	 * which is why mode changes and syncWithService write to both.
	 */
	Playlist playlist;
	boolean timeHidden = false;
	Cancelable playlistTask;

	private final Handler handler = new Handler();
	/**
	 * Added to a list row position to get a playlist index, in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick. It is subtracted again when jumping to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until the next onResume applies it
	 * once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Set when the activity is retained across a configuration change and cleared again in every
	 * onPause.
	 */
	private boolean pausedForConfigChange;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView albumArtView;
	private View trackInfoView;

	/**
	 * Last text passed to setTrackTitle. It is kept even when no title view exists, so it can be
	 * saved in the bundle and compared against the no_track string by the service receiver.
	 */
	String statusText;

	/**
	 * Fields for the track-info dialog. They are written to the bundle in onSaveInstanceState and
	 * read back in onCreate, so a rotation keeps dialog 2's content and scroll offset.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * Both connections receive this activity. onStop unbinds them only when the matching bound
	 * flag is set.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionSecondary(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnectionSecondary(this);
	boolean cacheBound;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	Cancelable downloadTask;
	/**
	 * The refresh action exists only when needRefreshAction is set. progressPending records a
	 * request to show the spinner that came before onCreateOptionsMenu created the item, so the
	 * spinner can be shown once the item exists.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * Started when playback pauses and stopped on Playing, Stopped and Preparing, each time making
	 * the time view visible again. onDestroy stops it as well.
	 */
	RepeatingTask scroller = new RepeatingTask(new BlinkRunnableSecondary(this));
	/**
	 * Posted on the time view with a one-second delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdaterSecondary(this);

	/**
	 * The item whose details dialog 3 is loading. It is saved under "GettingTrackInfo", so a
	 * recreated activity knows a lookup was in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, cancelled with interruption in onDestroy.
	 */
	Cancelable currentTask;

	/**
	 * Builds "title (album, artist, year)" and leaves out empty parts and the brackets when all
	 * three are empty, then appends the URI when the item's URI can be shared. Example: title
	 * "Song", no album, artist "A", year "1999" gives "Song (A, 1999)". With no title only the URI
	 * is used. The result is always formatted into the listening_to string.
	 */
	private String getTrackDescription(AudioItem item) {
		String text = "";
		String trackTitle = null;
		String trackAlbum = null;
		String trackArtist = null;
		String trackYear = null;
		if (item != null) {
			trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				boolean haveAlbum = false;
				boolean haveArtist = false;
				boolean haveYear = false;
				trackAlbum = item.getAlbum();
				haveAlbum = trackAlbum != null && trackAlbum.length() > 0;
				trackArtist = item.getArtist();
				haveArtist = trackArtist != null && trackArtist.length() > 0;
				trackYear = item.getYear();
				haveYear = trackYear != null && trackYear.length() > 0;
				text = trackTitle;
				// Commas go only between parts that exist, so the album branch, the artist branch
				// and the year-only branch each start without a leading separator.
				if (haveAlbum || haveArtist || haveYear) {
					text += " (";
					if (haveAlbum) {
						text += trackAlbum;
						if (haveArtist)
							text += ", " + trackArtist;
						if (haveYear)
							text += ", " + trackYear;
					} else if (haveArtist) {
						text += trackArtist;
						if (haveYear)
							text += ", " + trackYear;
					} else if (haveYear)
						text += trackYear;
					text += ")";
				}
				if (item.hasShareableUri()) {
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			} else {
				trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tells ActivityTracker first, because the default handling that follows finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(Radio30923.this);
		super.onBackPressed();
	}

	/**
	 * Ignores null views. Every service action is sent as an explicit intent built from the bound
	 * service's own action string and class, so it reaches the same service instance.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == andromeda.galaxy.top.hindi.radio.R.id.play) {
				// The service is handed this playlist before the play intent is sent. The track
				// index is the playlist's current index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap always ends in one of the
				// two known modes.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == andromeda.galaxy.top.hindi.radio.R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
				// mode counts as OFF, so the first tap selects ONE_TRACK, and setRepeatMode still
				// updates the service and the preferences.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(andromeda.galaxy.top.hindi.radio.R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(andromeda.galaxy.top.hindi.radio.R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(andromeda.galaxy.top.hindi.radio.R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	/**
	 * The menu item id is the list row position that onCreateContextMenu stored, so adding
	 * listOffset gives the playlist index. The group id picks the action. An id of -1 and unknown
	 * groups go to the default handler.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = true;
		int itemId = menuItem.getItemId();
		if (itemId != -1) {
			int i = listOffset + itemId;
			switch(menuItem.getGroupId()) {
				case 16: {
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is playing. Restoring the position is switched off
					// before the intent is sent.
					if (audioService != null && isPlayingThisPlaylist() && playlist.isCurrentIndex(i)) {
						audioService.applyPlaylist();
						audioService.setRestorePosition(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 17: {
					if (audioService != null && isPlayingThisPlaylist() && playlist.isCurrentIndex(i)) {
						audioService.applyPlaylist();
						audioService.setRestorePosition(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				}
				case 14:
				case 15: {
					playTrack(i);
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(i);
						// Only cacheable items that are not live streams are downloaded. The bound
						// cache service is called directly, and before it is bound a DOWNLOAD
						// intent starts the service with the same URI and autoplay flag.
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(i);
						if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(i);
						if (item != null)
							audioCacheService.cancelDownload(item.getUri());
					}
					break;
				}
				case 18: {
					// Resets the stored position for the row by writing 0 under the playlist key.
					// When the row is the current track, the service's track is cleared first. The
					// adapter is redrawn only if one of the two branches changed something.
					if (audioService != null && playlist != null) {
						boolean update = false;
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(i)) {
							update = true;
							audioService.applyPlaylist();
							audioService.setRestorePosition(false);
							audioService.clearCurrentTrack();
							if (audioCacheService != null)
								audioCacheService.putInt(playlist.getKey(i), 0);
						} else if (audioCacheService != null) {
							update = true;
							audioCacheService.putInt(playlist.getKey(i), 0);
						}
						if (update) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Each sound type runs only while its flag is set, mirroring the check that
				// decided whether the entry was added to the menu.
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationSoundEnabled)
						setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmSoundEnabled)
						setAsRingtone(i, RingtoneManager.TYPE_ALARM);
					break;
				case 4: {
					// Shares plain text describing the item. Missing items and a missing playlist
					// get their own toast instead of an intent.
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem item = playlist.getItem(i);
							if (item != null) {
								String text = getTrackDescription(item);
								if (text.length() == 0)
									text = getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				}
				case 6: {
					// Stores the item and opens progress dialog 3. That dialog's onPrepareDialog
					// starts the load that needs trackInfoItem.
					if (playlist != null) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							item.getType().isLiveStream();
							trackInfoItem = item;
							showDialog(3);
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							// Deletes the cached copy. The bound cache service is called directly,
							// or a DELETE intent is sent when the service is not bound yet.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(item.getUri());
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", item.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					result = super.onContextItemSelected(menuItem);
				}
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Sets up the controls, the action bar and the context menu, restores track-info and refresh
	 * state from the bundle, and then gets a playlist in one of three ways: wait for a running
	 * manager, ask the manager to load, or build it directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(andromeda.galaxy.top.hindi.radio.R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(andromeda.galaxy.top.hindi.radio.R.id.music_controls);
		if (stub != null) {
			// setInflatedId(-1) is View.NO_ID, so the inflated controls keep the ids from their
			// own layout. The button lookups below depend on those ids.
			stub.setLayoutResource(andromeda.galaxy.top.hindi.radio.R.layout.radio_controls);
			stub.setInflatedId(-1);
			if (stub.inflate() == null)
				stub.setVisibility(View.GONE);
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeId == -1)
			themeId = ActionBarHelper.getAccentColor(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		// The colour is ARGB with alpha 0x7f, a roughly half-transparent dark grey laid over the
		// background.
		View frosting = findViewById(andromeda.galaxy.top.hindi.radio.R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);
		boolean gettingTrackInfo = false;
		// Restoring the title through setTrackTitle also puts statusText back, so it survives
		// another save.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A manager that is already running will broadcast its own result, so no second load is
		// started. Expandability is computed only on a fresh start, because a restart already has
		// it from the bundle. The spinner is shown if an expansion is in progress.
		if (Radio30923_PlaylistManager.isRunning(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_types, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio30923_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_types, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Asks the manager for the saved playlist with a maximum age of one day (86400000
				// ms), or 0 when a track-info dialog is being restored.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 86400000);
			} else {
				// A playlist that cannot be expanded is built right away from the files, titles,
				// descriptions and types arrays, with the stored shuffle mode and repeat off. Then
				// the adapter and scroll position are applied.
				playlist = new PlaylistBuilder(this).
				setName("Radio30923/radio_playlist_263172_271569_30923").
				addTracks(this, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_files, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_titles, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_descriptions, andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_types).
				setExpandMode(ExpandMode.AUTOMATIC).
				setShuffleMode(getShuffleMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwnerClassName(this.getClass().getName()).
				build();
				restoreListPosition(listView);
			}
		}
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	/**
	 * Builds the long-press menu only for rows that map to a valid playlist index. Every entry
	 * stores the row position as its id, and its group id is the number onContextItemSelected
	 * switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,view,menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int playlistIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(playlistIndex)) {
			AudioItem item = playlist.getItem(playlistIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled)
				menu.add(1, info.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, info.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, info.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, andromeda.galaxy.top.hindi.radio.R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 0 is the about box, 3 is the indeterminate "getting track info" progress, and 2
	 * is the details view. Other ids go to the default handler.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			}
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(andromeda.galaxy.top.hindi.radio.R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener3(this));
				break;
			}
			case 2: {
				// The inflated view is kept in a field because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(andromeda.galaxy.top.hindi.radio.R.layout.audio_track_info, null);
				AlertDialog infoDialog = new AlertDialog.Builder(this).
				setTitle(andromeda.galaxy.top.hindi.radio.R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new OkClickListener(this)).
				setOnCancelListener(new TrackInfoCancelListener2(this)).
				create();
				dialog = infoDialog;
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/**
	 * Share becomes an action provider with its own history file when shareActionEnabled is set,
	 * and is removed otherwise. The refresh item is kept and remembered only when
	 * needRefreshAction is set, and a spinner request made earlier is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(andromeda.galaxy.top.hindi.radio.R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(andromeda.galaxy.top.hindi.radio.R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(andromeda.galaxy.top.hindi.radio.R.id.share);
		}
		inflater.inflate(andromeda.galaxy.top.hindi.radio.R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(andromeda.galaxy.top.hindi.radio.R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(andromeda.galaxy.top.hindi.radio.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the scroller, cancels a pending metadata task and drops references to the service, the
	 * dialog item and the album-art drawables, so the destroyed activity does not hold them.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (scroller != null)
			scroller.stop();
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Rows whose index is negative after adding listOffset are ignored. The others start playback
	 * of that index.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int i = listOffset + position;
		if (i >= 0)
			playTrack(i);
		super.onListItemClick(listView, v, position, id);
	}
	/**
	 * Items handled here set result to true. Both shuffle cases leave it false, so those items are
	 * also offered to ActionBarHelper and then to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		switch (itemId) {
			case andromeda.galaxy.top.hindi.radio.R.id.stop: {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				result = true;
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.refresh: {
				// The scroll position is saved first, so restoreListPosition can bring the list
				// back after the expanded playlist replaces it.
				savePlayerState();
				expandPlaylist();
				result = true;
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.share: {
				startActivity(createShareIntent());
				result = true;
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.shuffle_mode_on: {
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.shuffle_mode_off: {
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_off: {
				if (playlist != null) {
					result = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_single: {
				if (playlist != null) {
					result = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.repeat_mode_all: {
				if (playlist != null) {
					result = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			}
			case andromeda.galaxy.top.hindi.radio.R.id.goto_current_track: {
				if (playlist != null) {
					AudioService tempService = audioService;
					// Jumping is allowed only when the service plays a playlist that matches this
					// one and has a track loaded. Example: current index 7 with listOffset 0
					// selects row 7. In every other case the no_current_track toast is shown.
					if ((tempService != null) && playlist.matches(tempService.getPlaylist()) && tempService.isTrackLoaded()) {
						// Show the row of the track that the service plays.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						return true;
					}
				}
				Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
		}
		if (result || ActionBarHelper.handleOptionsItem(this, item))
			result = true;
		else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	/**
	 * Player state and list position are written on every pause, so a later onCreate or
	 * restoreListPosition can return to the same row.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super .onPause();
		savePlayerState();
		pausedForConfigChange = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional section of the details view is a heading, a divider line and a text. All
		// three are shown when the value is non-empty and all are set to GONE when it is empty, so
		// no empty heading stays visible.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(andromeda.galaxy.top.hindi.radio.R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(andromeda.galaxy.top.hindi.radio.R.string.track_has_no_title));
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
						// The scroll is posted so it runs after the new text has been laid out and
						// the scroll view knows its height.
						if (scrollView != null)
							scrollView.post(new Radio30923ScrollToBottomRunnable(this, scrollView));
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
		} else if (id == 3) {
			// Picks a loader by item kind: a URL task for live streams, an asset-descriptor task
			// for packaged assets and a file task otherwise. Each loader gets a callback that
			// carries the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					ShowMetadataHandlerSecondary callback = new ShowMetadataHandlerSecondary(this, item);

					UrlLoadTask task = new UrlLoadTask(callback);
					currentTask = task;

					task.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoHandlerSecondary callback = new TrackInfoHandlerSecondary(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						currentTask = task;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String playlistPath = playlist != null ? playlist.getFolder() : null;
							if (playlistPath != null && !"".equals(playlistPath))
								path = playlistPath + "/" + path;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// When the asset cannot be opened, the task and the item are cleared
							// and the retry runnable is posted to run after this callback returns.
							e.printStackTrace();
							currentTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new RetryPlaybackRunnable(this, item));
						}
					} else {
						FileLoadTask task = new FileLoadTask(callback);
						currentTask = task;

						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no item to load, the no-track runnable is posted to run after this callback
				// returns.
				if (handler != null)
					handler.post(new ShowNoTrackRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super .onPrepareOptionsMenu(menu);
	}
	/**
	 * Only for expandable playlists: an EXPANDED status starts a new expansion, and a SAVED status
	 * loads the saved file with a one-day maximum age. Other statuses leave the current list
	 * alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30923_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	/**
	 * Applies a list state that onRestoreInstanceState saved, once, and then drops it so later
	 * resumes keep the user's own scrolling.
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
		pausedForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}
	/**
	 * Saves the list scroll, the pending track-info item, the dialog fields and the refresh flags
	 * so onCreate can rebuild the same screen. The dialog's scroll offset is read only while the
	 * dialog is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	/**
	 * Runs on every start: binds the audio service unless a bind is live or pending, binds the
	 * cache service unless bound, and registers each receiver only while its field is null. Each
	 * receiver is unregistered and cleared again in onStop, so starts that repeat never register
	 * one twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlaybackSource(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent audioIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				AppReceivers.register(this, audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				AppReceivers.register(this, setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				AppReceivers.register(this, playlistManagerReceiver, filter);
		}
		// Brings the controls up to date right away instead of waiting for the next state
		// broadcast.
		updatePlaybackUi();
	}
	/**
	 * Undoes onStart in reverse. It first saves an expandable playlist unless the manager is
	 * already saving, then cancels the download, unbinds, unregisters, and drops the cached title
	 * and seek views so they are looked up again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio30923_PlaylistManager.isSaving(this))
			savePlaylist();
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(audioCacheConnection);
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Creates the adapter the first time and later only swaps its playlist. It then scrolls to the
	 * row and pixel offset that savePlayerState stored, which default to the top.
	 */
	private void restoreListPosition(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30923);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Needs mounted external storage, a playlist and a valid item. Live streams are refused, and
	 * so is the ringtone type on a device whose phone type is NONE; a missing TelephonyManager
	 * counts as a phone. The copy is done by SetRingtoneService, which reports back through
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean isPhone = telephonyManager == null || TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType();
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(Radio30923.this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(andromeda.galaxy.top.hindi.radio.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The result comes back as a PlaylistManager broadcast: LOADED carries the playlist, and
	 * NOT_LOADED makes the receiver start an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.LOAD", null, this, Radio30923_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30923_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Writes the mode to both the local playlist and the one the service holds, because they can
	 * be different objects. It is then persisted under PLAYLIST_MODE, where getShuffleMode reads
	 * it first. commit writes synchronously.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist tempPlaylist = null;
		if (audioService != null)
			tempPlaylist = audioService.getPlaylist();
		if (tempPlaylist != null) {
			tempPlaylist.setShuffleMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Same pattern as shuffle: the service, the local playlist and the REPEAT_MODE preference are
	 * all updated, and a toast appears only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses one Toast, so quick repeated taps replace its text instead of queueing a new toast
	 * for each tap.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	private boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Accepts only the three RingtoneManager types that the context menu uses; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(andromeda.galaxy.top.hindi.radio.R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(andromeda.galaxy.top.hindi.radio.R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(andromeda.galaxy.top.hindi.radio.R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return name;
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Playing counts only while the service is playing this playlist, so a different playlist
		// playing elsewhere still shows play here. Exactly one of play and pause is visible.
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(andromeda.galaxy.top.hindi.radio.R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the local cursor, hands the playlist to the service and sends a play intent for the
	 * index. Clearing trackTitleView makes updatePlaybackUi write the new title. If the service is
	 * not bound yet, the same intent is used to bind it.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setRestorePosition(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	// Carries the service's current track and state over to a newly received playlist
	private void syncWithService(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				// A playlist that is not the one the service is playing is not touched at all.
				if (!current.matches(playlist)) {
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					// The service's stored index is kept only if it still points to the item the
					// service is playing. Otherwise that item is searched in the new list, first
					// as an item and then by URI. Example: index 3 whose track now sits at 5 gives
					// 5. Not found gives -1 and the index is not set.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The player state is copied whenever the service had a playlist, and then the new
				// playlist becomes the service's.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Records the text even when the view is missing, so statusText can be saved and compared
	 * later.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(andromeda.galaxy.top.hindi.radio.R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	void setCurrentTime(String position) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(andromeda.galaxy.top.hindi.radio.R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(position);
	}

	/**
	 * If the refresh item does not exist yet, the request is only remembered; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears a remembered request, so a later menu creation does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Sends the manager a playlist with no tracks but the same name and modes, together with the
	 * resource ids it needs to fill it. The manager is also told to save after expanding. Its
	 * result arrives as PLAYLIST_EXPANDED or as ERROR with the ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.EXPAND", null, this, Radio30923_PlaylistManager.class);
		Playlist playlistToExpand = new PlaylistBuilder(this).
		setName("Radio30923/radio_playlist_263172_271569_30923").
		setExpandMode(ExpandMode.AUTOMATIC).
		setShuffleMode(getShuffleMode()).
		setRepeatMode(RepeatMode.OFF).
		setOwnerClassName(getClass().getName()).
		build();
		boolean expanding = false;
		if (playlistToExpand != null) {
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlistToExpand);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_titles);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", andromeda.galaxy.top.hindi.radio.R.array.Radio30923_track_types);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30923_playlist.json");
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
			expanding = true;
		}
		// Fallback if building the playlist gave null: tell the user and put the list back at its
		// saved position.
		if (!expanding) {
			Toast.makeText(this, andromeda.galaxy.top.hindi.radio.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

	/**
	 * Order of preference: the stored preference, then the local playlist, then the service, then
	 * SEQUENTIAL. The stored name must be a ShuffleMode constant name, as setShuffleMode writes
	 * it, or valueOf throws.
	 */
	final ShuffleMode getShuffleMode() {
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode mode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getShuffleMode();
			else if (audioService != null)
				mode = audioService.getShuffleMode();
			else
				mode = ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset; a top of -40 means that row is scrolled
	 * 40 pixels above the edge. With a playlist it also stores the player state name and the
	 * current index.
	 */
	private void savePlayerState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Most playback actions depend on this test. It is false while the service is unbound or no
	 * playlist is loaded.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null &&
		playlist != null &&
		playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text unless it is the no_track placeholder, and appends
	 * the current item's URI when it can be shared. Without a current track it describes the local
	 * current item. If the text is still empty, it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(andromeda.galaxy.top.hindi.radio.R.string.no_track))) {
				shareText = getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getTrackDescription(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(andromeda.galaxy.top.hindi.radio.R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Updates only while the service plays this playlist. A position of -1 shows 0:00. While
	 * playing, the position updater is scheduled one second ahead.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int pos = audioService.getPosition();
				if (pos != -1) {
					setCurrentTime(TimeFormatter.formatTime(pos));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Writes to the same file name that loadPlaylist and expandPlaylist pass, so the next load
	 * finds this playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.action.SAVE", null, this, Radio30923_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30923_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio30923 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio30923 activity;
		public AudioServiceReceiver(Radio30923 a) {
			activity = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingThisPlaylist()) {
				if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
					// The state extra must be a PlaybackState constant name; a missing or unknown
					// name makes valueOf throw.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
						case Playing: {
							activity.updatePlaybackUi();
							activity.updatePlayPauseButtons(true);
							if (activity.scroller != null) {
								if (activity.timeCurrentView != null) {
									activity.scroller.stop();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							break;
						}
						case Paused: {
							activity.updatePlayPauseButtons(false);
							if (activity.scroller != null)
								activity.scroller.start();
							break;
						}
						case Stopped: {
							if (activity.seekBar == null)
								activity.seekBar = (SeekBar) activity.findViewById(andromeda.galaxy.top.hindi.radio.R.id.seekbar);
							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.scroller != null) {
								if (activity.timeCurrentView != null) {
									activity.scroller.stop();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							// On stop the title is blanked, unless it already shows the no_track
							// text.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(andromeda.galaxy.top.hindi.radio.R.string.no_track)))
								activity.setTrackTitle("");
							break;
						}
						case Preparing: {
							if (activity.audioService != null)
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							activity.updatePlayPauseButtons(true);
							if (activity.scroller != null) {
								if (activity.timeCurrentView != null) {
									activity.scroller.stop();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							break;
						}
					}
					// After any state change the rows are redrawn so their playing indicators
					// follow the new state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The same extra drives both the seek bar and the time text; a missing
						// extra counts as 0.
						int pos = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setCurrentTime(TimeFormatter.formatTime(pos));
					} else {
						int pos = intent.getIntExtra("andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION", 0);
						activity.setCurrentTime(TimeFormatter.formatTime(pos));
					}
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track string. While the service is stopped, text
					// that would replace a title other than no_track is blanked, which matches
					// what the Stopped case does.
					if (text == null || text.length() == 0)
						text = activity.getString(andromeda.galaxy.top.hindi.radio.R.string.no_track);
					else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(andromeda.galaxy.top.hindi.radio.R.string.no_track)))
						text = "";
					activity.setTrackTitle(text);
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action)) {
					// track changes need no handling here
				} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
					if (message != null)
						activity.setTrackTitle(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio30923 activity;
		public SetRingtoneReceiver(Radio30923 a) {
			activity = a;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	/**
	 * Applies results from the playlist manager: a loaded or expanded playlist replaces the local
	 * one and is synced with the service, a missing saved playlist starts an expansion, and an
	 * expansion error hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio30923 activity;
		public PlaylistManagerReceiver(Radio30923 a) {
			activity = a;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Checked before the playlist is replaced: true when the service has no playlist
				// or is playing the old local one, so the new list takes over playback.
				boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					// Loaded playlists always start with repeat off and the stored shuffle mode,
					// as a freshly built one does.
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.restoreListPosition(activity.getListView());
					// A loaded playlist is saved again right away. The expanded case skips this,
					// because the expand request already asked the manager to save.
					activity.savePlaylist();
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
					activity.updatePlaybackUi();
					if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
						PlaybackState state = activity.audioService.getState();
						// A paused service restarts the blinking scroller, since no STATE_CHANGED
						// for the pause will arrive again.
						if (state == PlaybackState.Paused && activity.scroller != null)
							activity.scroller.start();
					}
				}
			} else if ("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist newPlaylist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.restoreListPosition(activity.getListView());
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}
				// The spinner is hidden even when the broadcast carried no playlist.
				activity.hideRefreshProgress();
			} else if ("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("andromeda.galaxy.top.hindi.de.Radio30923.PlaylistManager.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
				if (text != null) {
					// The status extra must be a PlaylistStatus constant name. Only
					// ERROR_EXPANDING is acted on, by hiding the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(text);
					switch (status) {
						case ERROR_EXPANDING: {
							activity.hideRefreshProgress();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the bound cache service, or null before the connection is made and after onStop.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
