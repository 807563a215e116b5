/*
 * Plays a fixed radio playlist built from string-array resources, shown as a list with play, pause
 * and stop controls. On creation the playlist is either built directly or, when it has expandable
 * tracks, loaded from a saved file or expanded by Radio30920_PlaylistManager, whose broadcasts
 * come back through the playlist manager receiver. onStart binds the audio and cache services and
 * registers three receivers, and onStop undoes each, so broadcasts reach the activity only between
 * the two. Control clicks, list taps and context menu items become intents started on the audio
 * service. The service's state broadcasts then flow back through the audio service receiver to
 * update the title, buttons, clock and seek bar.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * The audio list activity provides a UI for the user to browse and play music files.
 * It uses {@link AudioService} to play the music.
 */
public class Radio30920 extends SherlockListActivity implements View.OnClickListener, CacheOwner {


	/**
	 * The file name sent with every load, save and expand request, so all three act on the same
	 * saved playlist.
	 */
	private final static String PLAYLIST_FILENAME = "Radio30920_playlist.json";
	/**
	 * The id given to every playlist this activity builds, whether built directly in onCreate or
	 * as the expand request's playlist.
	 */
	private static final String PLAYLIST_ID = "Radio30920/radio_playlist_263172_271569_30920";

	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the "no track" string,
	 * and it is saved and restored across recreation.
	 */
	String statusText;

	/**
	 * The numeric ID of the shared preference theme resource.
	 */
	int themeId = -1;

	/**
	 * Ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	private TextView trackTitleView;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * The audio service we use to play audio items.
	 */
	AudioService audioService;

	/**
	 * The audio cache service we use to manage the cache of audio items.
	 */
	AudioCacheService audioCacheService;

	/**
	 * The task we're using to get current track info.
	 */
	Cancelable trackTask;

	/**
	 * A background task that is cancelled when the activity stops.
	 */
	private Cancelable loadTask;

	Cancelable backgroundTask;

	/**
	 * Set to <code>true</code> if the refresh wheel should be shown once the refresh menu item
	 * exists.
	 */
	private boolean refreshInProgress;

	/**
	 * Set to <code>true</code> if the playlist has a remote component that must be refreshed.
	 */
	private boolean needRefreshAction;

	/**
	 * The menu item we use to display a refresh activity wheel in an icon.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * The values shown in the track info dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The scroll offset of the track info dialog body, captured in onSaveInstanceState while the
	 * dialog shows and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;

	/**
	 * The playlist used by the audioService to play items in order, and track currently playing
	 * item index.
	 */
	Playlist playlist;

	/**
	 * The list state we use to remember the list selection across a pause.
	 */
	private Parcelable listState;

	/**
	 * The view we use as the track info dialog body.
	 */
	private View trackInfoView;

	/**
	 * <code>true</code> if we're shown the track info dialog.
	 */
	boolean showingTrackInfo;

    /**
     * The item used to get track info.
     */
    AudioItem trackInfoItem;

	/**
	 * The offset added to list positions to get playlist indexes.
	 */
	private int listOffset;

	/**
	 * <code>true</code> if the playlist has podcast episodes that can be expanded.
	 */
	private boolean playlistExpandable;

	/**
	 * <code>true</code> if the configuration is changing.
	 */
	private boolean configChanging;

	/**
	 * <code>true</code> if the audio service is currently bound to an activity.
	 */
	boolean serviceBound = false;

	/**
	 * <code>true</code> if a audio service bind is pending.
	 */
	private boolean bindRequested = false;

	/**
	 * <code>true</code> if podcasts can be set to the ringtone.
	 */
	private boolean ringtoneEnabled = false;

	/**
	 * <code>true</code> if podcasts can be set to the notification.
	 */
	private boolean notificationEnabled = false;

	/**
	 * <code>true</code> if podcasts can be set to the alarm.
	 */
	private boolean alarmEnabled = false;

	/**
	 * <code>true</code> if items can be shared from the context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * <code>true</code> if the share action is shown in the action bar.
	 */
	private boolean shareMenuVisible = false;

	boolean timeHidden = false;

	/**
	 * True while the cache service is bound. onStart binds only when it is false, and onStop
	 * unbinds only when it is true.
	 */
	boolean cacheReady;

	/**
	 * The handler we use to message the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The player mode we use to create the audio service.
	 */
	private PlayerMode playerMode = PlayerMode.STREAM;

	/**
	 * The toast we use to indicate changes to state.
	 */
	private Toast toast = null;

	/**
	 * The progress bar control.
	 */
	SeekBar seekBar;

	/**
	 * The helper that runs while playback is paused.
	 */
	RepeatingTask progressHelper = new RepeatingTask(new RemoteBlinkTask(this));

	/**
	 * Posted to update the current playback time.
	 */
	Runnable progressUpdater = new RemoteProgressUpdater(this);

	/**
	 * The text view we use to display the current seek position time.
	 */
	TextView currentTimeView;

	/**
	 * A receiver we register for broadcast intents from the activity's audio service.
	 */
	private Radio30920$AudioServiceReceiver audioServiceReceiver;

	/**
	 * An intent receiver we register for broadcast intents from the {@link SetRingtoneService}.
	 */
	private Radio30920$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * An intent receiver we register for broadcast intents from the
	 * {@link Radio30920_PlaylistManager}.
	 */
	private Radio30920$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The connection we use to manage our connection to the player service.
	 */
	private ServiceConnection audioConnection = new RemotePlaybackConnection(this);

	/**
	 * The connection we use to manage our connection to the cache service;
	 */
	private ServiceConnection cacheConnection = new RemoteCacheConnection(this);

	/**
	 * Routes control clicks. Playback actions go to the service as start intents built from the
	 * action names the service reports. A click is silently dropped while audioService is null.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The displayed playlist is handed to the service before play, so the track
					// index below refers to it. With no playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null,
					                           this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
					                playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
					                           this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
					                           this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// While the service plays this playlist, the step is left to the service.
				// Otherwise only the playlist's current index moves and the list is redrawn,
				// without starting playback.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
					                           this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
					                           this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as on, so a click from that state turns
				// shuffle off.
				if (getPlaylistOrder() == ShuffleMode.SEQUENTIAL) {
					setPlaylistOrder(ShuffleMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistOrder(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles off, one track, all tracks, then off again. Without a playlist the cycle
				// starts from OFF, so the first click selects ONE_TRACK and the service still
				// receives it through setRepeatMode.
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

	/**
	 * Plays the AudioItem at <code>position</code>.
	 *
	 * @param position The index of the item to play.
	 */
	private void playItemAt(int position) {
		if (playlist != null) {
			// Marked current before the service gets the playlist, so the service sees the chosen
			// track.
			playlist.setCurrentIndex(position);
		}

		// The same position indexes both the playlist and the adapter. A null item or an unbound
		// service skips playback, though the playlist's index has already moved.
		AudioItem playItem = (AudioItem) getListAdapter().getItem(position);
		if (playItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
				                           this, audioService.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
				startService(intent);
				// With the view cleared, refreshPlaybackUi sees null and writes the new
				// now-playing text, and setTrackTitle then looks the view up again.
				trackTitleView = null;

				if (!serviceBound) {
					// bindRequested stops onStart from issuing a second bind while this one is
					// pending. The play intent itself doubles as the bind intent.
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Set the current seek bar time string.
	 *
	 * @param time The seek bar time string.
	 */
	void setCurrentTime(String time) {
		// The view is looked up lazily and cached. If the layout lacks it, the call does nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Get the name string that describes the ringtone type.
	 *
	 * @param ringtoneType The type of ringtone we want a name string for.
	 * @return The string value of the ringtone type.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			// Only the three RingtoneManager types that the context menu uses are accepted, and
			// any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Sets the track title to <code>title</code>.
	 *
	 * @param title The string value to use for the track title.
	 */
	void setTrackTitle(String title) {
		// statusText is stored even when no title view exists, so the text can still be saved in
		// onSaveInstanceState and shown later.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Describe the given item.  The description includes the item title, artist, album and
	 * year released.
	 *
	 * @param item The item to describe.
	 * @return The "listening to" text describing the given item.
	 */
	private String describeItem(AudioItem item) {
		// Builds "title (artist, album, year)" from the non-empty parts, with commas only between
		// present parts. For example, title "Song", artist "A", no album and year "1999" give
		// "Song (A, 1999)". Without a title the URI alone is used, and with neither, the empty
		// string is formatted into listening_to.
		String itemInfoText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasYear) {
						title += year;
					}

					title += ")";
				}

				// Remote items also carry their URI after a space. The title is non-empty here, so
				// the space is always added.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}

				itemInfoText = title;
			}
			else {
				String desc = item.getUri();
				if (desc != null && desc.length() > 0) {
					itemInfoText = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, itemInfoText);
	}

	/**
	 * Get the share intent we can use to share the currently playing track with friends.
	 *
	 * @return A share intent.
	 */
	private Intent createShareIntent() {
		// Prefers the service's now-playing text, plus the URI for a remote item. It then falls
		// back to describing the playlist's current item, and last to the app title.
		String name = "";
		Intent shareIntent = null;
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// The "no track" placeholder is never shared as a title. A remote item's URI can still
			// be shared alone.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (name.length() > 0) {
					name += " ";
				}
				name += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached when the service is unbound or has no current track. An index of -1 means no
			// item is current, which leaves the name empty.
			name = describeItem(playlist.getCurrentItem());
		}

		if (name.length() == 0) {
			name = getString(R.string.listening_to,
			                ActionBarHelper.getAppTitle(this, themeId));
		}
		// A fresh plain-text send intent is built on every call, so it carries the text as of this
		// moment.
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, name);
		return shareIntent;
	}

	/**
	 * Show a refresh wheel in the action bar, or remember to show it once the refresh menu item
	 * exists.
	 */
	private void showRefreshProgress() {
		// onCreateOptionsMenu may not have run yet. The flag defers the wheel until the menu finds
		// the refresh item and calls back here.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Hide the refresh wheel in the action bar, if necessary.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a wheel that was still pending is not shown later.
		refreshInProgress = false;
	}

	/**
	 * Refresh playback UI elements based on the current state of the audio service.
	 */
	final void refreshPlaybackUi() {
		// Does nothing unless the service plays this activity's playlist.
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is written only while the view has not been found, so a title already
				// set by a broadcast is not overwritten.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getCurrentPosition();
				// A position of -1 is treated as no known position and shown as 0:00.
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				}
				else {
					setCurrentTime("0:00");
				}

				// The updater is posted on the time view to run one second later, which needs the
				// view to exist.
				if (audioService.isPlaying() && currentTimeView != null) {
					//  Keep updating the clock while playing.
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				setCurrentTime("0:00");
			}

			// Runs whether or not there is a current track, so the play and pause buttons always
			// end up matching the service.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Stop the paused-state helper and make sure the current time is visible.
	 */
	void stopProgressHelper() {
		// The helper is stopped only once the time view exists. The view is then forced visible,
		// whatever state the helper left it in.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start the paused-state helper.
	 */
	void startProgressHelper() {
		if (progressHelper != null) {
			progressHelper.start();
		}
	}

	/**
	 * Reset the seek bar and the current time display to the start.
	 */
	void resetSeekBar() {
		// The seek bar is looked up lazily, and the clock is reset even when no bar is found.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Returns <code>true</code> if the item with the given URI is in the audio cache.
	 *
	 * @param uri The URI of the item.
	 * @return <code>true</code> if a cached file exists for the item.
	 */
	boolean isCached(String uri) {
		// False while the cache service is unbound or the URI is null or empty. Otherwise it
		// checks for a file at the path the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Carry the audio service's current track and state over to <code>newPlaylist</code> and
	 * hand it to the service.
	 *
	 * @param newPlaylist The playlist that replaces the service's playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a bound service or a new playlist nothing happens. A service with no playlist
		// simply takes the new one with its own index.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.verifyQueue();
				// When the service's playlist matches the displayed one, the new playlist's index
				// is kept as is. Otherwise the new playlist must be the same playlist, or nothing
				// is handed over at all.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only if it points at the item the service
					// reports as current. Otherwise the item is searched in the new playlist,
					// first as an item and then by URI. For example, an item at index 4 that sits
					// at index 2 after reloading ends at 2.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
					                                     audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one the new playlist lacks, leaves the new playlist's own
					// current index.
					if (newPlaylist.hasItemAt(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's state is copied even when the index was left alone.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	final void savePlaylist() {
		// The write itself happens in the playlist manager service. With a null playlist the
		// PLAYLIST extra is null.
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.SAVE", null,
		                           this, Radio30920_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Load a playlist file, based on the specified criteria.
	 */
	private void loadPlaylist(long maxAge) {
		// maxAge is in milliseconds. The outcome arrives at the playlist manager receiver, which
		// expands the playlist when it hears PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.LOAD", null,
		                           this, Radio30920_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.action.EXPAND", null,
		                           this, Radio30920_PlaylistManager.class);
		// The playlist sent here is built from id and modes only, without setTracks. The four
		// resource ids below give the manager what it needs to fill it, and it saves to the same
		// file afterwards.
		Playlist plist = new PlaylistBuilder(this)
			.setId(PLAYLIST_ID)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setShuffleMode(getPlaylistOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityName(getClass().getName())
			.build();
		if (plist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", plist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
			                R.array.Radio30920_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
			                R.array.Radio30920_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			                R.array.Radio30920_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			                R.array.Radio30920_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The wheel stays up until the receiver hears PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		}
		else {
			// When the builder returns null, the list is set up with the current playlist instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	/**
	 * Get the order to use with the playlist, based on current state of the app.
	 *
	 * @return The order to use with the playlist.
	 */
	final ShuffleMode getPlaylistOrder() {
		// A saved PLAYLIST_MODE wins. Otherwise the order comes from the playlist, then from the
		// service, and last it defaults to SEQUENTIAL.
		SharedPreferences sharedPreferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
		                                                           MODE_PRIVATE);
		String orderName = sharedPreferences != null ? sharedPreferences.getString("PLAYLIST_MODE", null) : null;
		// valueOf throws if the stored name is not a ShuffleMode constant. setPlaylistOrder stores
		// order.name(), so its own values always read back.
		ShuffleMode order = orderName != null ? ShuffleMode.valueOf(orderName) : null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				order = audioService.getShuffleMode();
			}
			else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Sets the list adapter and selection.
	 *
	 * @param listView The list view to set the list adapter on.
	 */
	void setupList(ListView listView) {
		// The adapter is created once and afterwards only repointed at the new playlist. With a
		// null list view nothing at all is done.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30920));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reapplies the first row and pixel offset written by savePlaybackPreferences. Both
			// default to 0, which means the top of the list.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int firstPosition = preferences.getInt("listIndex", 0);
				int offset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstPosition, offset);
			}
		}
	}

	/**
	 * Sets playlist order to <code>order</code>., update the track list and show a toast with
	 * <code>orderMessage</code>.
	 *
	 * @param order The order to set the playlist to.
	 * @param orderMessage The message to show when the toast is displayed.
	 */
	private void setPlaylistOrder(ShuffleMode order, String orderMessage) {
		// The order is applied to both the displayed playlist and the service's playlist. It is
		// saved under PLAYLIST_MODE, which getPlaylistOrder reads first.
		if (playlist != null) {
			playlist.setShuffleMode(order);
		}

		Playlist plist = null;
		if (audioService != null) {
			plist = audioService.getPlaylist();
		}
		if (plist != null) {
			plist.setShuffleMode(order);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
		                                                           MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		// Menu callers pass null, so only the shuffle button shows a toast.
		if (orderMessage != null && orderMessage.length() > 0) {
			showMessage(orderMessage);
		}
	}

	/**
	 * Sets repeat mode to <code>mode</code> and show a toast with <code>modeMessage</code>.
	 *
	 * @param mode The repeat mode to set for the playlist.
	 * @param modeMessage The message to show when the toast is displayed.
	 */
	private void setRepeatMode(RepeatMode mode, String modeMessage) {
		// Unlike shuffle, the repeat mode is set on the service itself rather than on the
		// service's playlist. It is saved under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences sharedPreferences = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity",
		                                                           MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (modeMessage != null && modeMessage.length() > 0) {
			showMessage(modeMessage);
		}
	}

	/**
	 * Display <code>text</code> on a toast.
	 *
	 * @param text The text to display in a toast.
	 */
	private void showMessage(String text) {
		if (text != null && text.length() > 0) {
			// One toast is created and reused, so each new message replaces the text of the one on
			// screen.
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
	 * Update the play/pause button to <code>isPlaying</code>.
	 *
	 * @param isPlaying If <code>true</code>, then the pause button is shown instead of the play button.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button is shown only while the service plays this activity's playlist. Playing
		// any other playlist shows play here, and the two buttons are always set opposite.
		isPlaying = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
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
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns <code>true</code> if the playlist displayed in this activity is the playlist
	 * currently selected to play.
	 *
	 * @return <code>true</code> if the playlist displayed in this activity is the currently active
	 *         playlist.
	 */
	final boolean isPlaylistActive() {
		// False while the service is unbound or no playlist is displayed.
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated body is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new RadioLegacyClickFlag(this))
				.setOnCancelListener(new RadioLegacyCancelFlag(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new RadioLegacyCancelTask(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field hides its heading, divider and text together when empty, so the
		// dialog shows only the values the lookup found. A missing title shows a placeholder
		// instead.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleInfo = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleInfo != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleInfo.setText(trackInfoTitle);
					}
					else {
						titleInfo.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistInfo = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistInfo != null) {
						artistInfo.setText(trackInfoArtist);
						artistInfo.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistInfo != null) {
						artistInfo.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumInfo = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumInfo != null) {
						albumInfo.setText(trackInfoAlbum);
						albumInfo.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumInfo != null) {
						albumInfo.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearInfo = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearInfo != null) {
						yearInfo.setText(trackInfoYear);
						yearInfo.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearInfo != null) {
						yearInfo.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastInfo = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastInfo != null) {
						shoutcastInfo.setText(trackInfoShoutcast);
						shoutcastInfo.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastInfo != null) {
						shoutcastInfo.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionInfo = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionInfo != null) {
						descriptionInfo.setText(trackInfoDescription);
						descriptionInfo.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted, so it runs after the new text has
							// been laid out.
							scrollView.post(new RadioLegacyScrollToBottom(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionInfo != null) {
						descriptionInfo.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Preparing the progress dialog is what starts the lookup for trackInfoItem, and the
			// callbacks receive the result. Live streams are read through a URL task, assets
			// through an asset file descriptor, and other items by URI through a file task.
			AudioItem item = trackInfoItem;
			if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteStreamInfoCallback metadataCallback =
                        new RemoteStreamInfoCallback(this, item);
                    UrlLoadTask trackTask = new UrlLoadTask(metadataCallback);
                    // Kept in the field so onDestroy can cancel it.
                    this.trackTask = trackTask;
                    trackTask.execute(item.getUri());
				}
				else {
                    trackInfoItem = item;
                    RadioLegacyMetadataCallback metadataCallback = new RadioLegacyMetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask assetLoadTask = new MetadataLoadTask(metadataCallback);
						trackTask = assetLoadTask;
                        String uri;
						// The asset path is the item URI placed under the playlist folder, when
						// there is one. For example, folder "music" and URI "a.mp3" give
						// "music/a.mp3". Without a playlist, no metadata is reported.
						try {
                            uri = item.getUri();
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
								uri = playlistFolder + '/' + uri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            assetLoadTask.execute(fd);
                        } catch (IOException ex) {
							ex.printStackTrace();
							// The task and item are cleared before a no-metadata update is posted
							// through the handler.
							trackTask = null;
							trackInfoItem = null;
							if (handler != null) {
                                handler.post(new RadioLegacyNoMetadataUpdate(this, item));
                            }
						}
                    } else {
						FileLoadTask fileLoadTask = new FileLoadTask(metadataCallback);
						trackTask = fileLoadTask;
						fileLoadTask.execute(item.getUri());
                    }
                }
			}
			else if (handler != null) {
				// With no item to look up, an error update is posted instead.
				handler.post(new RadioLegacyTrackInfoError(this));
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
		// Held until onResume, which applies it to the list once and clears it.
		listState = b.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			// A pending lookup's item is saved, so onCreate can tell a track info request was in
			// flight and force a fresh playlist load.
			b.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		b.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live dialog only while it shows. Otherwise no offset is written,
				// and onCreate falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				b.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		b.putString("TrackInfoTitle", trackInfoTitle);
		b.putString("TrackInfoAlbum", trackInfoAlbum);
		b.putString("TrackInfoArtist", trackInfoArtist);
		b.putString("TrackInfoYear", trackInfoYear);
		b.putString("TrackInfoShoutcast", trackInfoShoutcast);
		b.putString("TrackInfoDescription", trackInfoDescription);
		// Stored under the key that onCreate reads back into refreshInProgress, so a wheel pending
		// at save time is shown again.
		b.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		b.putBoolean("NeedRefreshAction", needRefreshAction);
		b.putBoolean("PlaylistIsExpandable", playlistExpandable);
		b.putString("StatusText", statusText);
	}

	/**
	 * Save the list position and playlist state for later activity resumption.
	 */
	private void savePlaybackPreferences() {
		// The first visible row and its pixel offset are what setupList passes to
		// setSelectionFromTop. A missing first child counts as offset 0.
		int firstPosition = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int offset = (view == null) ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPosition);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// Written with commit, so setupList sees the values as soon as it runs.
				editor.commit();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);

		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getPlayerMode(this);

		// bindRequested guards against a second bind while one from playItemAt or an earlier
		// onStart is pending. onStop clears it along with serviceBound.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
				AudioService.class);
			bindIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheReady) {
			// Bind the audio cache service; its connection sets cacheReady
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only after onStop has cleared it, so a return
		// from the background registers each one once.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30920$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30920$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, setRingtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30920.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30920$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, playlistFilter);
			}
		}

		// Acts only when audioService is already set. onStop does not clear that field, so this
		// can be the case when returning from a stop.
		refreshPlaybackUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		//  For an expandable playlist, reload or re-expand it depending on the
		//  playlist manager's last status.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus playlistStatus = Radio30920_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				// 86,400,000 ms is 24 × 60 × 60 × 1000, so the saved playlist may be at most one
				// day old.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared after one use, so a later resume does not jump back to an old position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.activityResumed(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		// Runs on every pause, so setupList can later restore the scroll position from
		// preferences.
		savePlaybackPreferences();
		configChanging = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Radio30920_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// bindRequested is reset with serviceBound, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheReady) {
			unbindService(cacheConnection);
			cacheReady = false;
		}
		// Each receiver is unregistered and nulled, so onStart registers it again.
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

		// The cached views are dropped and looked up afresh after a restart. hideRefreshProgress
		// also drops any pending wheel.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		// An outstanding track info lookup is cancelled, and the item and service references are
		// released.
		if (trackTask != null) {
			trackTask.cancel(true);
			trackTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		progressHelper.stop();
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		//  Nothing to do when the user leaves the activity.
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id.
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

		// themeId starts at -1, so the accent colour is read only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getAccentColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeId);
		}

		ListView listView = getListView();
		// Only the list view is registered, which is why onCreateContextMenu can cast menuInfo to
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);

		//  Set a frosting color on the background view.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean wasGetTrackInfo = false;
		// Restores the track info values and flags written by onSaveInstanceState. A non-null
		// saved item means a lookup was in flight.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			wasGetTrackInfo = (trackInfoItem != null);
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

		// When the manager is idle, an expandable playlist is loaded from its saved file, and the
		// result arrives later by broadcast. A plain one is built straight from the four track
		// resource arrays and shown at once.
		if (!Radio30920_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30920_track_types,
			                                R.array.Radio30920_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is one day, the same limit onRestart uses.
				long maxAge = 86400000L;
				if (showingTrackInfo || wasGetTrackInfo) {
					maxAge = 0L;	//  If track info has been requested then force a fresh playlist.
				}
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this)
					.setId(PLAYLIST_ID)
					.setTracks(this, R.array.Radio30920_track_files,
					               R.array.Radio30920_track_titles,
					               R.array.Radio30920_track_descriptions,
					               R.array.Radio30920_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(getPlaylistOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityName(getClass().getName())
					.build();
				setupList(listView);
			}
		}
		else {
			// While the manager is busy no new request is sent. On a fresh start the expandable
			// flags are computed here, since no saved state exists.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
				                                                     R.array.Radio30920_track_types,
				                                                     R.array.Radio30920_track_files);
			}
			if (Radio30920_PlaylistManager.isExpanding(this)) {
				// The wheel waits in refreshInProgress if the menu has not been created yet.
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share entry is kept only when shareMenuVisible is set. Its provider gets an intent
		// built from the track as of menu creation.
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider =
				 (ShareActionProvider) shareMenuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is captured here, and a refresh requested before the menu existed is
		// shown now through showRefreshProgress.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved first, so setupList can restore it once the expanded
			// playlist arrives.
			savePlaybackPreferences();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_off:
			// The shuffle items set the order without a toast and leave handled false. The item is
			// therefore also offered to ActionBarHelper and the superclass.
			setPlaylistOrder(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistOrder(ShuffleMode.SHUFFLE, null);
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
			// Requires the service to play a matching playlist with a loaded track. Subtracting
			// listOffset turns the playlist index into a list row.
			if (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
				// Show the row of the track that the service plays.
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
				                           this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// listOffset turns the list row into a playlist index, and a negative result is ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playItemAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item ids carry the list row and group ids pick the action, and onContextItemSelected
		// adds listOffset back. Group 6 is track info, offered only for a non-null item. Groups 1
		// to 4 are ringtone, notification, alarm and share, each added only when enabled, and a
		// row outside the playlist gets no items.
		int position = info.position + listOffset;
		if (playlist != null && playlist.hasItemAt(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Set the given item as a system ringtone, notification sound or alarm sound.
	 *
	 * @param position The index of the item to set.
	 * @param ringtoneType The <code>RingtoneManager</code> ringtone type constant for
	 * the type of sound we're setting the item to.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String sdCardState = Environment.getExternalStorageState();
		// Every path ends either in a toast or a started service. External storage must be mounted
		// before any item is looked at.
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.hasItemAt(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
						                               ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. A device reporting
						// PHONE_TYPE_NONE is refused only the ringtone type and may still take
						// notification or alarm sounds.
						boolean isGSMPhone = manager != null ? manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;

						if (!isGSMPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							// The sound is set by SetRingtoneService, whose result actions
							// SetRingtoneReceiver listens for.
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
							                        playlist.getFolder());
							ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
							                        ringtoneType);
							startService(ringtoneIntent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
					               Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist,
				               Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
			                               ringtoneTypeName(ringtoneType)),
						   Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		// An id of -1 is not a row index, so such items go straight to the superclass.
		if (itemId != -1) {
			int groupId = item.getGroupId();
			// The item id is the list row, and adding listOffset gives the playlist index,
			// mirroring onCreateContextMenu.
			int position = itemId + listOffset;
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				// handled stays true even when the feature is off, so the click is still consumed.
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent pluginIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String name = describeItem(selectedItem);
							if (name.length() == 0) {
								name = getString(R.string.listening_to,
								                 ActionBarHelper.getAppTitle(this, themeId));
							}
							pluginIntent = new Intent(Intent.ACTION_SEND);
							pluginIntent.setType("text/plain");
							pluginIntent.putExtra(Intent.EXTRA_TEXT, name);

						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
							               Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist,
						               Toast.LENGTH_LONG).show();
					}
					if (pluginIntent != null) {
						startActivity(pluginIntent);
					}
				}
				handled = true;
				break;
			case 6:
				// Showing the progress dialog runs onPrepareDialog, which starts the lookup for
				// trackInfoItem.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (selectedItem.getType().isLiveStream()) {
							trackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
						else {
							trackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				handled = true;
				break;
			case 11:
				// Only cacheable, non-live items are downloaded, through the bound cache service
				// or a DOWNLOAD intent when unbound. Group 11 asks for autoplay and group 12 does
				// not.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						}
						else {
							Intent service = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
								null, this, AudioCacheService.class);
							service.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							service.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
							startService(service);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						}
						else {
							Intent service = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
								null, this, AudioCacheService.class);
							service.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI",
							selectedItem.getUri());
							service.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
							startService(service);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs the bound cache service, and with none nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playItemAt(position);
				handled = true;
				break;
			case 15:
				playItemAt(position);
				handled = true;
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the row is the current track of the playlist
					// the service plays.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null,
						                                 this, audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean needUpdate = false;
					// For the playing track the service position is reset and the cache's stored
					// value for its URI is set to 0. For any other row only that stored value is
					// set, which needs the cache service.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemUri(position), 0);
						}
						needUpdate = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemUri(position), 0);
						needUpdate = true;
					}

					// The list is redrawn only when a value actually changed.
					if (needUpdate) {
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// With the cache service unbound, the delete is sent as a DELETE intent
						// instead.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						}
						else {
							Intent serviceIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
								null, this, AudioCacheService.class);
							serviceIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", selectedItem.getUri());
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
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

	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
