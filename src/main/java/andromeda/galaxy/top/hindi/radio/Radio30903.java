/*
 * Shows an audio playlist and lets the user play, pause, stop and step through its tracks, with
 * per-track context actions for sharing, ringtones, downloads, cache entries and track info.
 * onCreate either builds the playlist from resource arrays or asks a playlist manager service for
 * it, and the answer comes back through the playlist receiver. onStart binds the audio and cache
 * services and registers three receivers; onStop undoes this and saves the playlist. Playback
 * commands go to the audio service as start intents, and its state broadcasts drive the buttons,
 * title, time text and seek bar. Shuffle and repeat choices, the list scroll position, track info
 * and refresh state survive recreation through preferences and the instance-state bundle.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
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
import android.widget.ListAdapter;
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

public class Radio30903 extends SherlockListActivity implements View.OnClickListener, CacheOwner
{
	/**
	 * Dialog ids for showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
	 * fills it every time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_PROGRESS = 3;

	/**
	 * -1 means not yet computed; onCreate reads the accent color once, and onStart reapplies it to
	 * the action bar.
	 */
	int actionBarColor = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode streamSource = PlayerMode.STREAM;

	/**
	 * Content view of the track info dialog, inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;

	/**
	 * Saved and restored with the instance state; while it is true, onSaveInstanceState also
	 * records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * Metadata for the track info dialog. A null or empty value hides that field's heading,
	 * divider and text.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	int trackInfoScrollY;

	/**
	 * Track whose info is being fetched. The context menu sets it before showing the progress
	 * dialog, and it is cleared on asset failure and in onDestroy. It is saved to the bundle so a
	 * fetch can resume after recreation.
	 */
	AudioItem trackInfoItem;

	/**
	 * Running metadata task, cancelled and dropped in onDestroy.
	 */
	Cancelable infoTask;

	/**
	 * List state saved in onSaveInstanceState; onRestoreInstanceState holds it until onResume
	 * applies it and clears it.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item captured in onCreateOptionsMenu; null before the menu exists or when the
	 * menu has no refresh item.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Added to a list row position to get the playlist index, and subtracted when scrolling to a
	 * playlist index.
	 */
	private int listOffset;

	/**
	 * Set when a refresh spinner is requested before the menu item exists, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean refreshInProgress;

	/**
	 * Decides whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Last text given to setTrackTitle, kept even when no title view exists; receivers compare it
	 * with the no-track string.
	 */
	String statusText;

	/**
	 * True when the track resources must be expanded by the playlist manager instead of being
	 * built locally.
	 */
	private boolean playlistExpandable;

	private Cancelable expandTask = null;

	CacheStore pendingHolder;

	/**
	 * Playlist shown in the list. Playlist manager broadcasts replace it, and it is handed to the
	 * audio service when playback starts.
	 */
	Playlist playlist;

	/**
	 * Views are looked up lazily, and playTrack and onStop clear some references so the views are
	 * found again.
	 */
	private TextView trackTitleView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private ImageView albumArtView;

	TextView timeCurrentView;

	SeekBar seekBar;

	/**
	 * A single toast is reused so quickly repeated messages replace each other instead of
	 * queueing.
	 */
	private Toast toast = null;

	/**
	 * Bound audio service, or null until the connection delivers it. Uses either check for null or
	 * go through isPlaylistActive, which is true only when it is set.
	 */
	AudioService audioService;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection6(this);

	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding the audio
	 * service twice; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	AudioCacheService audioCacheService;

	private ServiceConnection playerServiceConnection = new CacheServiceConnection20(this);

	boolean cacheServiceBound = false;

	/**
	 * Guards both binding and unbinding of the cache service connection.
	 */
	boolean serviceReady;

	/**
	 * Posts the track-info fallback runnables so they run after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Created and registered in onStart, unregistered and set to null in onStop; null means not
	 * registered.
	 */
	private Radio30903$AudioServiceReceiver audioReceiver;

	private Radio30903$SetRingtoneReceiver ringtoneReceiver;

	private Radio30903$PlaylistManagerReceiver playlistReceiver;

	/**
	 * These flags decide which context menu entries are added and whether a selected entry acts.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareAvailable = false;

	private boolean configChanging;

	/**
	 * Blinks the time view while playback is paused; it is started on Paused and stopped on
	 * Preparing, Stopped, Playing and in onDestroy.
	 */
	RepeatingTask loadingIndicator = new RepeatingTask(new BlinkRunnable9(this));

	/**
	 * Posted with a one-second delay by updateNowPlaying while the service is playing.
	 */
	Runnable timeUpdater = new ProgressUpdater10(this);

	/**
	 * Builds share text for one track. When a title exists, any present album, artist and year
	 * follow it in parentheses, separated by commas: title Song, no album, artist A and year 1999
	 * give Song (A, 1999). When the item shares its location, the location is appended after a
	 * space. Without a title the location alone is used, or an empty string. The result always
	 * goes through the listening_to format string.
	 */
	private String describeTrack(AudioItem item)
	{
		String title = null;

		if (item != null)
		{
			title = item.getTitle();

			if (title != null && title.length() > 0)
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasAlbum || hasArtist || hasYear)
				{
					title = title + " (";

					if (hasAlbum)
					{
						title = title + album;

						if (hasArtist) title = title + ", " + artist;

						if (hasYear) title = title + ", " + year;
					} else
					{
						if (hasArtist)
						{
							title = title + artist;

							if (hasYear) title = title + ", " + year;
						} else
						{
							if (hasYear) title = title + year;
						}
					}

					if (title != null) title = title + ")";
				}

				if (item.shareWithLocation())
				{
					if (title.length() > 0)
					{
						title = title + " ";
					}

					title = title + item.getLocation();
				}
			} else
			{
				String location = item.getLocation();

				if (location != null && location.length() > 0)
				{
					title = item.getLocation();
				} else title = "";
			}
		} else title = "";

		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks a track and hands it to SetRingtoneService, whose result arrives as broadcasts to the
	 * ringtone receiver. bitmask must be one of the three RingtoneManager types, since
	 * ringtoneTypeName throws for any other value when the error toasts are built.
	 */
	private void setAsRingtone(int trackIndex, int bitmask)
	{
		String state = Environment.getExternalStorageState();

		// External storage must be mounted; otherwise the request stops with a toast.
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(bitmask)), Toast.LENGTH_LONG).show();

			return;
		}

		Playlist playlist = this.playlist;

		if (playlist != null)
		{
			AudioItem item = null;

			if (playlist.isValidIndex(trackIndex)) item = playlist.getItem(trackIndex);

			if (item != null)
			{
				// Live streams are refused with a toast before any service is started.
				if (item.getType().isLiveStream())
				{
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(bitmask)), Toast.LENGTH_LONG).show();

					return;
				}

				TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				boolean voice = true;

				if (telephony != null)
				{
					// A phone type of NONE refuses only the ringtone type; notification and alarm
					// sounds still go ahead on such devices.
					if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) voice = false;
				}

				if (!voice)
				{
					if (bitmask == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

						return;
					}
				}

				Intent intent = null;

				intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", bitmask);

				startService(intent);

			} else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts a LOAD request to the playlist manager with the saved file name and a max-age extra.
	 * Callers pass one day (24 * 60 * 60 * 1000 = 86,400,000 ms) or 0. The playlist receiver's
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle the result.
	 */
	private void loadPlaylist(long maxAgeInMillis)
	{
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.LOAD", null, this, Radio30903_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30903_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	/**
	 * Creates the playlist adapter on the first call and afterwards only swaps the playlist into
	 * it. It then scrolls to the row index and pixel offset that saveListState stored in this
	 * screen's preferences, or to 0 and 0 when none are stored.
	 */
	void setupList(ListView listView)
	{
		if (listView != null)
		{
			ListAdapter adapter = getListAdapter();

			if (adapter == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30903));
			} else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

				if (playlistAdapter != null) playlistAdapter.setPlaylist(playlist);
			}

			SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);

			if (settings != null)
			{
				int firstVisibleItem = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				ListView list = getListView();
				list.setSelectionFromTop(firstVisibleItem, top);
			}
		}
	}
	
	/**
	 * Applies the mode to both the screen's playlist and the service's playlist, then stores its
	 * name under PLAYLIST_MODE, which getPlaybackMode reads first. A null or empty message shows
	 * no toast.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
		{
			playlist.setShuffleMode(shuffleMode);
		}

		Playlist servicePlaylist = null;

		if (audioService != null) servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)
		{
			servicePlaylist.setShuffleMode(shuffleMode);
		}

		SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * Sets the repeat mode on the service and on the screen's playlist, then stores its name under
	 * REPEAT_MODE in the same preferences file as the shuffle mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) playlist.setRepeatMode(repeatMode);

		SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and this playlist is the one the
	 * service holds; every other case shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean active = false;

		if (isPlaying && isPlaylistActive()) active = true;

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (active) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (active) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * path the cache service maps the uri to.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Starts a track by playlist index. The index is made current, the playlist is handed to the
	 * service with auto-advance off, and a play intent carries the index. The item is read through
	 * the list adapter, so the adapter must already be set.
	 */
	private void playTrack(int position)
	{
		Playlist playlist = this.playlist;

		if (playlist != null) playlist.setCurrentIndex(position);

		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		AudioService audioService = this.audioService;

		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			
			audioService.setAutoAdvance(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the title view makes updateNowPlaying look it up and set the title again.
			trackTitleView = null;

			// The first play can happen before the service is bound. Binding with the same intent
			// sets bindRequested, so onStart will not bind a second time.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else
			{
				updateNowPlaying();
			}
		}
	}

	void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int bitmask)
	{
		String name = "";

		switch (bitmask)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				name = getString(R.string.ringtone);

				break;
			}

			case RingtoneManager.TYPE_NOTIFICATION:
			{
				name = getString(R.string.notification_sound);

				break;
			}

			case RingtoneManager.TYPE_ALARM:
			{
				name = getString(R.string.alarm_sound);

				break;
			}

			default:
			{
				throw new IllegalArgumentException("Invalid type: " + bitmask);
			}
		}

		return name;
	}

	/**
	 * statusText is updated even when no title view exists, so the text is kept for saving and for
	 * the receivers' comparisons.
	 */
	void setTrackTitle(String title)
	{
		this.statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist description with a folder, automatic expand mode, the current
	 * shuffle mode, repeat off and the owner class. It then asks the playlist manager to expand
	 * that description from the track resource arrays and save the result. The spinner shown here
	 * is hidden by the PLAYLIST_EXPANDED broadcast, an ERROR_EXPANDING error or onStop.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.EXPAND", null, this, Radio30903_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this).setFolder("Radio30903/radio_playlist_263172_271569_30903").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

		if (playlist != null)
		{
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30903_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30903_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30903_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30903_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30903_playlist.json");
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		} else
		{
			// If no description could be built, the current playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	/**
	 * Resolves the shuffle mode in this order: stored preference, the screen's playlist, the
	 * service, then SEQUENTIAL. valueOf throws if the stored text is not a ShuffleMode name.
	 */
	final ShuffleMode getPlaybackMode()
	{
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE)
			.getString("PLAYLIST_MODE", null);
		ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;

		if (mode == null)
		{
			Playlist playlist = this.playlist;

			AudioService audioService = this.audioService;

			if (playlist != null)
			{
				mode = playlist.getShuffleMode();
			} else if (audioService != null)
			{
				mode = audioService.getShuffleMode();
			} else mode = ShuffleMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view so setupList can restore the
	 * exact position; row 12 scrolled 30 px up stores 12 and -30. With a playlist, it also stores
	 * the player state name and the current index, so the player state must be non-null.
	 */
	private void saveListState()
	{
		ListView list = getListView();

		int index = list.getFirstVisiblePosition();
		int top = 0;
		View view = list.getChildAt(0);

		if (view != null) top = view.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				Playlist playlist = this.playlist;

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The one test for whether this screen's playlist is the service's. Buttons and receivers use
	 * it to choose between commanding the service and changing only the local list.
	 */
	final boolean isPlaylistActive()
	{
		boolean active = false;

		Playlist playlist = this.playlist;

		AudioService audioService = this.audioService;

		if (audioService != null && playlist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();

			if (playlist.matches(audioServicePlaylist)) active = true;
		}

		return active;
	}

	/**
	 * Builds plain-text share text from the first available source. First is the service's
	 * now-playing text, skipped when it equals the no-track string, plus its location when that is
	 * shared. Next is the playlist's current item through describeTrack. Last is the app title.
	 */
	private Intent buildShareIntent()
	{
		String text = "";

		if (audioService != null && audioService.hasTrack())
		{
			String type = audioService.getNowPlayingText();

			if (type != null && type.length() > 0 && !type.equals(getString(R.string.no_track))) text = getString(R.string.listening_to, type);

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null)
			{
				if (audioItem.shareWithLocation())
				{
					if (text.length() > 0) text = text + " ";

					text = text + audioItem.getLocation();
				}
			}
		} else
		{
			if (playlist != null)
			{
				if (playlist.getCurrentIndex() != -1)
				{
					text = describeTrack(playlist.getCurrentItem());
				}
			}
		}

		if (text.length() == 0) text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * When the refresh item exists it becomes a spinner. Otherwise the request is remembered in
	 * refreshInProgress and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);

		refreshInProgress = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service, but only when this playlist is the
	 * active one. The title is set only after the title view reference has been dropped by
	 * playTrack or onStop. A position of -1 shows 0:00.
	 */
	final void updateNowPlaying()
	{
		AudioService audioService = this.audioService;

		if (audioService != null && isPlaylistActive())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

				int duration = audioService.getPosition();

				if (duration != -1) setTimeText(TimeFormatter.format(duration));
				else setTimeText("0:00");

				if (audioService.isPlaying())
				{
					// The time updater is posted only while playing and only when the time view
					// has been found.
					if (timeCurrentView != null) timeCurrentView.postDelayed(timeUpdater, 1000);
				}

			} else
			{
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sends the current playlist to the playlist manager to be written to the shared playlist
	 * file.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.action.SAVE", null, this, Radio30903_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30903_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);

		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Reported before super, which finishes the screen.
		ActivityTracker.backPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play sends the playlist and its current index, or 0 without a playlist, to the service.
	 * Pause and stop only send their action. Prev and next command the service only when this
	 * playlist is active; otherwise they move the local cursor and redraw the list.
	 */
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
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev)
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				{
					if (playlist != null)
					{
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) adapter.notifyDataSetChanged();
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next)
			{
				if (isPlaylistActive())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) adapter.notifyDataSetChanged();
					} else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box)
			{
				// The toggle reads the resolved mode, which prefers the stored preference over the
				// playlist.
				if (getPlaybackMode() == ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else
				{
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box)
			{
				// Without a playlist the mode counts as OFF, so the tap selects ONE_TRACK. Taps
				// cycle OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));

						break;
					}

					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));

						break;
					}

					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));

						break;
					}
				}
			}
		}
	}

	/**
	 * The item id holds the list row position set in onCreateContextMenu, and the group id selects
	 * the action; adding listOffset turns the row into a playlist index. Known groups report
	 * handled even when their flag is off or the item is missing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int pos = -1;

		pos = item.getItemId();

		if (pos != -1)
		{
			pos += listOffset;

			switch (item.getGroupId())
			{
				case 1:
				{
					if (ringtoneEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}

					handled = true;

					break;
				}

				case 2:
				{
					if (notificationEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}

					handled = true;

					break;
				}

				case 3:
				{
					if (alarmEnabled)
					{
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}

					handled = true;

					break;
				}

				case 4:
				{
					if (shareEnabled)
					{
						Intent intent = null;

						if (playlist != null)
						{
							AudioItem track = playlist.getItem(pos);

							if (track != null)
							{
								String text = describeTrack(track);

								if (text.length() == 0) text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarColor));

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);

							} else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) startActivity(intent);
					}

					handled = true;

					break;
				}

				// Stores the item and shows the progress dialog; onPrepareDialog then starts the
				// metadata fetch for trackInfoItem.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);

						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();

							this.trackInfoItem = audioItem;

							showDialog(DIALOG_PROGRESS);
						}
					}

					handled = true;

					break;
				}

				// Groups 11 and 12 queue a download of a downloadable item that is not a live
				// stream, with autoplay true and false respectively. The bound cache service is
				// called directly; otherwise the cache service is started with an intent.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);

						if (audioItem != null)
						{
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.download(audioItem.getLocation(), false, true);
									} else
									{
										Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
										intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getLocation());
										intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}

					handled = true;

					break;
				}

				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);

						if (audioItem != null)
						{
							if (audioItem.isDownloadable())
							{
								if (!audioItem.getType().isLiveStream())
								{
									if (audioCacheService != null)
									{
										audioCacheService.download(audioItem.getLocation(), false, false);
									} else
									{
										Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
										intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getLocation());
										intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}

					handled = true;

					break;
				}

				case 13:
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(pos);

						if (audioItem != null)
						{
							audioCacheService.cancelDownload(audioItem.getLocation());
						}
					}

					handled = true;

					break;
				}

				case 14:
				{
					playTrack(pos);

					handled = true;

					break;
				}

				case 15:
				{
					playTrack(pos);

					handled = true;

					break;
				}

				// Groups 16 and 17 pause or stop only when the row is the current item of the
				// playlist the service holds; auto-advance is turned off first.
				case 16:
				{
					AudioService audioService = this.audioService;

					if (audioService != null && playlist != null)
					{
						boolean playTrack = false;

						if (playlist.matches(audioService.getPlaylist())) playTrack = playlist.isCurrent(pos);

						if (playTrack)
						{
							audioService.applyPlaylist();
							
							audioService.setAutoAdvance(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					handled = true;

					break;
				}

				case 17:
				{
					AudioService audioService = this.audioService;

					if (audioService != null && playlist != null)
					{
						boolean playTrack = false;

						if (playlist.matches(audioService.getPlaylist())) playTrack = playlist.isCurrent(pos);

						if (playTrack)
						{
							audioService.applyPlaylist();

							audioService.setAutoAdvance(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}

					handled = true;

					break;
				}

				// When the row is the service's current track, the player is released before the
				// cache value for the row's location is set to 0. Other rows need only the cache
				// service. The list is redrawn when either path ran.
				case 18:
				{
					AudioService audioService = this.audioService;

					if (audioService != null && playlist != null)
					{
						boolean deleteEnded = false;

						if (playlist.matches(audioService.getPlaylist())) deleteEnded = playlist.isCurrent(pos);

						if (deleteEnded)
						{
							audioService.applyPlaylist();
							
							audioService.setAutoAdvance(false);

							audioService.release();

							if (audioCacheService != null)
							{
								audioCacheService.putInt(playlist.getItemLocation(pos), 0);
							}

							handled = true;
						} else if (audioCacheService != null)
						{
							audioCacheService.putInt(playlist.getItemLocation(pos), 0);
							handled = true;
						}

						if (handled)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}

					handled = true;

					break;
				}

				// Deletes the row's cached copy through the bound cache service, or by starting
				// the cache service with a DELETE intent.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);

						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(audioItem.getLocation());
							} else
							{
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getLocation());
								startService(intent);
							}
						}
					}

					handled = true;

					break;
				}

				// Groups not listed here, and item id -1, go to the superclass.
				default:
				{
					handled = super.onContextItemSelected(item);

					break;
				}
			}
		} else handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the play, pause and stop buttons and colors
	 * the action bar. It then restores track info and refresh state from the bundle and obtains
	 * the playlist, either locally or from the playlist manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);

			View inflated = controlsStub.inflate();

			if (inflated == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) pauseButton.setOnClickListener(this);

		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(R.id.stop);
		}

		if (stopButton != null) stopButton.setOnClickListener(this);

		if (actionBarColor == -1) actionBarColor = ActionBarHelper.getAccentColor(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, actionBarColor);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);

		if (background != null)
		{
			background.setBackgroundColor(0x7F333333);
		}

		boolean executeTrackInfo = false;

		// These bundle keys mirror the ones written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			// A fetch in progress and an open info dialog both count as pending track info.
			if (this.trackInfoItem != null) executeTrackInfo = true;
			else executeTrackInfo = showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) setTrackTitle(statusText);

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// While the manager is still loading, no new request is sent; the result arrives through
		// the playlist receiver registered in onStart.
		boolean managerLoading = Radio30903_PlaylistManager.isLoading(this);

		if (!managerLoading)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30903_track_types, R.array.Radio30903_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// One day, 86,400,000 ms; with track info pending the age limit drops to 0.
				long maxAge = 24 * 60 * 60 * 1000;

				if (showingTrackInfo || executeTrackInfo) maxAge = 0;

				loadPlaylist(maxAge);
			} else
			{
				// A playlist that needs no expansion is built locally from the four track arrays
				// and shown at once.
				this.playlist = new PlaylistBuilder(this).setFolder("Radio30903/radio_playlist_263172_271569_30903").setTrackArrays(this, R.array.Radio30903_track_files, R.array.Radio30903_track_titles, R.array.Radio30903_track_descriptions, R.array.Radio30903_track_types).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(
						getPlaybackMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

				setupList(listView);
			}

		} else
		{
			if (savedInstanceState == null)
			{
				// Expandability is recomputed only on a fresh start; after recreation the bundle
				// values are kept.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio30903_track_types, R.array.Radio30903_track_files);
				needRefreshAction = playlistExpandable;
			}

			boolean expanding = Radio30903_PlaylistManager.isExpanding(this);

			if (expanding)
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		EulaChecker.checkEula(this);
	}

	/**
	 * Adds entries only for a row that maps to a valid playlist index. Each entry's item id is the
	 * raw row position, not the playlist index, so onContextItemSelected adds listOffset itself.
	 * The track info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		Playlist playlist = this.playlist;

		int pos = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(pos))
		{
			AudioItem item = playlist.getItem(pos);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

			if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

			if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case DIALOG_ABOUT:
			{
				dialog = AboutDialogBuilder.createAboutDialog(this);

				break;
			}

			case DIALOG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);

				this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
						.setOnCancelListener(new DismissFlagListener(this)).create();

				break;
			}

			case DIALOG_PROGRESS:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;

				String message = getString(R.string.getting_track_info);

				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelDownloadListener.
				progressDialog.setOnCancelListener(new CancelDownloadListener(this));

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

	/**
	 * When shareAvailable is set, the share item gets a share action provider fed by
	 * buildShareIntent; otherwise the item is removed. The refresh item is kept only when
	 * needRefreshAction is true, and a spinner requested earlier is shown now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareAvailable)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			
			if (shareMenuItem != null)
			{
				ShareActionProvider shareAction = (ShareActionProvider) shareMenuItem.getActionProvider();

				shareAction.setShareHistoryFileName("share_history.xml");
				shareAction.setShareIntent(buildShareIntent());
			}
		} else menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) showRefreshProgress();
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the running info task, stops the blinking indicator and drops the track, service and
	 * album art references.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();
		
		if (this.infoTask != null)
		{
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.loadingIndicator.stop();

		this.trackInfoItem = null;

		this.audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Row position plus listOffset gives the playlist index; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) playTrack(trackIndex);

		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Items not handled here go to ActionBarHelper and then to the superclass.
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
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(intent);
				}

				handled = true;

				break;
			}

			case R.id.refresh:
			{
				// The scroll position is saved before expanding, so setupList can restore it when
				// the expanded list arrives.
				saveListState();
				expandPlaylist();

				handled = true;

				break;
			}

			case R.id.share:
			{
				startActivity(buildShareIntent());

				handled = true;

				break;
			}

			case R.id.shuffle_mode_on:
			{
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			}
			
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}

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
				if (playlist != null)
				{
					AudioService audioService = this.audioService;
					// Requires the service to hold this playlist and have a track loaded;
					// otherwise a toast says there is no current track.
					if ((audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded())
					{
						// Show the row of the track that the service plays.
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						return true;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;

				break;
			}
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Ends the tracked session and writes the list scroll position, so setupList can restore it
	 * when the screen returns.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		saveListState();
		configChanging = false;
	}

	/**
	 * Fills the dialog each time it is shown. Track info shows each optional field's heading,
	 * divider and text only when its value is non-empty. The progress dialog starts the fetch for
	 * trackInfoItem: live streams through UrlLoadTask, assets through an asset file descriptor,
	 * and other files by location.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) textView.setText(trackInfoTitle);
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);

					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);

					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);

					if (artistLine != null) artistLine.setVisibility(View.GONE);

					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);

					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);

					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);

					if (albumLine != null) albumLine.setVisibility(View.GONE);

					if (textView != null) textView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);

					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);

					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);

					if (yearLine != null) yearLine.setVisibility(View.GONE);

					if (textView != null) textView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);

					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);

					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);

					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);

					if (textView != null) textView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);

					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);

					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						// Posted so it runs on a later pass of the main thread, after the
						// description text has been set.
						if (scrollView != null) scrollView.post(new ScrollViewToOffsetTwo(this, scrollView));
					}
				} else
				{
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);

					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);

					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_PROGRESS)
		{
			AudioItem trackInfoItem = this.trackInfoItem;

			if (trackInfoItem != null)
			{
				if (trackInfoItem.getType().isLiveStream())
				{
					this.trackInfoItem = trackInfoItem;

					MetadataCallback2 metadataTaskCallback = new MetadataCallback2(this, trackInfoItem);

					UrlLoadTask metadataTask = new UrlLoadTask(metadataTaskCallback);
					this.infoTask = metadataTask;
					metadataTask.execute(trackInfoItem.getLocation());
				} else
				{
					this.trackInfoItem = trackInfoItem;

					InfoCallback infoCallback = new InfoCallback(this, trackInfoItem);

					if (trackInfoItem.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(infoCallback);
						this.infoTask = task;

						try
						{
							String fileNameOnly = trackInfoItem.getLocation();
							// The asset path is folder/location, and a null or empty folder uses
							// the location alone; folder F and location a.mp3 give F/a.mp3.
							String folder = playlist != null ? playlist.getFolder() : "Radio30903/radio_playlist_263172_271569_30903";

							String path = fileNameOnly;

							if (folder != null)
							{
								if (!"".equals(folder))
								{
									path = folder + "/" + fileNameOnly;
								}
							}

							AssetFileDescriptor afd = getAssets().openFd(path);

							task.execute(afd);
						} catch (IOException e)
						{
							e.printStackTrace();

							// On failure the task and the pending item are cleared, and
							// ShowTrackInfoRunnable2 is posted with the local copy of the item.
							this.infoTask = null;
							this.trackInfoItem = null;

							if (uiHandler != null) uiHandler.post(new ShowTrackInfoRunnable2(this, trackInfoItem));
						}
					} else
					{
						FileLoadTask task = new FileLoadTask(infoCallback);
						this.infoTask = task;

						task.execute(trackInfoItem.getLocation());
					}
				}
			} else
			{
				// With no pending item, a toast runnable is posted instead.
				Handler uiHandler = this.uiHandler;

				if (uiHandler != null) uiHandler.post(new ShowUnavailableToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-expands when the manager reports EXPANDED and reloads with a
	 * one-day age limit when it reports SAVED; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			ActivityTracker.restartSession();
			
			PlaylistStatus expandStatus = Radio30903_PlaylistManager.getStatus(this);

			if (expandStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			} else if (expandStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, when the list view exists and can take it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.activityResumed(this);
	}

	/**
	 * configChanging is set here and cleared again in onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads. The dialog scroll offset is captured only while track
	 * info is showing; otherwise no offset is written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		ListView listView = getListView();
		this.listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

	/**
	 * Binds the audio service with a START intent unless a bind is done or pending, then binds the
	 * cache service. It registers each of the three receivers once and refreshes now-playing from
	 * any service that is already bound.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.activityStarted(this);

		ActionBarHelper.applyAccentColor(getSupportActionBar(), actionBarColor);

		streamSource = PodcastPreferences.getPlaybackSource(this);

		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);

			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Bind the audio cache service; its connection sets serviceReady
		if (!serviceReady)
			bindService(new Intent(this, AudioCacheService.class), playerServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			audioFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");

			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio30903$AudioServiceReceiver(this);

			if (audioReceiver != null) AppReceivers.register(this, audioReceiver, audioFilter);
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");

			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio30903$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) AppReceivers.register(this, ringtoneReceiver, ringtoneFilter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30903.PlaylistManager.broadcast.ERROR");

			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio30903$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) AppReceivers.register(this, playlistReceiver, playlistFilter);
		}

		updateNowPlaying();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
	 * cancels an expansion task, unbinds both services and unregisters the receivers. It also
	 * drops the title view and seek bar so they are looked up again on return.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable)
		{
			if (!Radio30903_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}

		if (this.expandTask != null)
		{
			this.expandTask.cancel(true);
			this.expandTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			// Resetting bindRequested lets the next onStart bind again.
			bindRequested = false;
		}
		if (serviceReady)
		{
			unbindService(playerServiceConnection);
			serviceReady = false;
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

		this.trackTitleView = null;

		this.seekBar = null;

		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Returns the bound cache service, or null while it is not connected.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
