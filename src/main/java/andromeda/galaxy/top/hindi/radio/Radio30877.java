/*
 * Shows a radio playlist as a list with play, pause and stop controls and keeps it in step with a
 * bound AudioService and AudioCacheService. onStart binds both services and registers three
 * receivers, which call back into the package-visible fields and methods here; onStop unbinds and
 * unregisters them. The playlist is either built straight from resource arrays or, when
 * expandable, loaded from a JSON file or expanded by the playlist manager service, whose replies
 * arrive as broadcasts. Shuffle and repeat modes go to shared preferences, and the list scroll
 * position goes to activity preferences. Track-info dialogs are filled by background load tasks.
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

public class Radio30877 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	/**
	 * As an int, 0xFFFFFFFF equals -1, so the accentColor == -1 test in onCreate passes and the
	 * real colour is fetched from ActionBarHelper.
	 */
	int accentColor = 0xFFFFFFFF;
	/**
	 * Offset between list-view positions and playlist indices. It is added in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected, and subtracted when jumping to the current
	 * track.
	 */
	private int listOffset;
	/**
	 * List-view state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
	 * onResume and then cleared.
	 */
	private Parcelable listState;
	private CacheSyncTask4 backgroundTask;
	private Radio30877$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Replaced by the playlist receiver on each load or expansion. For an expandable playlist it
	 * stays null until the first reply arrives.
	 */
	Playlist playlist;
	/**
	 * True when the track resources describe a playlist that the manager must expand; this decides
	 * between loading and building in onCreate, and gates the re-sync in onRestart and the save in
	 * onStop.
	 */
	private boolean playlistExpandable;
	private boolean configChanging;
	private PlayerMode playerType = PlayerMode.STREAM;
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Package-visible so the receivers can update them. Lookups are lazy, and onStop sets seekBar
	 * to null, so a missing view means re-find or skip.
	 */
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * Null until the service is bound and again after onDestroy; nearly every playback action
	 * checks it first.
	 */
	AudioService audioService;
	private Radio30877$AudioServiceReceiver audioServiceReceiver;
	private Radio30877$SetRingtoneReceiver ringtoneReceiver;
	private TextView trackTitleView;
	/**
	 * The last title given to setTrackTitle, kept even when no view exists. It is compared by the
	 * receivers and saved in the instance state.
	 */
	String statusText;
	private ImageView albumArt;
	/**
	 * One toast is reused, so a new message replaces the text of the previous one.
	 */
	private Toast statusToast = null;
	boolean serviceBound = false;
	/**
	 * Set before bindService is called, so onStart and playTrack do not bind a second time while a
	 * bind is pending. onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	boolean cacheBound;
	/**
	 * Track whose info is being fetched. It is saved in the instance state so that a recreated
	 * activity reloads the playlist with max age 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Background metadata load started by onPrepareDialog; onDestroy cancels it.
	 */
	Cancelable pendingLoadTask;
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Values shown by the track-info dialog (id 2); they survive recreation through the instance
	 * state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	private View trackInfoView;
	/**
	 * The action-bar refresh item. It is null until onCreateOptionsMenu runs with needsRefresh,
	 * and also when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was asked for before the menu existed; onCreateOptionsMenu then shows
	 * it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the refresh item stays in the options menu; it is set only for expandable playlists.
	 */
	private boolean needsRefresh;
	AudioCacheService audioCacheService;
	CacheStore trackLoader;
	/**
	 * As initialised, the ringtone, notification, alarm and share-action flags leave only the
	 * track-info and share entries in the context menu, and the share item is removed from the
	 * options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;
	boolean isHidden = false;

	/**
	 * Posts dialog follow-up tasks from onPrepareDialog onto the main thread.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(
			this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection9(
			this);

	/**
	 * Posted one second later by updatePlaybackUi while the service plays.
	 */
	Runnable timeUpdater = new ProgressUpdater22(this);

	/**
	 * Started when the service pauses and stopped on Preparing, Playing, Stopped and onDestroy.
	 */
	RepeatingTask progressHelper = new RepeatingTask(
			new PlayIndicatorBlinkTask2(this));

	/**
	 * Builds the "listening to" text for a track. The text is the display name, then a bracketed
	 * list of whichever of title, artist and album are non-empty, then the location if the item
	 * has a public link. For example, name "Station" with title empty, artist "X" and album "Y"
	 * gives "Station (X, Y)". Without a display name, only the location is used, and the link is
	 * not appended a second time.
	 */
	private String describeItem(AudioItem item) {

		String desc = "";

		if (item != null) {
			desc = item.getDisplayName();
			if (desc != null && desc.length() > 0) {
				final String title = item.getTitle();
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final boolean hasTitle = (title != null && title.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasAlbum = (album != null && album.length() > 0);

				if (hasTitle || hasArtist || hasAlbum) {
					desc += " (";
					if (hasTitle) {
						desc += title;
						if (hasArtist) {
							desc += ", " + artist;
						}
						if (hasAlbum) {
							desc += ", " + album;
						}
					} else if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
					} else if (hasAlbum) {
						desc += album;
					}
					desc += ")";
				}

				if (item.hasPublicLink()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getLocation();
				}
			} else {
				// No display name: the location is used as it is, or "" when it is null or empty.
				desc = item.getLocation();
				if (desc != null && desc.length() > 0) {
					desc = item.getLocation();
				} else {
					desc = "";
				}
			}
		}

		// The result is always wrapped in the listening_to format string, even when desc is empty.
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Maps the three RingtoneManager types to labels. Any other value throws, but the only callers
	 * pass these three constants.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_ALARM: {
			return getString(R.string.alarm_sound);
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			return getString(R.string.notification_sound);
		}
		case RingtoneManager.TYPE_RINGTONE: {
			return getString(R.string.ringtone);
		}
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the track is not a live stream. Only then does it start SetRingtoneService with the item,
	 * folder and type; each failed check shows its own toast.
	 */
	private void setAsSound(int whichItem, int type) {

		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(whichItem) ? playlist
						.getItem(whichItem) : null;
				if (item != null) {
					if (item.getSource().isStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						final TelephonyManager telMan = (TelephonyManager) this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// A device without a TelephonyManager counts as a phone. For example, a
						// device reporting PHONE_TYPE_NONE may set an alarm or notification sound
						// but gets the wifi toast for TYPE_RINGTONE.
						final boolean isPhone = telMan == null
								|| telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is newer than maxAge
	 * milliseconds. The reply comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.LOAD", null, this,
				Radio30877_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
				"Radio30877_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Makes the tapped position current, hands the playlist to the service and starts playback at
	 * that index. If the service is not bound yet, the same play intent is used to bind it.
	 */
	private void playTrack(int position) {

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// getListAdapter() must already be set, which updateListView does once a playlist exists.
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setClipMode(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
			startService(intent);

			// updatePlaybackUi fetches the now-playing text only while this view reference is
			// null, so clearing it makes the title refresh for the new track.
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Only when already bound; otherwise the UI refresh waits until the service is
				// connected.
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Looks the view up lazily because onStop and the layout may leave it unset; if the view does
	 * not exist, the call does nothing.
	 */
	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Sends the manager an empty playlist carrying the folder and modes, plus the resource IDs of
	 * the track arrays, and asks it to save the result. The spinner shown here is cleared by
	 * PLAYLIST_EXPANDED or by an ERROR broadcast with status ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.EXPAND", null, this,
				Radio30877_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
				.setFolder("Radio30877/radio_playlist_263172_271569_30877")
				.setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio30877_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio30877_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio30877_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30877_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
					"Radio30877_playlist.json");
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * the same object. It then stores the mode under PLAYLIST_MODE, which getShuffleMode reads
	 * before anything else.
	 */
	private void setShuffleMode(ShuffleMode shuffle, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffle);
		}
		final Playlist audioPlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setShuffleMode(shuffle);
		}
		SharedPreferences prefs = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffle.name());
				// commit writes synchronously, so an immediate getShuffleMode sees the new value.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sends the current playlist to the manager to be written to the same JSON file that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.action.SAVE", null, this,
				Radio30877_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
				"Radio30877_playlist.json");
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Pushes the mode to the service and the playlist and stores it under REPEAT_MODE. Playlists
	 * built or loaded here still start with RepeatMode.OFF.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		SharedPreferences prefs = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored; this is why the menu's shuffle and repeat items, which
	 * pass null, change the mode silently.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Removing the action view puts the normal refresh icon back. Clearing the flag stops a later
	 * onCreateOptionsMenu from bringing the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Priority order: the saved preference, then the playlist, then the service, then SEQUENTIAL.
	 * For example, with no preference, no playlist and no service, the result is SEQUENTIAL. A
	 * stored name that is not a ShuffleMode constant makes valueOf throw.
	 */
	final ShuffleMode getShuffleMode() {
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		ShuffleMode shuffle = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffle = audioService.getShuffleMode();
			} else {
				shuffle = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffle;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, which updateListView
	 * feeds to setSelectionFromTop. For example, row 12 at top -30 reopens 30 pixels into row 12.
	 * An empty list stores offset 0.
	 */
	private void savePlaybackState() {

		// store scroll position of listview
		final ListView list = getListView();
		final int index = list.getFirstVisiblePosition();
		final View topView = list.getChildAt(0);
		final int top = (topView == null) ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				// store state of playlist
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the receivers' comparisons and
	 * the saved state still see the latest title.
	 */
	void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Does nothing unless the service holds this playlist. The time falls back to 0:00 when there
	 * is no current track or the position is -1.
	 */
	final void updatePlaybackUi() {
		if (this.audioService != null && isCurrentPlaylistPlaying()) {
			if (this.audioService.hasCurrentTrack()) {
				// The title is fetched only when no view reference is cached, that is after
				// playTrack or onStop cleared it.
				if (trackTitleView == null) {
					setTrackTitle(this.audioService.getNowPlayingText());
				}

				final int currentPos = this.audioService.getCurrentPosition();
				if (currentPos != -1) {
					setTimeText(TimeFormatter.format(currentPos));
				} else {
					setTimeText("0:00");
				}

				if (this.audioService.isPlaying() && currentTimeView != null) {
					// Posted on the time view, so without that view the periodic update is not
					// started.
					currentTimeView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPause(this.audioService.isPlaying());
		}
	}

	/**
	 * Means the service holds this playlist (isSamePlaylist), not that audio is currently audible.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null
				&& (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	// true if the cache service holds a downloaded copy of the given track
	boolean isCached(String uri) {
		// An empty or null uri, or an unbound cache service, reports false without touching the
		// file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Shows pause only when playing is true and the service holds this playlist; in all other
	 * cases play is shown. For example, while the service plays another playlist, this screen
	 * shows play.
	 */
	void updatePlayPause(boolean playing) {
		final boolean playingPlaylist = playing && isCurrentPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The share text comes from, in order: the service's now-playing text (unless it is the
	 * no-track string) plus any public link, then the playlist's current item through
	 * describeItem, then the app title.
	 */
	private Intent createShareIntent() {

		String description = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasPublicLink()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getLocation();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItem(playlist.getCurrentItem());
		}

		// Covers a bound service whose track has no usable text and no public link.
		if (description.length() == 0) {
			final String appName = ActionBarHelper.getAppTitle(this,
					accentColor);
			description = getString(R.string.listening_to, appName);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);

		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super.onBackPressed, which may finish the activity.
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches by view id. Play resends the activity's playlist to the service, starting at its
	 * current index or 0 when there is no playlist. Prev and next go to the service only when it
	 * holds this playlist; otherwise they just move the playlist's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			}

			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
				// between the two modes.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			}

			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
				// With no playlist the current mode reads as OFF, so a press still sets ONE_TRACK
				// on the service and in the preferences.
				final RepeatMode repeat = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeat) {
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, so listOffset is added to
	 * get the playlist index. The group id picks the action. An id of -1 and unknown groups go to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int pos = item.getItemId();
		if (pos != -1) {
			final int position = pos + listOffset;
			switch (item.getGroupId()) {
			case 1: {
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				// share track
				if (shareEnabled) {
					// Stays null when the track or playlist is missing, so only the error toast
					// appears.
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem track = playlist.getItem(position);
						if (track != null) {
							String description = describeItem(track);
							if (description.length() == 0) {
								final String appName = ActionBarHelper
										.getAppTitle(this, accentColor);
								description = getString(
										R.string.listening_to, appName);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									description);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			case 6: {
				// track info
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						track.getSource().isStream();

						// Stored before showDialog so that onPrepareDialog for dialog 3 knows
						// which track to load.
						trackInfoItem = track;
						showDialog(3);
					}
				}
				break;
			}

			// download
			case 11: {
				// Download with autoplay. Streams and non-downloadable tracks are skipped. Without
				// a bound cache service, a DOWNLOAD intent carries the location and the autoplay
				// flag instead.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable()) {
							if (!track.getSource().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(track.getLocation(),
											false, true);
								} else {
									Intent downloader = new Intent(
											"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
											null, this, AudioCacheService.class);
									downloader.putExtra(
											"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
											track.getLocation());
									downloader.putExtra(
											"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
											true);
									startService(downloader);
								}
							}
						}
					}
				}
				break;
			}
			case 12: {
				// Same as the previous case but with autoplay false.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (track.isDownloadable()) {
							if (!track.getSource().isStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(track.getLocation(),
											false, false);
								} else {
									Intent downloader = new Intent(
											"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
											null, this, AudioCacheService.class);
									downloader.putExtra(
											"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
											track.getLocation());
									downloader.putExtra(
											"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
											false);
									startService(downloader);
								}
							}
						}
					}
				}
				break;
			}
			case 13: {
				// cancel download
				if (playlist != null) {
					// Cancelling needs the bound cache service; without it, nothing happens.
					if (audioCacheService != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.getLocation());
						}
					}
				}
				break;
			}
			case 14: {
				// play track
				playTrack(position);
				break;
			}
			case 15: {
				// continue playing from this track
				playTrack(position);
				break;
			}

			case 16: {
				// pause clip
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setClipMode(false);

						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17: {
				// stop clip
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setClipMode(false);

						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18: {
				// bookmark clip
				if (audioService != null && playlist != null) {
					// For the current track, the service bookmarks the position. The cache service
					// then stores 0 under the item's key for that row or any other, and the rows
					// are redrawn only if something was written.
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setClipMode(false);

						audioService.bookmarkPosition();

						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(position), 0);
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
			}
			case 19: {
				// remove from cache
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(track.getLocation());
						} else {
							Intent cacheDeleter = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this,
									AudioCacheService.class);
							cacheDeleter.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
									track.getLocation());
							startService(cacheDeleter);
						}
					}
				}
				break;
			}

			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the controls and wires the buttons, restores the dialog and refresh state from the
	 * bundle, and then gets the playlist. If the manager is idle, the playlist is loaded or built
	 * here; otherwise the manager's pending broadcast delivers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own view id instead of taking
			// the stub's.
			controlsStub.setInflatedId(-1);
			final View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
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

		if (accentColor == -1) {
			accentColor = ActionBarHelper.getAccentColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, accentColor);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// restore state
		boolean fetchTrackInfo = false;
		// A saved trackInfoItem means a track-info fetch was in progress, which later forces a
		// load with max age 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				fetchTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Skipped while the manager is busy, so a recreated activity does not send a second load
		// or expansion.
		if (!Radio30877_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio30877_track_types,
					R.array.Radio30877_track_files);
			if (playlistExpandable) {
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, so a saved playlist up to one day old is
				// accepted.
				long age = 24 * 60 * 60 * 1000;
				needsRefresh = true;
				loadPlaylist((showingTrackInfo || fetchTrackInfo) ? 0 : age);
			} else {
				// Non-expandable playlists are built straight from the four resource arrays and
				// shown at once, with no manager round trip.
				playlist = new PlaylistBuilder(this)
						.setFolder("Radio30877/radio_playlist_263172_271569_30877")
						.setTracks(this, R.array.Radio30877_track_files,
								R.array.Radio30877_track_titles,
								R.array.Radio30877_track_descriptions,
								R.array.Radio30877_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// Restored instances keep the saved flags; a fresh start while the manager is busy
				// recomputes them.
				needsRefresh = playlistExpandable = Playlist
						.isExpandable(
								this,
								R.array.Radio30877_track_types,
								R.array.Radio30877_track_files);
			}
			if (Radio30877_PlaylistManager.isExpanding(this)) {
				// Before the menu exists this only sets refreshInProgress, and the spinner appears
				// once onCreateOptionsMenu runs.
				showRefreshProgress();
			}
		}

		// volume buttons control music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	/**
	 * Entries are added only for a valid playlist index. The raw list position is stored as the
	 * item id, and onContextItemSelected adds listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getDisplayName());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog. Id 2 is the track-info dialog, whose inflated view is kept in
	 * trackInfoView so that onPrepareDialog can fill it. Id 3 is the progress dialog, whose cancel
	 * listener handles cancellation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener22(this))
					.create();
			break;
		}
		case 3: {
			// "getting track info" dialog
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener22(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider is set up only when shareActionEnabled is true. The refresh item is kept
	 * only when needsRefresh is true; a spinner requested earlier is shown now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the default list options menu
		MenuInflater menuInflator = getSupportMenuInflater();
		menuInflator.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			// set up Share menu item
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			// remove share menu item
			menu.removeItem(R.id.share);
		}

		// inflate the remaining list options menu items
		menuInflator.inflate(R.menu.default_options_menu, menu);

		// keep a reference to the Refresh item so that refresh progress can be
		// shown in its place
		if (needsRefresh) {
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

	/**
	 * Cancels any pending metadata load, stops the repeating task and drops the album-art
	 * drawables. audioService is set to null so later callbacks skip service calls.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		progressHelper.stop();
		if (albumArt != null) {
			albumArt.setImageDrawable(null);
			albumArt.setBackgroundDrawable(null);
			albumArt = null;
		}
	}

	/**
	 * Positions made negative by listOffset are ignored; every other tap starts that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int newPosition = position + listOffset;
		if (newPosition >= 0) {
			// play track
			playTrack(newPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The refresh item saves the scroll position before re-expanding, so the rebuilt list reopens
	 * at the same place. The shuffle items leave handled false and fall through to the helper and
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh: {
			// save player state to preferences
			savePlaybackState();
			// re-expand playlist from backend
			expandPlaylist();
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
			break;
		}

		case R.id.shuffle_mode_on: {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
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
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService player = audioService;
				if ((player != null) && playlist.matches(player.getPlaylist()) && player.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		}

		// This parses as (handled || helper) ? true : super. Because || short-circuits,
		// ActionBarHelper is not consulted once a case above has handled the item.
		return handled || ActionBarHelper.handleOptionsItem(this,
				item) ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist. It then
	 * restores the row and offset saved by savePlaybackState, where 0 and 0 mean the top of the
	 * list.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio30877);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();

		// Saves the scroll position and track state each time the activity leaves the foreground.
		savePlaybackState();

		configChanging = false;
	}

	/**
	 * For dialog 2, each info section (title, artist, album, year, stream info and description)
	 * shows its heading, line and text only when its value is non-empty. For dialog 3, a load task
	 * is started that matches the track's source: URL, asset or file.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				{
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							// An empty title shows a placeholder rather than hiding the section,
							// unlike the other fields.
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
				}
				{
					View heading = trackInfoView
							.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				{
					View heading = trackInfoView.findViewById(R.id.album_heading);
					View line = trackInfoView.findViewById(R.id.album_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}

				{
					View heading = trackInfoView.findViewById(R.id.year_heading);
					View line = trackInfoView.findViewById(R.id.year_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}

				{
					View heading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
				{
					View heading = trackInfoView
							.findViewById(R.id.description_heading);
					View line = trackInfoView
							.findViewById(R.id.description_line);
					TextView text = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);

							ScrollView scroller = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Only a non-empty description adds the task posted to the scroll
								// view.
								scroller.post(new ScrollToPositionTask22(
										this, scroller));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Streams load from their location with a UrlLoadTask; other tracks use
				// TrackInfoListener22 with an asset or file loader.
				if (item.getSource().isStream()) {
					// stream
					trackInfoItem = item;
					StreamInfoListener2 listener = new StreamInfoListener2(
							this, item);
					UrlLoadTask task = new UrlLoadTask(listener);
					pendingLoadTask = task;
					task.execute(new String[] { item.getLocation() });
				} else {
					// file
					trackInfoItem = item;
					TrackInfoListener22 listener = new TrackInfoListener22(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						pendingLoadTask = task;
						AssetFileDescriptor asset = null;
						boolean tryStream = false;
						try {
							String filename = item.getLocation();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder. For example, folder
							// F and location a.mp3 give F/a.mp3; a null or empty folder uses the
							// location alone.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}

							asset = getAssets().openFd(filename);
						} catch (IOException exception) {
							tryStream = true;
							exception.printStackTrace();
						}

						// If the asset cannot be opened, the pending task and item are cleared and
						// the track dialog is posted instead of running a loader.
						if (asset != null) {
							task.execute(new AssetFileDescriptor[] { asset });
						} else if (tryStream) {
							pendingLoadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogTask2(
										this, item));
							}
						}
					} else {
						FileLoadTask task = new FileLoadTask(listener);
						pendingLoadTask = task;
						task.execute(new String[] { item.getLocation() });
					}
				}
			} else if (handler != null) {
				// A missing trackInfoItem, for example after onDestroy cleared it, posts the error
				// task instead.
				handler.post(new TrackInfoErrorTask2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Re-syncs an expandable playlist after the activity returns. If the manager last expanded it,
	 * it is expanded again; if it was saved, it is reloaded when no older than one day. Other
	 * statuses change nothing.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.restartSession();

			PlaylistStatus status = Radio30877_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long age = 24 * 60 * 60 * 1000;
				loadPlaylist(age);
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
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is captured only while the track-info dialog is showing with its
	 * view. Otherwise the restore reads the default 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or a bind is pending, and binds the cache service
	 * unless cacheBound is set. Each receiver is registered only if its field is null, so a
	 * repeated onStart never registers twice. Finally the UI is refreshed from whatever the
	 * service reports.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), accentColor);

		playerType = PodcastPreferences.getPlayerMode(this);

		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null,
						this, AudioService.class);
				// The same player type value as the play button's intent.
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheBound) {
			// Bind the audio cache service; its connection sets cacheBound
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// listen for new tracks and other events from the player
			IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30877$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// listen for ring tone set events
			IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio30877$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerAppReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			// listen for playlist events
			IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30877.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio30877$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerAppReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A manager that is saving or expanding already writes the file, so no second save is
		// sent.
		if (playlistExpandable && !Radio30877_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		{
			final CacheSyncTask4 task = backgroundTask;
			if (task != null) {
				task.cancel(true);
				backgroundTask = null;
			}
		}

		// Unbinding only when bound avoids the exception unbindService throws for a connection
		// that is not registered; bindRequested is reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		// Each receiver field is set to null after unregistering, which lets onStart register a
		// fresh one.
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

		// Cached views are dropped so the next start looks them up again; the receivers check
		// seekBar for null.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * From API 33 (TIRAMISU) receivers are registered as not exported, so only broadcasts sent
	 * from inside this app reach them; earlier versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * With a menu item present, the spinner replaces the refresh icon and the pending flag is
	 * cleared. Without one, the flag is set so that onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		final MenuItem item = refreshMenuItem;
		if (item != null) {
			// show animating progress spinner in Action Bar in place of refresh
			// icon
			item.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// not ready yet, set progress the next time this method is called
			refreshInProgress = true;
		}
	}

	/**
	 * Null whenever the cache service is not bound.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
