/*
 * Shows a radio playlist in a list and drives a separate audio service from it by sending intents,
 * then reflects the service's state back into the list, title, time and play or pause buttons. In
 * onCreate the playlist is either built directly from resource arrays or, when it is expandable,
 * requested from Radio30900_PlaylistManager; the manager answers by broadcast, and
 * PlaylistManagerReceiver installs the result. onStart binds the audio and cache services and
 * registers three receivers, and onStop saves the playlist, unbinds and unregisters, so the pair
 * must stay balanced. Most UI updates from the service are gated on isCurrentPlaylist, so another
 * activity's playback leaves this screen alone. Track details use two dialogs: dialog 3 starts a
 * metadata task, and dialog 2 shows the fields it collected.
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
import android.content.res.AssetManager;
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
 * Listens for clicks on the control buttons itself through onClick, and hands out its cache
 * service connection through getAudioCacheService.
 */
public class Radio30900 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
	/** Theme used for the action bar; -1 until it has been looked up. */
	int themeId = -1;

	/** Progress bar for the current track. */
	SeekBar seekBar;
	/** Currently elapsed time of the current track. */
	TextView currentTimeView;
	/** Title of the currently playing track. */
	private TextView trackTitleView;

	/** Album art view; its drawables are released in onDestroy. */
	private ImageView albumArtView;

	/** Play, pause and stop buttons of the music controls. */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/** Toast used for button feedback. */
	private Toast toast = null;

	/** The bound audio service, or null if not connected. */
	AudioService audioService;
	
	/**
	 * Null while the cache service is not connected; the download and delete context actions fall
	 * back to starting AudioCacheService with an intent when it is null.
	 */
	AudioCacheService audioCacheService;

	/** Text last shown in the track title view. */
	String statusText;

	// ListView will scroll to this state when the activity restarts.
	private Parcelable listState;
	
	/** Set while the activity is being recreated for a configuration change. */
	private boolean retainingConfig;

	/**
	 * Checked in onStart before binding the cache service and cleared in onStop right after
	 * unbinding, so one start/stop cycle binds at most once.
	 */
	boolean cacheBound;
	
	/** An intent receiver for intents broadcast by the audio service. */
	private AudioServiceReceiver audioReceiver;
	
	/** Receiver for responses from SetRingtoneService. */
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Created and registered in onStart, unregistered and set to null in onStop, so a fresh
	 * receiver is made on every start.
	 */
	private PlaylistManagerReceiver playlistReceiver;

	/** Player mode read from the preferences on start. */
	private PlayerMode playerMode = PlayerMode.STREAM;

	/**
	 * The activity's own playlist, null until onCreate builds it or PlaylistManagerReceiver
	 * delivers a loaded or expanded one; it is replaced as a whole, not edited in place, when a
	 * new one arrives.
	 */
	Playlist playlist;

	CacheStore expandTask;

	/**
	 * Cancelled and cleared in onStop if it is set.
	 */
	private Cancelable loadTask;

	/** True while this activity is bound to the audio service. */
	boolean serviceBound = false;
	/** True once a bind to the audio service has been requested. */
	private boolean bindRequested = false;

	// Whether the refresh action should show its progress view once the
	// menu item is available.
	private boolean refreshInProgress;

	// Whether the refresh action is present in the options menu.
	private boolean refreshNeeded;

	/** The refresh menu item, if it is present in the current options menu. */
	private MenuItem refreshItem;

	/**
	 * These flags gate both the context menu entries added in onCreateContextMenu and the matching
	 * handlers in onContextItemSelected; of them only canShare starts true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item from the inflated menu instead of
	 * wiring a ShareActionProvider to it.
	 */
	private boolean showShareAction = false;
	boolean timeHidden = false;

	/**
	 * Posts the result runnables of onPrepareDialog's failure paths to the main thread instead of
	 * running them during dialog preparation.
	 */
	private final Handler handler = new Handler();

	/**
	 * The same connection object is passed to both bindService calls and to unbindService in
	 * onStop, as Android requires one instance for a bind and its unbind.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection19(this);

	/** Blinks the current time while playback is paused. */
	RepeatingTask progressIndicator = new RepeatingTask(
		new BlinkRunnable8(this));

	/** Periodically updates the seek bar and current time. */
	Runnable progressUpdater = new Radio30900ProgressRunnable(this);

	// Fields used to keep the track info while the metadata dialog is shown.
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track info dialog is shown; saved as ShowingTrackInfo, and onPrepareDialog
	 * fills the dialog only when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * The running metadata task started for dialog 3; onDestroy cancels it.
	 */
	Cancelable currentTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved with the instance state so a recreated
	 * dialog can scroll back.
	 */
	int trackInfoScrollY;

	/**
	 * Whether the track list comes from the playlist manager rather than fixed resources; it
	 * decides the load path in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Added to list row positions to get playlist indices in onListItemClick and the context menu,
	 * and subtracted again when goto_current_track selects a row.
	 */
	private int positionOffset;

	/** Builds the "listening to" text for the given item. */
	private String describeItem(AudioItem item)
	{
		// With a null item the text stays empty, so the result is the listening_to format applied
		// to an empty string.
		String description = "";
		if (item != null)
		{
			String trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0)
			{
				String trackAlbum = item.getAlbum();
				String trackArtist = item.getArtist();
				String trackYear = item.getYear();
				boolean haveAlbum = (trackAlbum != null &&
					trackAlbum.length() > 0);
				boolean haveArtist = (trackArtist != null &&
					trackArtist.length() > 0);
				boolean haveYear = (trackYear != null &&
					trackYear.length() > 0);
				description = trackTitle;
				// Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
				// 1999)"; with only the album "LP" it gives "Song (LP)"; with none of the three no
				// parentheses are added.
				if (haveAlbum || haveArtist || haveYear)
				{
					description += " (";
					if (haveAlbum)
					{
						description += trackAlbum;
						if (haveArtist)
							description += ", " + trackArtist;
						if (haveYear)
							description += ", " + trackYear;
					}
					else if (haveArtist)
					{
						description += trackArtist;
						if (haveYear)
							description += ", " + trackYear;
					}
					else if (haveYear)
						description += trackYear;
					description += ")";
				}
				// The URL goes after the title part, separated by one space, only for items that
				// report includesUrl.
				if (item.includesUrl())
				{
					if (description.length() > 0)
						description += " ";
					description += item.getUrl();
				}
			}
			else 
			{
				// Without a title the URL alone is used, and album, artist and year are ignored
				// even when set.
				String trackUrl = item.getUrl();
				if (trackUrl != null && trackUrl.length() > 0)
					description = item.getUrl();
				else
					description = "";
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Starts SetRingtoneService to set the given playlist item as ringtone,
	 * notification or alarm sound.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		// External storage is checked first because the ringtone is copied there; every failure
		// path shows a long toast instead of throwing.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null)
			{
				AudioItem itemToSet = null;
				if (playlist.isValidIndex(position))
					itemToSet = playlist.getItem(position);
				if (itemToSet != null)
				{
					// Live streams have no fixed file to copy, so they are refused for all three
					// ringtone types.
					if (itemToSet.getTrackType().isLiveStream())
					{
						// Can't set a live stream as ringtone
						String ringtoneName =
							ringtoneTypeLabel(ringtoneType);
						String message = getString(
							R.string.unable_to_set_live_stream,
							ringtoneName);
						Toast.makeText(this, message,
							Toast.LENGTH_LONG).show();
					}
					else
					{			
						TelephonyManager telManager =
							(TelephonyManager)getSystemService(
							Context.TELEPHONY_SERVICE);
						boolean isPhone = (telManager != null)
							&& (telManager.getPhoneType() !=
							TelephonyManager.PHONE_TYPE_NONE);
						// A device with no telephony, for example a tablet, can still set
						// notification and alarm sounds; only TYPE_RINGTONE needs a phone.
						if ( (isPhone) || (ringtoneType !=
							RingtoneManager.TYPE_RINGTONE) )
						{
							// Copy the ringtone in the background; the
							// result comes back via SetRingtoneReceiver.
							Intent intent = new Intent(this,
								SetRingtoneService.class);
							// The item, its playlist folder and the type travel as extras; the
							// service's answer comes back as a RINGTONE_SET or ERROR broadcast to
							// SetRingtoneReceiver.
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", itemToSet);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Can't set ringtone when there's no external storage to hold it
			String ringtoneName = ringtoneTypeLabel(ringtoneType);
			String message = getString(
				R.string.unable_to_set_no_external_storage,
				ringtoneName);
			Toast.makeText(this, message,
				Toast.LENGTH_LONG).show();
		}
	}

	/** Loads the saved playlist associated with this activity. */
	private void loadPlaylist(long maxAgeMilliseconds)
	{
		Intent loadIntent = new Intent(
			"andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.LOAD",
			null,
			this,
			Radio30900_PlaylistManager.class);

		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30900_playlist.json");
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMilliseconds);
		startService(loadIntent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into it, so row
	 * views and list state survive a reload. Does nothing when the list view is null.
	 */
	private void setupListAdapter(ListView l)
	{
		if (l != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_radio30900));
			}
			else
			{
				PlaylistAdapter adapter =
					(PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Restore the previous list position.
			SharedPreferences settings = getPreferences(0);
			if (settings != null)
			{
				// Reads the first visible row and its pixel offset written by saveListState; both
				// default to 0, the top of the list, on first run.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Sets the current, persistent preference for playlist mode (shuffle mode,
	 * i.e. sequential or random/shuffle).
	 */
	private void setPlaylistMode(ShuffleMode mode, String toast)
	{

		if (playlist != null)
			playlist.setShuffleMode(mode);

		// Also update the playlist held by the audio service.
		Playlist props = null;
		if (audioService != null)
			props = audioService.getPlaylist();
		if (props != null)
			props.setShuffleMode(mode);

		SharedPreferences settings =  getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				// Stored as the enum name so that getPlaylistMode can rebuild it with
				// ShuffleMode.valueOf.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show feedback for the change in shuffle mode, if given.
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Sets the current, persistent preference for repeat mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences settings =  getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/** Shows short Toast feedback for a button press. */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows either the play or the pause button, depending on whether the
	 * current playlist is playing.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause appears only when the service plays and it plays this activity's playlist;
		// otherwise play is shown, so exactly one of the two is visible when both views exist.
		boolean showPause = (isPlaying && isCurrentPlaylist());
		if (playButton == null)
			playButton =
				(ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton =
				(ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * path the service maps it to; the file check happens on the calling thread.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/** Starts playing the given track of the playlist. */
	private void playTrack(int trackIndex)
	{
		// The list adapter must already be set, because getListAdapter() is dereferenced right
		// after without a null check.
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);

		if (track != null && audioService != null)
		{
			// The playlist is handed to the service before the play intent so that TRACK_INDEX
			// refers to this playlist's items.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(
				audioService.getPlayAction(), null,
				this,
				audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			
			// Bind to the service if not bound yet; otherwise update the
			// now playing display right away.
			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				// Binding with the play intent itself; the connection callback takes over once the
				// service is up, and bindRequested stops onStart from binding a second time.
				bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlaying();
			}
		}
	}

	/**
	 * Gives the new playlist to the audio service, keeping the currently
	 * playing item selected if the service plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		if ( (audioService != null) &&
			(newPlaylist != null) )
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.initialize();
				// When the service already holds this activity's playlist object, the index
				// mapping is skipped and only the player state is copied.
				if (!servicePlaylist.isSameAs(playlist))
				{
					// A service playing some other playlist keeps it: the method returns before
					// setPlaylist is reached.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int currentTrack = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it still points at the item the
					// service is playing. Example: index 3 holds item A but the service plays B; B
					// is then searched in newPlaylist, first as an item and then by URL, and found
					// at 5.
					if ( (currentTrack == -1) ||
						!AudioItem.isSame(
						servicePlaylist.getItem(currentTrack),
						audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							// Try to find the old item in the new playlist.
							currentTrack = newPlaylist.indexOf(item);
							if (currentTrack == -1)
								currentTrack = newPlaylist.indexOf(item.getUrl());
						}
						else
						{
							currentTrack = -1;
						}
					}
					// An index not found (-1) or out of range leaves newPlaylist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(currentTrack))
						newPlaylist.setCurrentIndex(currentTrack);
				}
				// Copying the service's state lets the list show the correct playing or paused
				// marker for the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/** Sets the 'current time' display to the specified string. */
	void setCurrentTime(String text)
	{
		// Looked up lazily, so the view is found again after onStop or a layout change.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Returns a string containing the ringtone type. Used to construct
	 * feedback toasts.
	 */
	private String ringtoneTypeLabel(int ringtoneType)
	{
		String name;
		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " +
					ringtoneType);
		}
		return name;
	}

	/** Convenience method for setting the track title. */
	private void setTrackTitle(String trackTitle)
	{
		// statusText is saved with the instance state and compared with the no_track string when
		// playback stops, so it is kept even when the view is missing.
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	/** Asks the playlist manager to expand the playlist in the background. */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent(
			"andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.EXPAND",
			null,
			this,
			Radio30900_PlaylistManager.class);
		
		Playlist newPlaylist =
			new PlaylistBuilder(this)
			.setSource("Radio30900/radio_playlist_263172_271569_30900")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		// The result is broadcast back to the PlaylistManagerReceiver.
		if (newPlaylist != null)
		{
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
				newPlaylist);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio30900_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio30900_track_titles);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio30900_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30900_track_types);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30900_playlist.json");
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{	
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	/** Returns the playlist mode (shuffle mode) to use. */
	final ShuffleMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
			.getString("PLAYLIST_MODE", null);
		// A stored name that is no ShuffleMode constant makes valueOf throw
		// IllegalArgumentException.
		ShuffleMode playlistMode = (savedMode != null) ? ShuffleMode.valueOf(savedMode) : null;
		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getShuffleMode();
			else if (audioService != null)
				playlistMode = audioService.getShuffleMode();
			else
				playlistMode = ShuffleMode.SEQUENTIAL;
		}

		return playlistMode;
	}

	/**
	 * Writes the list position and playlist state to the preferences for the
	 * next startup.
	 */
	private void saveListState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View rowView = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int listTop = (rowView == null) ? 0 : rowView.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState",
						playlist.getPlayerState().name());
					editor.putInt("currentTrack",
						playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Returns true if this activity's playlist is the service's playlist. */
	final boolean isCurrentPlaylist()
	{
		boolean isCurrent = ((audioService != null) &&
			(playlist != null) && playlist.matches(audioService.getPlaylist()));

		return isCurrent;
	}

	/** Creates an intent that shares the currently playing track. */
	private Intent createShareIntent()
	{
		String shareSubject = "";
		if ( (audioService != null) && audioService.hasTrack() )
		{
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0)
			{
				// The placeholder no_track text is not worth sharing, so it leaves the subject
				// empty and only the URL, if any, is used.
				if (!streamTitle.equals(
					getString(R.string.no_track)))
				{
					shareSubject = 
						getString(R.string.listening_to,
						streamTitle);
				}
			}
			AudioItem streamingItem = audioService.getCurrentItem();
			if (streamingItem != null && streamingItem.includesUrl())
			{
				if (shareSubject.length() > 0)
					shareSubject += " ";
				shareSubject += streamingItem.getUrl();
			}
		}
		else if ((playlist != null) &&
			(playlist.getCurrentIndex() != -1)
		)
		{
			shareSubject = describeItem(playlist.getCurrentItem());
		}
		if (shareSubject.length() == 0)
		{
			shareSubject = getString(R.string.listening_to,
				ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return shareIntent;
	}

	/** Enables the indeterminate progress view for the refresh item. */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			// Cleared because the progress view is now on the item and nothing needs to be applied
			// later.
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/** Disables the indeterminate progress view for the refresh item. */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Makes the UI reflect the currently playing track of the audio service,
	 * if it is playing this activity's playlist.
	 */
	final void updateNowPlaying()
	{
		if (audioService == null ||
			!isCurrentPlaylist()
		)
		{
			// Nothing updated.
			return;
		}

		if (audioService.hasTrack())
		{
			// The title is set only when the view has not been found yet, which playTrack and
			// onStop force by clearing it.
			if (trackTitleView == null)
				setTrackTitle(audioService.getNowPlayingText());
	
			int position = audioService.getPosition();
			// A position of -1 means the service reports none, so 0:00 is shown instead of a
			// formatted time.
			if (position != -1)
				setCurrentTime(TimeFormatter.format(position));
			else
				setCurrentTime("0:00");
	
			// Start the periodic progress updates while playing.
			if (audioService.isPlaying() &&
				(currentTimeView != null))
			{
				// Posting on the view ties the update to the view's message queue; the first
				// progress refresh comes one second later and happens only while playing and when
				// the time view exists.
				currentTimeView.postDelayed(
					progressUpdater, 1000);
			}
		}
		else
		{
			setCurrentTime("0:00");
		}

		// Always update play button visibility.
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/** Asks the playlist manager to save the current playlist. */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent(
			"andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.SAVE",
			null,
			this,
			Radio30900_PlaylistManager.class);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30900_playlist.json");
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told about the back press before the default handling finishes the
		// activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The music controls live in a ViewStub that is given the radio layout; if inflation
		// returns nothing the stub is hidden.
		ViewStub musicControls = (ViewStub)findViewById( R.id.music_controls);
		if ( musicControls != null )
		{
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View musicView = musicControls.inflate();
			if ( musicView == null )
				musicControls.setVisibility(View.GONE);
		}
		// Each control is looked up only if not already cached and gets this activity as its click
		// listener, so onClick dispatches on the view id.
		if (playButton == null )
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null )
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		if ( stopButton == null )
		stopButton = (ImageButton) findViewById(R.id.stop);
		if ( stopButton != null )
			stopButton.setOnClickListener(this);

		// The accent color is looked up once per instance, while -1 marks it unknown, and reused
		// in onStart and for the app title.
		if (themeId == -1)
			themeId = ActionBarHelper.getAccentColor(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeId);
		}

		boolean showTrackInfo = false;
		
		ListView listView = getListView();
		// Registering the list for context menus makes long presses call onCreateContextMenu with
		// the row's position.
		registerForContextMenu(listView);

		// Add shading to the content background.
		View background = findViewById(R.id.background_frosting);
		if (background != null)
		{
			background.setBackgroundColor(0x7f333333);
		}

		// The keys read here are the ones written by onSaveInstanceState; a missing key yields
		// false, null or 0.
		if (savedInstanceState != null)
		{
			// A dialog counts as pending either when it was showing or when a metadata lookup for
			// trackInfoItem was still running.
			showTrackInfo = showingTrackInfo =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem =
				savedInstanceState.getParcelable(
				"GettingTrackInfo");
			if (trackInfoItem != null)
				showTrackInfo = true;
			trackInfoTitle =
				savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
				savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
				savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
				savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
				savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
				savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
				savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			// The options menu can be recreated before a refresh in
			// progress has finished.
			refreshInProgress = 
				savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			refreshNeeded =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is not already loading, the playlist source is decided now; otherwise a
		// load from before recreation is still running and its broadcast will deliver the
		// playlist.
		if (!Radio30900_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Radio30900_track_types,
				R.array.Radio30900_track_files);
			if (playlistExpandable)
			{
				// The playlist arrives via the playlist receiver.
				refreshNeeded = true;
				// A saved playlist up to 24 hours old (86400000 ms) is accepted; while a track
				// info dialog is being restored 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !showTrackInfo ?
					86400000L : 0L);
			}
			else
			{
				// Present the built-in playlist items.
				playlist =
					new PlaylistBuilder(this)
					.setSource("Radio30900/radio_playlist_263172_271569_30900")
					.setTracks(this,
						R.array.Radio30900_track_files,
						R.array.Radio30900_track_titles,
						R.array.Radio30900_track_descriptions,
						R.array.Radio30900_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				setupListAdapter(listView);
			}
		}
		else
		{
			// On a fresh start the flags are computed here; after recreation they have already
			// come from the saved state.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Radio30900_track_types,
					R.array.Radio30900_track_files);
				refreshNeeded = playlistExpandable;
			}
			// A refresh still running in the manager keeps its progress indicator, or the pending
			// flag if the menu is not ready yet.
			if (Radio30900_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	/** Builds the context menu for a playlist row. */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View view,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Each added item keeps the list row position as its item id, and onContextItemSelected
		// adds positionOffset to it again to get the playlist index.
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemIndex = info.position + positionOffset;
		if ( (playlist != null) &&
			playlist.isValidIndex(itemIndex)
		)
		{
			AudioItem item = playlist.getItem(itemIndex);
	
			// Group ids: 1 ringtone, 2 notification, 3 alarm, 4 share,
			// 6 track info.
			if (item != null)
			{
				// The track info entry is offered only when the row has an item; its header falls
				// back to a generic title otherwise.
				menu.setHeaderTitle(item.getTitle());
				menu.add(
					6,
					info.position, 0,
					R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone)
			{
				menu.add(
					1,
					info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification)
			{
				menu.add(
					2,
					info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm)
			{
				menu.add(
					3,
					info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (canShare)
			{
				menu.add(
					4,
					info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 3 is the progress dialog whose preparation starts the metadata task; dialog 2 shows
	 * the collected fields; any other id goes to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 0:
				// About dialog
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:
				// Track info dialog
				trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info,
					null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
						android.R.string.ok, new DismissClickListener4(this))
					.setOnCancelListener( new DismissCancelListener4(this))
					.create();
				break;
			case 3:
				// Progress dialog while the track info is retrieved
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(
					getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog calls CancelTaskListener10, which receives this
				// activity.
				progressDialog.setOnCancelListener(
					new CancelTaskListener10(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** Creates the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction)
		{
			MenuItem share = menu.findItem(R.id.share);
			if ( share != null )
			{
				// The action provider is cast without a check, so the share item in the menu
				// resource must declare a ShareActionProvider.
				ShareActionProvider history = (ShareActionProvider) share.getActionProvider();
				history.setShareHistoryFileName("share_history.xml");
				history.setShareIntent(createShareIntent());
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded)
		{
			// Keeping a reference lets showRefreshProgress and hideRefreshProgress swap its action
			// view later.
			refreshItem = menu.findItem(R.id.refresh);

			// Restore a refresh that was in progress.
			if (refreshInProgress)
				showRefreshProgress();
		}
		else
		{
			// Cleared so the progress methods do not touch an item that is no longer in the menu.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/** Release resources when the activity ends. */
	@Override
	protected void onDestroy()
	{
		// Unbinding and unregistering happen in onStop. Here the metadata task and the blink task
		// are stopped, and the references to the service and the album art drawables are dropped.
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		// Stop any background task that is still running.
		if (currentTask != null)
		{
			// Cancelling with true allows the running metadata task to be interrupted; its
			// callbacks would otherwise reach a destroyed activity.
			currentTask.cancel(true);
			currentTask = null;
		}
		if (progressIndicator != null)
			progressIndicator.stop();
		trackInfoItem = null;

		audioService = null;
		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/** Handles a click on a list item. */
	@Override
	protected void onListItemClick(
		ListView l,
		View v,
		int position,
		long id)
	{
		// Row positions become playlist indices through positionOffset; a negative index is not
		// played.
		int itemIndex = position + positionOffset;
		if (itemIndex >= 0)
			playTrack(itemIndex);
		super.onListItemClick(l, v, position, id);
	}

	/** Handles option menu selection. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// When a case leaves handledOption false, the item is passed on to ActionBarHelper and
		// then to the default handling.
		boolean handledOption;
		switch (item.getItemId())
		{
			case R.id.stop: // Shuts down audio service if running
				if (audioService != null)
				{
					startService(
						new Intent(
						audioService.getStopAction(), null,
						this,
						audioService.getClass()));
				}
				handledOption = true;
				break;
			case R.id.refresh:
				// Remember the list position before reloading the playlist.
				saveListState();
				// The list position is saved before the expansion replaces the playlist, so
				// setupListAdapter can restore it afterwards.
				expandPlaylist();
				handledOption = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handledOption = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				// The mode is applied but the item is still passed on as not handled.
				handledOption = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				handledOption = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handledOption = true;
				}
				else
					handledOption = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handledOption = true;
				}
				else
					handledOption = false;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handledOption = true;
				}
				else
					handledOption = false;
				break;

			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
					// The jump needs the service to play this playlist and have a loaded track; in
					// every other case a toast reports that there is no current track.
					if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded())
					{
						// Show the row of the track that the service plays.
						getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
						return true;
					}
				}
				Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				handledOption = true;
				break;

			default:
				handledOption = false;
		}

		return handledOption || ActionBarHelper.handleOptionsItem(this, item)
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		// The list position is saved on every pause, so it is up to date both for a return and for
		// a later refresh.
		super.onPause();

		// Save the list position for when the user returns.
		saveListState();

		// Reset here and set again in onRetainNonConfigurationInstance.
		retainingConfig = false;
	}

	/** Initializes controls before showing the dialog. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Without a pending dialog or its inflated view the fields are left as they are.
			if (!showingTrackInfo || (trackInfoView == null))
			{
				// Nothing to do
				return;
			}
			TextView titleText = (TextView)
				trackInfoView.findViewById(R.id.title_text);
			if (titleText != null)
			{
				if ((trackInfoTitle != null) &&
					(trackInfoTitle.length() > 0)
				)
				{
					titleText.setText(trackInfoTitle);
				}
				else
				{
					titleText.setText(
						getString(
							R.string.track_has_no_title));
				}
			}
			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
			// Each optional field hides its heading, divider line and text together when empty, so
			// no heading appears without a value.
			if ((trackInfoArtist != null) &&
				(trackInfoArtist.length() > 0)
			)
			{
				if (artistHeading != null)
					artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null)
					artistLine.setVisibility(View.VISIBLE);
				if (artistText != null)
				{
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (artistHeading != null)
					artistHeading.setVisibility(View.GONE);
				if (artistLine != null)
					artistLine.setVisibility(View.GONE);
				if (artistText != null)
					artistText.setVisibility(View.GONE);
			}
			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
			if ((trackInfoAlbum != null) &&
				(trackInfoAlbum.length() > 0)
			)
			{
				if (albumHeading != null)
					albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null)
					albumLine.setVisibility(View.VISIBLE);
				if (albumText != null)
				{
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (albumHeading != null)
					albumHeading.setVisibility(View.GONE);
				if (albumLine != null)
					albumLine.setVisibility(View.GONE);
				if (albumText != null)
					albumText.setVisibility(View.GONE);
			}
			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
			if ((trackInfoYear != null) &&
				(trackInfoYear.length() > 0)
			)
			{
				if (yearHeading != null)
					yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null)
					yearLine.setVisibility(View.VISIBLE);
				if (yearText != null)
				{
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (yearHeading != null)
					yearHeading.setVisibility(View.GONE);
				if (yearLine != null)
					yearLine.setVisibility(View.GONE);
				if (yearText != null)
					yearText.setVisibility(View.GONE);
			}

			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if ((trackInfoShoutcast != null) &&
				(trackInfoShoutcast.length() > 0)
			)
			{
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastText != null)
				{
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (shoutcastHeading != null)
					shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null)
					shoutcastLine.setVisibility(View.GONE);
				if (shoutcastText != null)
					shoutcastText.setVisibility(View.GONE);
			}
			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descText = (TextView)trackInfoView.findViewById(R.id.description_text);
			if ((trackInfoDescription != null) &&
				(trackInfoDescription.length() > 0)
			)
			{
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.VISIBLE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.VISIBLE);
				if (descText != null)
				{
					descText.setText(trackInfoDescription);
					descText.setVisibility(View.VISIBLE);
					ScrollView scrollView = (ScrollView)
						trackInfoView.findViewById(R.id.scrollview);
					// The scroll is queued on the scroll view's message loop rather than run
					// during preparation.
					if (scrollView != null)
						scrollView.post(
							new ScrollRunnable5(this, scrollView));
				}
			}
			else
			{
				if (descriptionHeading != null)
					descriptionHeading.setVisibility(View.GONE);
				if (descriptionLine != null)
					descriptionLine.setVisibility(View.GONE);
				if (descText != null)
					descText.setVisibility(View.GONE);
			}
		}
		else if (id == 3)
		{
			// Start a background task that reads the metadata of the
			// selected item.
			AudioItem item = trackInfoItem;
			// Live streams are read from their URL, bundled assets from the asset folder, and
			// everything else from the item's URL as a file; each task is stored in currentTask so
			// onDestroy can cancel it.
			if (item != null)
			{
				boolean isStreaming = item.getTrackType().isLiveStream();
				if (isStreaming)
				{
					trackInfoItem = item;
					MetadataUpdateListenerAlt listener = 
						new MetadataUpdateListenerAlt(this, item);
					UrlLoadTask loadTask = new UrlLoadTask(listener);
					currentTask = loadTask;
					loadTask.execute(new String[] { item.getUrl() } );
				}
				else
				{
					trackInfoItem = item;
					TrackMetadataHandler metadataHandler = 
						new TrackMetadataHandler(this, item);
					if (item.isAsset())
					{
						// Read the metadata from the bundled asset.
						MetadataLoadTask task =
							new MetadataLoadTask(metadataHandler);
						currentTask = task;
						try
						{
							String assetPath = item.getUrl();
							// Asset paths are relative to the playlist folder. Example: folder "F"
							// and URL "a.mp3" give "F/a.mp3"; a null or empty folder leaves the
							// URL unchanged.
							String assetFolder = (playlist != null) ? playlist.getFolder() : "Radio30900/radio_playlist_263172_271569_30900";
							if ( (assetFolder != null) &&
								!"".equals(assetFolder) )
							{
								assetPath = assetFolder + "/" +
									assetPath;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor audioAsset =
								assets.openFd(assetPath);
							task.execute(new AssetFileDescriptor[] { audioAsset });
						}
						catch (IOException e)
						{
							// When the asset cannot be opened no task runs, so the pending state
							// is cleared and TrackChangeRunnable is posted for the item instead.
							e.printStackTrace();
							currentTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(
									new TrackChangeRunnable(this,
										item));
						}
					}
					else
					{
						// Read the metadata from the track's location.
						FileLoadTask task =
							new FileLoadTask(metadataHandler);
						currentTask = task;
						task.execute(new String[] { item.getUrl() } );
					}
				}
			}
			else if (handler != null)
				handler.post(
					new TrackInfoErrorRunnable6(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/** Reloads or re-expands the playlist when the activity restarts. */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30900_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Applied to the list view in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	/** Restores the list position saved with the instance state. */
	@Override
	protected void onResume()
	{
		// A list state saved before recreation is applied once and then dropped, so later resumes
		// keep the current scroll position.
		super.onResume();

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
		// Set here, while onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Remember the list state so we can restore it on resume.
		listState = getListView().onSaveInstanceState();
		// Also stored in the field, so the same state is written and, after
		// onRestoreInstanceState, read back under the listState key.
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null)
		{
			savedInstanceState.putParcelable(
				"GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean(
			"ShowingTrackInfo", showingTrackInfo);
		// The scroll position is captured only while the dialog is open; otherwise the key is not
		// written and onCreate reads it as 0.
		if (showingTrackInfo &&
			(trackInfoView != null) )
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(
					"TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString(
			"TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString(
			"TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString(
			"TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString(
			"TrackInfoYear", trackInfoYear);
		savedInstanceState.putString(
			"TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString(
			"TrackInfoDescription", trackInfoDescription);

		// The pending-progress and menu flags let a recreated activity restore the refresh action
		// and its spinner before the manager has answered.
		savedInstanceState.putBoolean(
			"StartProgressWhenActionReady",
			refreshInProgress);
		savedInstanceState.putBoolean(
			"NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean(
			"PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	/** Binds to the audio service and registers the receivers. */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), themeId);
		
		playerMode = PodcastPreferences.getPlayerMode(this);

		if ( !serviceBound && !bindRequested )
		{
			bindRequested = true;
			Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.audio.action.START",
				null,
				this,
				AudioService.class);
			// Uses the same PLAYER_TYPE extra value that the play button sends.
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
				3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bind the audio cache service; its connection sets cacheBound
		if (!cacheBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// The audio service receiver listens for state, text, position, track and error
		// broadcasts; all of them are dropped unless the service plays this playlist.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null)
				AppReceivers.register(this, audioReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null)
				AppReceivers.register(this, ringtoneReceiver, filter);
		}
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
				"andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				AppReceivers.register(this, playlistReceiver, filter);
		}

		// Usually finds no connected service here and returns at once; the UI is filled later,
		// once the connection or a broadcast arrives.
		updateNowPlaying();
	}

	/** Saves the playlist, unbinds and unregisters the receivers. */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio30900_PlaylistManager.isSaving(this))
			savePlaylist();

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			// Resetting bindRequested lets the next onStart bind again.
			bindRequested = false;
		}
		if (cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Dropping cached views makes the lazy lookups find them again on the next start.
		trackTitleView = null;
		seekBar = null;
		// The refresh spinner is removed on stop; a refresh that is still running in the manager
		// is shown again only by onCreate's isExpanding check.
		hideRefreshProgress();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint()
	{
		// No audio service running; nothing to stop.
		if (audioService == null)
			return;
	}

	@Override
	public void onClick(View v)
	{
		// Every transport action is sent as an intent to the service's own class, so the service
		// handles the command even when started rather than bound.
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
						Intent playIntent =
							new Intent(
							audioService.getPlayAction(), null,
							this,
							audioService.getClass());
						// Plays from the playlist's current index, or from 0 when there is no
						// playlist.
						playIntent.putExtra(
							"andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							(playlist != null) ?
							playlist.getCurrentIndex() : 0);
						playIntent.putExtra(
							"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
							3);
						startService(playIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null)
					{
						startService(
							new Intent(
							audioService.getPauseAction(), null,
							this,
							audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						startService(
							new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()));
					}
					break;
				case R.id.prev:
					// isCurrentPlaylist already guarantees a connected service, so audioService is
					// not null inside this branch.
					if (isCurrentPlaylist())
					{
						startService(
							new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						// Without the service playing this playlist, prev and next only move the
						// local selection and redraw the rows.
						playlist.previous();
						BaseAdapter adapter =
							(BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isCurrentPlaylist())
					{
						startService(
							new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()));
					}
					else if (playlist != null)
					{
						playlist.advance(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// Toggles between the two shuffle modes using the stored preference as the
					// current value.
					ShuffleMode shuffleMode = getPlaylistMode();
					if (shuffleMode == ShuffleMode.SEQUENTIAL)
						setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
					else
						setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
					break;
				case R.id.indicator_repeat_box:
					// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist the
					// cycle starts from OFF.
					RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (repeatMode)
					{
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

	/** Handles selection from the context menu for a playlist item. */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handledContext = true;
		int itemId;
		kickAlt:
		{
			itemId = item.getItemId();
			
			// An item id of -1 marks an item that is not handled here.
			if ( itemId == -1 )
			{
				handledContext = super.onContextItemSelected(item);
				break kickAlt;
			}
			
			itemId += positionOffset;
			switch (item.getGroupId())
			{
				case 1:
					if (canSetRingtone)
						setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (canSetNotification)
						setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
				{
					if (canSetAlarm)
						setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
				case 4:
				{
					if (canShare)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem sharedItem = playlist.getItem(itemId);
							if (sharedItem != null)
							{
								String sharedSubject = describeItem(sharedItem);
								if (sharedSubject.length() == 0)
								{
									sharedSubject = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(
											this, themeId));
								}
								shareIntent =
									new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
									Intent.EXTRA_TEXT,
									sharedSubject);
							}
							else
							{
								Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
				}
				break;
				case 6:
					// Track info: show the progress dialog, which starts
					// reading the metadata.
					if (playlist != null)
					{
						AudioItem trackItem = playlist.getItem(itemId);
						if (trackItem != null)
						{
							// The result of this call is not used; the dialog chosen by
							// onPrepareDialog depends on the item's type again.
							trackItem.getTrackType().isLiveStream();
							trackInfoItem = trackItem;
							// Showing dialog 3 makes onPrepareDialog start the metadata task for
							// trackInfoItem.
							showDialog(3);
						}
					}
					break;

				case 11:
				{
					// Download to the cache and play afterwards.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						// Only cacheable items that are not live streams are downloaded; the
						// boolean passed last is the same autoplay flag that the intent fallback
						// puts in AUTOPLAY.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUrl(), false, true);
							else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
										this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
				case 12:
				{
					// Download to the cache without playing.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							// Same as the previous case but with autoplay off, both through the
							// bound service and through the intent fallback.
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUrl(), false, false);
							else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
										this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
				case 13:
				{
					// Cancelling a download needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
				}
				break;
				case 14:
				{
					playTrack(itemId);
					break;
				}
				case 15:
				{
					playTrack(itemId);
					break;
				}
				case 16:
				{
					// Pause, if this item is the current track.
					if ((audioService != null) && (playlist != null))
					{
						// The command is sent only when the selected row is the service's current
						// track in this playlist; other rows are ignored.
						boolean playCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId);
						if (playCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
								new Intent(
								audioService.getPauseAction(), null,
								this,
								audioService.getClass()));
						}
					}
					break;
				}
				case 17:
				{
					// Stop, if this item is the current track.
					if ((audioService != null) && (playlist != null))
					{
						boolean isCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId);
						if (isCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
								new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass()));
						}
					}
					break;
				}
				case 18:
				{
					// Clear the item from the cache, releasing the player
					// first if it is the current track.
					if ((audioService != null) &&
						(playlist != null))
					{
						// Tracks whether the cache entry was reset, so the rows are redrawn only
						// after a change.
						boolean refresh;
						boolean isCurrentTrack =
							playlist.matches(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(itemId);
						if (isCurrentTrack)
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							// For the current track the player is released before its cache entry
							// is reset to 0, so the file is not in use by the player at that
							// point.
							audioService.releasePlayer();
							if (audioCacheService != null)
								audioCacheService.putInt(playlist.getItemKey(itemId), 0);
							refresh = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.putInt(playlist.getItemKey(itemId), 0);
							refresh = true;
						}
						else
						{
							refresh = false;
						}
						if (refresh)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				case 19:
				{
					// Delete the item from the cache.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Uses the bound service directly when connected, otherwise a
								// DELETE intent with the item's URL reaches the same service.
								audioCacheService.deleteItem(audioItem.getUrl());
							}
							else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
										this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUrl());
								startService(intent);
							}
						}
					}
				}
				break;
				default:
				{
					handledContext = super.onContextItemSelected(item);
				}
			}
		}

		return handledContext;
	}

	/** Receiver for broadcasts of the audio cache service. */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Cache broadcasts need no handling in this activity.
		}
	}

	/** Receiver for state, position and text updates of the audio service. */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts about another playlist are ignored, so this screen does not show someone
			// else's playback.
			if (!isCurrentPlaylist())
				return;

			if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
				intent.getIntExtra(
					"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
					0);
				// Enum.valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException for a name that PlaybackState does not have.
				PlaybackState playerState = PlaybackState.valueOf(state);
				// Enum.valueOf throws IllegalArgumentException for a name PlaybackState does not
				// have, and NullPointerException when the STATE extra is missing.
				switch (playerState)
				{
					case Preparing:
						if (audioService != null)
						{
							// Show the next title while preparing.
							setTrackTitle(audioService.getNowPlayingText());
						}
						// The pause button is shown while preparing so the user can interrupt the
						// buffering track.
						updatePlayPauseButtons(true);
						if ((progressIndicator != null) &&
							(currentTimeView != null))
						{
							progressIndicator.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null)
							seekBar.setProgress(0);
						// The blinking time from a paused state is stopped and the time view
						// forced visible, since the blink can leave it hidden.
						setCurrentTime("0:00");
						break;
					case Stopped:
						if (seekBar == null)
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTime("0:00");

						updatePlayPauseButtons(false);

						if ((progressIndicator != null) &&
							(currentTimeView != null))
						{
							progressIndicator.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}

						// Clear the title unless it shows "no track".
						if ((statusText != null) &&
							(!statusText.equals(
							getString(R.string.no_track))))
						{
							setTrackTitle("");
						}
						break;
					case Playing:
						updateNowPlaying();
						updatePlayPauseButtons(true);
						if ((progressIndicator != null) &&
							(currentTimeView != null))
						{
							progressIndicator.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						// While paused the current time blinks through the repeating task until
						// another state stops it.
						if (progressIndicator != null)
							progressIndicator.start();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the playing marker in the list
				// follows the service.
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED".equals(action))
			{
				// The seek bar is only looked up in the Stopped case and cleared in onStop, so the
				// time text is updated even when it is null.
				if (seekBar != null)
				{
					int position = intent.getIntExtra(
						"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
						0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					int position = intent.getIntExtra(
						"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
						0);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
				action))
			{
				String trackTitle = intent.getStringExtra(
					"andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
				// An empty title becomes the no_track text; a new title arriving while stopped is
				// blanked, unless the title already shows no_track.
				if ((trackTitle == null) ||
					(trackTitle.length() == 0))
				{
					trackTitle = getString(R.string.no_track);
				}
				else if ( (audioService != null) &&
					(audioService.getState() == PlaybackState.Stopped) &&
					(statusText != null) &&
					!statusText.equals(
					getString(R.string.no_track)))
				{
					trackTitle = "";
				}
				setTrackTitle(trackTitle);
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update for a track change.
			}
			else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR".equals(action))
			{
				String errorMessage =
					intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/** Receiver for the results of the playlist manager. */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Loads and expansions both replace the local playlist, force repeat off, apply the
			// saved shuffle mode and sync it to the service; only a load saves again and restarts
			// the pause blink.
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Hand the playlist to the audio service if it has none or
				// plays the same playlist.
				boolean startAudioExpansionAndPlay =
					(audioService != null) &&
					(
						( audioService.getPlaylist() == null ) ||
						audioService.getPlaylist().matches(playlist)
					);

				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlaylistMode();

				Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (loadedPlaylist != null)
				{
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);

					setupListAdapter(getListView());
					// Writes the loaded playlist back at once so the saved file carries the repeat
					// and shuffle modes just applied.
					savePlaylist();

					if (startAudioExpansionAndPlay)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateNowPlaying();
					// A paused service shows the blinking time again after a reload, as the Paused
					// broadcast that started it may have come before the playlist.
					if ((audioService != null) &&
						isCurrentPlaylist() &&
						(audioService.getState() ==
						PlaybackState.Paused)
					)
					{
						if (progressIndicator != null)
							progressIndicator.start();
					}
				}
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved playlist; expand it now.
				expandPlaylist();
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// As for a load, this is decided from the previous playlist before it is replaced.
				boolean startAudioExpansionAndPlay =
					(audioService != null) &&
					(
						( audioService.getPlaylist() == null ) ||
						audioService.getPlaylist().matches(playlist)
					);
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = getPlaylistMode();

				Playlist expandedPlaylist = (Playlist)intent.getParcelableExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (expandedPlaylist != null)
				{
					playlist = expandedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);
	
					setupListAdapter(getListView());
					if (startAudioExpansionAndPlay)
					{
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}

				// When playlist is expanded, we're done refreshing.
				hideRefreshProgress();
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do after saving.
			}
			else if ("andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// valueOf throws IllegalArgumentException for a status name PlaylistStatus
					// lacks; only ERROR_EXPANDING has an effect, which is ending the refresh
					// spinner.
					PlaylistStatus playlistStatus =
						PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
						{
							hideRefreshProgress();
						}
						break;
						default:
							break;
					}
				}
			}
		}
	}

	/** Receiver for responses from SetRingtoneService. */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// Nothing to update when the ringtone was set.
			}
			else if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR".equals(action))
			{
				// Errors are not shown to the user.
			}	
		}
	}

	/**
	 * Returns the connected cache service, or null while it is not bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
