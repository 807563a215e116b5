/*
 * Shows a scrollable list of radio tracks with play, pause, stop, previous, next, shuffle and
 * repeat controls, and keeps that list in step with a bound AudioService that does the actual
 * playback. The playlist comes from Radio30867_PlaylistManager through LOAD, EXPAND and SAVE
 * intents, and the results return as broadcasts to PlaylistManagerReceiver. Playback state returns
 * through AudioServiceReceiver. The playlist, audioService and cacheService fields are shared by
 * every handler, and each handler checks them for null first. onCreate picks the playlist source.
 * onStart binds the services and registers the three receivers, and onStop undoes exactly that, so
 * each onStart starts again from an unbound, unregistered state.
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

public class Radio30867 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

	/**
	 * Gates both the ringtone entry that onCreateContextMenu adds and the group 1 action in
	 * onContextItemSelected, so the entry and the action are always offered together.
	 */
	private boolean ringtoneAllowed;

	private boolean notificationAllowed;

	private boolean alarmAllowed;

	/**
	 * Starts true, so every context menu gets a Share entry and group 4 builds a share intent for
	 * the pressed row.
	 */
	private boolean shareAllowed = true;

	/**
	 * Decides whether onCreateOptionsMenu wires up the share action provider or removes the share
	 * item from the menu.
	 */
	private boolean shareEnabled;

	/**
	 * Every use is guarded by a null check, because handlers can run before the playback service
	 * is connected and after onDestroy has cleared this field.
	 */
	AudioService audioService;

	/**
	 * The activity's own copy of the tracks. PLAYLIST_LOADED and PLAYLIST_EXPANDED replace it as a
	 * whole, and isSamePlaylist compares it with the service's playlist to decide whether service
	 * broadcasts and buttons apply to this screen.
	 */
	Playlist playlist;

	/**
	 * Set from Playlist.isExpandable for the track resources and carried across recreation in the
	 * bundle. onRestart re-syncs with the playlist manager and onStop saves only when it is true.
	 */
	private boolean playlistExpandable;

	AudioCacheService cacheService;

	/**
	 * -1 means no accent colour has been chosen yet. onCreate fills it from ActionBarHelper only
	 * while it is still -1, and onStart reapplies it to the action bar.
	 */
	int themeIndex = -1;

	/**
	 * Converts between list rows and playlist indices: added to a row position to get an index,
	 * subtracted from an index to get a row. With an offset of 0, row 3 is playlist index 3.
	 */
	private int listOffset;

	/**
	 * List view state taken from the bundle in onRestoreInstanceState. onResume applies it once
	 * and clears it, so a later resume does not jump back to an old scroll position.
	 */
	private Parcelable listState;

	private boolean configurationRetained;

	private View trackInfoView;

	/**
	 * True while the track info dialog is up. It is saved in the bundle so that, after recreation,
	 * onCreate forces a fresh playlist load.
	 */
	boolean showingTrackInfo;

	/**
	 * Vertical scroll of the dialog's description, captured in onSaveInstanceState so it can be
	 * restored after recreation.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Track whose details are being fetched for dialog 3. If the saved bundle holds one, onCreate
	 * treats a track info request as still pending.
	 */
	AudioItem infoItem;

	/**
	 * The running metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it so
	 * it does not report into a destroyed activity.
	 */
	Cancelable loadTask;

	private TextView trackTitleView;

	TextView currentTimeView;

	private ImageView backgroundView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	SeekBar seekBar;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver ringtoneReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerMode playbackType = PlayerMode.STREAM;

	CacheStore infoTask;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask4 pendingTask;

	/**
	 * The refresh action item, present only while the options menu keeps it. It stays null until
	 * onCreateOptionsMenu runs, so showRefreshProgress records the request in progressRunning
	 * instead.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request that arrived while refreshMenuItem was still null.
	 * onCreateOptionsMenu replays it, and the flag survives recreation through the bundle.
	 */
	private boolean progressRunning;

	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
	 * playlists, which are the only ones the manager can rebuild.
	 */
	private boolean needRefreshAction;

	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing. It is compared with
	 * the no_track placeholder and restored from the bundle in onCreate.
	 */
	String statusText;

	/**
	 * A single Toast reused by showToast, so a new message replaces the previous one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	boolean serviceBound = false;

	/**
	 * Set while a bind is in flight so that onStart and playTrack do not bind twice. onStop clears
	 * it together with serviceBound.
	 */
	private boolean bindRequested = false;

	boolean playRequested = false;

	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only when it is
	 * true, so bind and unbind stay paired.
	 */
	boolean cacheAvailable;

	/**
	 * Blinks the elapsed time while playback is paused. Each state that stops it also forces
	 * currentTimeView visible again, because stopping mid-blink could otherwise leave the time
	 * hidden.
	 */
	RepeatingTask indicator = new RepeatingTask(new BlinkRunnableAlt(this));

	boolean blinkHidden;

	/**
	 * Posts the track info fallback and error runnables from onPrepareDialog, so they run after
	 * the dialog preparation has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted on currentTimeView one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * Runs its checks in a fixed order: external storage is mounted, a playlist exists, the
	 * position holds an item, the item is not a live stream, and a ringtone needs phone
	 * capability. Each failed check shows a long toast and returns. Only when all pass is the work
	 * handed to SetRingtoneService.
	 */
	private void setRingtone(int position, final int ringtoneType) {

		final String state = Environment.getExternalStorageState();
		boolean externalAvailable = Environment.MEDIA_MOUNTED.equals(state);
		if (!externalAvailable) {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			return;
		}

		AudioItem item = null;
		if (playlist.isValidIndex(position))
			item = playlist.getItem(position);
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getTrackType().isLiveStream()) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_live_stream,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
			return;
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE
		// is blocked, and only for TYPE_RINGTONE. Notification and alarm sounds are still allowed
		// on such devices.
		boolean phoneAvailable = tm == null
				|| tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		if (!phoneAvailable
				&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this,
					R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// The item, the playlist folder and the ringtone type travel as extras. The outcome comes
		// back as RINGTONE_SET or ERROR broadcasts to SetRingtoneReceiver.
		Intent i = new Intent(this, SetRingtoneService.class);
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
				playlist.getFolder());
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE",
				ringtoneType);
		startService(i);
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist if it is no older than maxAge
	 * milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * PlaylistManagerReceiver call expandPlaylist. A maxAge of 0 accepts no age at all, while
	 * 1000*60*60*24 = 86,400,000 ms accepts a copy up to one day old.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.LOAD",
				null, this, Radio30867_PlaylistManager.class);
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
				"Radio30867_playlist.json");
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(i);
	}

	/**
	 * The first call creates the adapter. Later calls swap the playlist into the existing adapter,
	 * so the list view keeps a single adapter. The scroll position is then restored from listIndex
	 * and listTop, which savePlaybackPosition writes; with nothing saved, both default to 0, the
	 * top of the list.
	 */
	private void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio30867));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// getPreferences is private to this activity, matching the file savePlaybackPosition
			// writes to.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the shuffle mode to the activity's playlist and to the service's playlist, then
	 * stores its name under PLAYLIST_MODE, where currentPlaylistMode reads it first on the next
	 * call. A null or empty message skips the toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {

		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}

		Playlist currentPlaylist =
				audioService != null ? audioService.getPlaylist()
						: null;
		if (currentPlaylist != null) {
			currentPlaylist.setShuffleMode(mode);
		}

		SharedPreferences sp = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is already in place for the next
				// currentPlaylistMode call.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same steps as setPlaylistMode, for the repeat mode. currentListRepeatMode later reads the
	 * mode back from the playlist, not from this REPEAT_MODE preference.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences sp = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Builds the shared toast once with empty text, then only changes its text and shows it again.
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message) {

		if (message == null || message.length() == 0)
			return;

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}

		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Mirrors playback service broadcasts onto the controls. Every action is ignored unless the
	 * service is connected and playing this activity's playlist, so another playlist's playback
	 * never changes this screen.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio30867 radio;

		/**
		 * The constructor saves the containing Activity so it will be available
		 * to do things like get and set the playlist.
		 * 
		 * @param activity
		 *            The enclosing audio playlist Activity.
		 */
		public AudioServiceReceiver(Radio30867 activity) {
			super();
			radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (audioService != null && isPlayingPlaylist()) {

				if ("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED"
						.equals(action)) {

					String stateString = intent
							.getStringExtra("andromeda.galaxy.top.hindi.de.extra.STATE");
					intent.getIntExtra(
							"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
							0);
					// The STATE extra carries an enum constant name, which valueOf turns back into
					// a PlaybackState.
					PlaybackState currentState = PlaybackState
							.valueOf(stateString);
					switch (currentState) {

					// A new track is loading: the title comes from the service, the pause button
					// is shown, and the seek bar and time return to 0:00.
					case Preparing:

						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (indicator != null
								&& currentTimeView != null) {
							indicator.stop();
							currentTimeView
							.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					case Stopped:

						// onStop nulls seekBar, so it is looked up again before being reset.
						if (seekBar == null) {
							seekBar = (SeekBar) radio
									.findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						if (indicator != null
								&& currentTimeView != null) {
							indicator.stop();
							currentTimeView
							.setVisibility(View.VISIBLE);
						}

						// Clears the title unless it already shows the no_track placeholder. For
						// example, "Listening to X" becomes empty, while the placeholder stays.
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}

						break;

					case Playing:

						// Playing refreshes title, time and buttons together through
						// updatePlaybackUi, which also schedules the one-second position updater.
						updatePlaybackUi();
						updatePlayPauseButtons(true);
						if (indicator != null
								&& currentTimeView != null) {
							indicator.stop();
							currentTimeView
							.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:

						// Paused is the only state that starts the blink. Every other state stops
						// it.
						updatePlayPauseButtons(false);
						if (indicator != null) {
							indicator.start();
						}
						break;

					default:
						break;
					}

					// Redraws every row after any state change, so the rows reflect the new
					// playback state.
					BaseAdapter ba = (BaseAdapter) getListAdapter();
					if (ba != null) {
						ba.notifyDataSetChanged();
					}

				} else if ("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED"
						.equals(action)) {

					// The SEEK_POSITION integer serves both as the seek bar progress and, through
					// TimeFormatter, as the displayed time. Without a seek bar, only the text is
					// updated.
					if (seekBar != null) {
						int pos = intent
								.getIntExtra(
										"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
										0);
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						int pos = intent
								.getIntExtra(
										"andromeda.galaxy.top.hindi.de.extra.SEEK_POSITION",
										0);
						setCurrentTime(TimeFormatter.format(pos));
					}

				} else if ("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String nowPlaying = intent
							.getStringExtra("andromeda.galaxy.top.hindi.de.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no_track placeholder. Real text is blanked while the
					// service is stopped and the title is not already the placeholder, which
					// matches the Stopped case above.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = getString(R.string.no_track);
					} else if (audioService != null
							&& audioService.getState() == PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
					setTrackTitle(nowPlaying);

				} else if ("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED"
						.equals(action)) {
					// Nothing to update on a track change.

				} else if ("andromeda.galaxy.top.hindi.de.broadcast.ERROR"
						.equals(action)) {
					// A non-null error message replaces the title. A null one leaves the title as
					// it was.
					String error = intent
							.getStringExtra("andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE");
					if (error != null) {
						setTrackTitle(error);
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio30867 radio;

		public SetRingtoneReceiver(Radio30867 activity) {
			super();
			radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// No feedback is shown for either broadcast.
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {

			} else
			if ("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR"
					.equals(action)) {

			}
		}
	}

	/**
	 * Applies the playlist manager's results. Loaded and expanded playlists replace the activity's
	 * playlist and, when the service was on the same list, the service's playlist too. A missing
	 * saved copy triggers an expansion, and expansion errors stop the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio30867 radio;

		public PlaylistManagerReceiver(Radio30867 activity) {
			super();
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {

				// Computed before the playlist field is replaced, because the comparison has to
				// use the old playlist. The service is updated when it has no playlist or is on
				// the same one.
				boolean shouldUpdatePlayer = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist));

				// Read before the swap so the incoming playlist keeps the repeat mode of the old
				// playlist and the shuffle mode from preferences.
				RepeatMode repeatMode = this.radio.currentListRepeatMode();
				ShuffleMode shuffleMode = this.radio.currentPlaylistMode();

				Playlist newPlaylist = intent
						.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);

					// updatePlayer runs before the list is rebuilt, so the new playlist already
					// carries the service's current index and state when the adapter draws it.
					updatePlayer(playlist);

					updateListAdapter(getListView());

					// A loaded playlist is written back at once through the manager's SAVE action.
					savePlaylist();

					if (shouldUpdatePlayer) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}

					updatePlaybackUi();

					// Restarts the time blink when the service is paused on this playlist, since
					// the update above redraws the controls.
					if (audioService != null && isPlayingPlaylist()) {
						if (audioService.getState() == PlaybackState.Paused) {
							if (indicator != null) {
								indicator.start();
							}
						}
					}
				}

			} else
			if ("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No usable saved copy exists, so the playlist is rebuilt from the track
				// resources.
				radio.expandPlaylist();

			} else
			if ("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {

				// Same handling as PLAYLIST_LOADED, except that no save is sent here, because
				// expandPlaylist already asks the manager to save after expanding.
				boolean shouldUpdatePlayer = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist));

				RepeatMode repeatMode = this.radio.currentListRepeatMode();
				ShuffleMode shuffleMode = this.radio.currentPlaylistMode();

				Playlist newPlaylist = intent
						.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);

					updatePlayer(playlist);

					updateListAdapter(getListView());

					if (shouldUpdatePlayer) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}
				}

				// Runs whether or not a playlist arrived, so the spinner from expandPlaylist
				// always stops on this broadcast.
				radio.hideRefreshProgress();

			} else
			if ("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to do once the playlist is saved.

			} else
			if ("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusString = intent
						.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The STATUS extra is a PlaylistStatus name. Only ERROR_EXPANDING acts,
					// stopping the spinner started by expandPlaylist. Other error statuses are
					// ignored.
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio30867 radio;

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * Turns one of the three RingtoneManager type constants into a display label. Any other value
	 * throws IllegalArgumentException, and the callers here only pass those three constants.
	 */
	private String ringtoneTypeName(int ringtoneType) {

		String result;

		switch (ringtoneType) {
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

	/**
	 * Builds "title (artist, album, year)", leaving out empty parts and the parentheses when all
	 * three are empty, then appends the URI when the item shows it. For example, title "Song",
	 * album "Best", year "1999" and no artist give "Song (Best, 1999)". The text is always wrapped
	 * in the listening_to string, even when it is empty.
	 */
	private String nowPlayingText(AudioItem item) {

		String nowPlaying = "";
		if (item != null) {
			String title = item.getTitle();

			if (title != null && title.length() > 0) {

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null
						&& artist.length() > 0;
				boolean haveAlbum = album != null
						&& album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += (", " + album);
						}
						if (haveYear) {
							title += (", " + year);
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += (", " + year);
						}
					} else {
						if (haveYear) {
							title += year;
						}
					}
					title += ")";
				}

				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}

				nowPlaying = title;
			} else {
				// Untitled items fall back to their URI, undecorated
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * statusText is updated even when the view cannot be found, so the bundle and the placeholder
	 * checks still see the latest text. onStop and playTrack reset the cached view, which forces a
	 * fresh lookup.
	 */
	private void setTrackTitle(String title) {

		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying) {

		// Shows the pause button only when the caller says playing and the service is on this
		// playlist. For example, true from the caller while another playlist plays still shows
		// play. Exactly one of the two buttons is visible afterwards.
		isPlaying = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when the cache service is bound, the URI is non-empty and the file at the
	 * service's cached path exists. A null or empty URI returns false without asking the service.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachedPath(uri)).exists();
	}

	void setCurrentTime(String timeString) {

		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * The common guard for service broadcasts and button routing: the service is connected, a
	 * playlist is loaded and both describe the same playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Hands the given playlist to the service while trying to keep the service on the track it is
	 * already playing. A service with no playlist just receives it. A different playlist is not
	 * handed over at all. A same-but-not-identical playlist gets its current index moved to the
	 * service's current item, and then the service's playback state.
	 */
	private void updatePlayer(Playlist p) {
		if (audioService != null && p != null) {

			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();

				if (!currentPlaylist.isIdentical(playlist)) {

					if (!currentPlaylist.isSamePlaylist(p)) {
						return;
					}

					// Get the start track when resuming.
					int startTrackIndex = currentPlaylist.getCurrentIndex();

					// The service's own index is trusted only if the item at that index really is
					// the service's current item. Otherwise the new list is searched by item and
					// then by URI. For example, if one track was inserted before the playing one,
					// index 4 becomes 5.
					if (startTrackIndex == -1
							|| !AudioItem.isSameTrack(currentPlaylist
									.getItem(startTrackIndex),
									audioService.getCurrentItem())) {

						// Look for the service's current item in the new
						// playlist.
						AudioItem resumeItem = audioService.getCurrentItem();
						if (resumeItem != null) {
							startTrackIndex = p.indexOf(resumeItem);
							if (startTrackIndex == -1) {
								startTrackIndex = p.indexOf(resumeItem
										.getUri());
							}
						} else {
							startTrackIndex = -1;
						}
					}

					// When no match was found (index -1), the playlist keeps its own current index
					// instead of being set to an invalid one.
					if (p.isValidIndex(startTrackIndex)) {
						p.setCurrentIndex(startTrackIndex);
					}
				}

				// Copies the service's playback state, so list rows and saved state describe what
				// is actually playing.
				p.setState(audioService.getState());
			}

			// Hand the playlist to the service.
			audioService.setPlaylist(p);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Refreshes the title, elapsed time and buttons, but only while the service is playing this
	 * playlist. The service's text is pulled only when trackTitleView is null, which happens after
	 * onStop or playTrack has reset it. Otherwise the broadcasts keep the title current.
	 */
	final void updatePlaybackUi() {

		if ((audioService != null) && isPlayingPlaylist()) {

			if (audioService.isActive()) {

				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int duration = audioService.getPosition();
				// A position of -1 means the service has none, so the time shows 0:00.
				if (duration != -1) {
					setCurrentTime(TimeFormatter.format(duration));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// Posted on the time view, so the update runs on the UI thread one second
						// (1000 ms) later.
						currentTimeView.postDelayed(positionUpdater,
								1000);
					}
				}

			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Falls back to OFF when no playlist is loaded yet.
	 */
	private RepeatMode currentListRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	/**
	 * Takes the shuffle mode from the stored PLAYLIST_MODE name first, then from the playlist,
	 * then from the service, and finally defaults to SEQUENTIAL. setPlaylistMode stores
	 * mode.name(), so valueOf reads back the same constant.
	 */
	final ShuffleMode currentPlaylistMode() {

		SharedPreferences sp = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String savedMode = sp != null ? sp.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode m = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (m  == null) {
			if (playlist != null) {
				m  = playlist.getShuffleMode();
			} else if (audioService != null) {
				m = audioService.getShuffleMode();
			} else {
				m  = ShuffleMode.SEQUENTIAL;
			}
		}
		return m;
	}

	/**
	 * Asks the playlist manager to build the tracks from four resource arrays (files, titles,
	 * descriptions, types) into a fresh playlist that carries the current shuffle and repeat
	 * modes. It also asks for a save afterwards, so the next loadPlaylist can reuse the JSON copy.
	 * The spinner shows until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {

		Intent i = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.EXPAND",
				null, this, Radio30867_PlaylistManager.class);

		// Uses the same name that onCreate gives the directly built playlist, and records this
		// activity's class name.
		Playlist expandedPlaylist = new PlaylistBuilder(this).setName(
				"Radio30867/radio_playlist_263172_271569_30867").setExpandMode(
						ExpandMode.AUTOMATIC).setShuffleMode(currentPlaylistMode()).setRepeatMode(
								currentListRepeatMode()).setActivityClassName(
										getClass().getName()).build();
		if (expandedPlaylist != null) {

			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
					expandedPlaylist);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio30867_track_files);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio30867_track_titles);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio30867_track_descriptions);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30867_track_types);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
					"Radio30867_playlist.json");
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(i);

			showRefreshProgress();

		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If the builder returns null, the list is rebuilt from the current playlist so the
			// screen stays usable.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Saves the first visible row and its pixel offset from the top. For example, row 5 with its
	 * top at -12 restores as setSelectionFromTop(5, -12). When a playlist exists, the player state
	 * name and current track index are saved too. Runs from onPause and before a refresh.
	 */
	private void savePlaybackPosition() {

		// Save list position
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset defaults to 0.
		int top = v == null ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);

				if (playlist != null) {

					editor
							.putString("playerState", playlist.getState()
									.name());

					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Sends the activity's current playlist to the manager to be written as
	 * Radio30867_playlist.json. The PLAYLIST_SAVED reply needs no handling.
	 */
	final void savePlaylist() {

		Intent i = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.action.SAVE",
				null, this, Radio30867_PlaylistManager.class);
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
				"Radio30867_playlist.json");
		i.putExtra(
				"andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(i);
	}

	/**
	 * Picks the share text in order: the service's now-playing text (the no_track placeholder
	 * counts as none), wrapped in listening_to and followed by the URI when the current item shows
	 * it; then the playlist's current item; then the app title.
	 */
	private Intent createShareIntent() {

		// Get name of playlist current playing item
		String title = "";
		if (audioService != null && audioService.isActive()) {
			title = audioService.getNowPlayingText();
			if (title == null || title.length() <= 0
					|| title.equals(getString(R.string.no_track))) {
				title = "";
			} else {
				title = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = nowPlayingText(playlist.getCurrentItem());
		}

		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
					themeIndex));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, title);

		return i;
	}

	/**
	 * Sets the chosen index, pushes the playlist to the service with resume tracking off, and
	 * starts the play action with TRACK_INDEX. When the service is not bound yet, the same intent
	 * is used to bind it, and bindRequested blocks a second bind from onStart.
	 */
	private void playTrack(int trackIndex) {

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		// The adapter item is only a presence check. Nothing is sent to the service unless it
		// exists.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

		if (item != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setResumeTracking(false);

			Intent i = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
					trackIndex);
			startService(i);

			// Dropping the cached view makes updatePlaybackUi pull the new title from the service.
			trackTitleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// ActivityTracker is told first, before super.onBackPressed can finish the activity.
		ActivityTracker.backPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play sends the whole playlist and its current index (0 without a playlist) to the service.
	 * Pause and stop only send actions. Previous and next go to the service when it plays this
	 * playlist; otherwise they only move the local selection and redraw the list, without playing.
	 * Shuffle toggles between two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View v) {
		
		if (v != null) {

			int id = v.getId();

			if (id == R.id.play) {

				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					i
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
									playlist == null ? 0 : playlist
											.getCurrentIndex());
					i.putExtra(
							"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
							3);
					startService(i);
				}

			} else if (id == R.id.pause) {

				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(i);
				}

			} else if (id == R.id.stop) {

				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(i);
				}

			} else if (id == R.id.prev) {

				if (isPlayingPlaylist()) {

					Intent i = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(i);

				} else {
					if (playlist != null) {

						playlist.previous();
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.next) {

				if (isPlayingPlaylist()) {

					Intent i = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(i);

				} else {
					if (playlist != null) {

						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}

					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.indicator_shuffle_box) {

				ShuffleMode state = currentPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on, so the next press turns shuffle
				// off.
				if (state == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE,
					"Shuffle is on.");
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL,
					"Shuffle is off.");
				}

			} else if (id == R.id.indicator_repeat_box) {

				switch (currentListRepeatMode()) {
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
	 * The menu item id carries the pressed row, as set by onCreateContextMenu, and the group id
	 * picks the action. An id of -1 goes straight to super. For a known group the method returns
	 * true even when a guard inside skipped the action. An unknown group returns super's answer.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean success;

		int relativePosition = item.getItemId();
		if (relativePosition != -1) {

			// Playlist offset from that position so it is absolute rather than
			// relative to the current list offset
			relativePosition += listOffset;

			int groupId = item.getGroupId();
			switch (groupId) {

			case 1:
				if (ringtoneAllowed) {
					setRingtone(relativePosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					setRingtone(relativePosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					setRingtone(relativePosition,
							RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareAllowed) {

					Intent intent = null;
					if (playlist != null) {
						AudioItem relativePositionItem = playlist
								.getItem(relativePosition);
						if (relativePositionItem != null) {
							String title = nowPlayingText(relativePositionItem);
							if (title.length() == 0) {
								title = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												this.themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem relativePositionItem = playlist
							.getItem(relativePosition);
					if (relativePositionItem != null) {
						relativePositionItem.getTrackType().isLiveStream();
						infoItem = relativePositionItem;
						// Dialog 3 is the indeterminate progress dialog. onPrepareDialog then
						// starts the metadata load for infoItem.
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 differ only in autoplay, true or false. Downloadable, non-live
			// items go to the bound cache service directly, or through a DOWNLOAD intent carrying
			// the URI when the service is not bound.
			case 11:
				if (playlist != null) {
					AudioItem relativePositionItem = playlist
							.getItem(relativePosition);
					if (relativePositionItem != null
							&& relativePositionItem.isDownloadable()
							&& !relativePositionItem.getTrackType()
							.isLiveStream()) {
						if (cacheService != null) {
							cacheService
							.download(
									relativePositionItem
									.getUri(),
									false, true);
						} else {
							Intent downloadIntent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							downloadIntent
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
									relativePositionItem
									.getUri());
							downloadIntent
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
									true);
							startService(downloadIntent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem relativePositionItem = playlist
							.getItem(relativePosition);
					if (relativePositionItem != null
							&& relativePositionItem.isDownloadable()
							&& !relativePositionItem.getTrackType()
							.isLiveStream()) {
						if (cacheService != null) {
							cacheService
							.download(
									relativePositionItem
									.getUri(),
									false, false);
						} else {
							Intent downloadIntent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
									null, this, AudioCacheService.class);
							downloadIntent
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
									relativePositionItem
									.getUri());
							downloadIntent
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
									false);
							startService(downloadIntent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem relativePositionItem = playlist
							.getItem(relativePosition);
					if (relativePositionItem != null) {
						cacheService.cancelDownload(relativePositionItem
								.getUri());
					}
				}
				break;

			case 14:
				playTrack(relativePosition);
				break;

			case 15:
				playTrack(relativePosition);
				break;

			case 16:
				if (audioService != null) {
					if (playlist != null) {
						// Pause applies only when this row is the service's current track on the
						// same playlist, so a context action on another row never pauses unrelated
						// playback.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(relativePosition)) {
							audioService.syncPlaylist();
							audioService.setResumeTracking(false);
							Intent i = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(i);
						}
					}
				}
				break;

			case 17:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(relativePosition)) {
							audioService.syncPlaylist();
							audioService.setResumeTracking(false);
							Intent i = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(i);
						}
					}
				}
				break;

			// Resets a row's resume position. For the track now playing, playback stops through
			// clearResumeData. Any row has its resume key set to 0 in the cache service when that
			// service is bound. The list redraws only when something changed.
			case 18:
				if (audioService != null) {

					boolean modifiedResumeData = false;

					if (playlist != null) {

						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(relativePosition)) {

							// Mute resume-position effects of stop when
							// stopping and removing resume data
							audioService.syncPlaylist();
							audioService.setResumeTracking(false);

							// Stop and remove any resume data
							audioService.clearResumeData();

							modifiedResumeData = true;
							if (cacheService != null) {
								cacheService.putInt(
										playlist.getResumeKey(relativePosition),
										0);
							}
						} else {
							if (cacheService != null) {
								cacheService.putInt(
										playlist.getResumeKey(relativePosition),
										0);
								modifiedResumeData = true;
							}
						}

						if (modifiedResumeData) {
							// Refresh the list
							BaseAdapter ba = (BaseAdapter) getListAdapter();
							if (ba != null) {
								ba.notifyDataSetChanged();
							}
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem relativePositionItem = playlist
							.getItem(relativePosition);
					if (relativePositionItem != null) {
						// Deletes through the bound cache service, or through a DELETE intent
						// carrying the URI when it is not bound.
						if (cacheService != null) {
							cacheService
							.deleteItem(relativePositionItem
									.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							deleteIntent
							.putExtra(
									"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
									relativePositionItem
									.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			success = true;
		} else {
			success = super.onContextItemSelected(item);
		}

		return success;
	}

	/**
	 * Sets up the layout and controls, then restores the dialog and menu flags from the bundle,
	 * and last chooses where the playlist comes from. That choice uses the restored flags, so the
	 * order matters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of taking a new one.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Buttons are wired here once. updatePlayPauseButtons only toggles their visibility later.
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
			
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getAccentColor(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeIndex);
		}

		ListView lv = getListView();

		// Context menus on list items (optional per item press/hold popups)
		registerForContextMenu(lv);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Becomes true when the bundle carries an item whose info was being fetched, which forces
		// a fresh playlist load below.
		boolean getTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
			.getBoolean("ShowingTrackInfo");
			infoItem = savedInstanceState
			.getParcelable("GettingTrackInfo");
			if (infoItem != null) {
				getTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState
			.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
			.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
			.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
			.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
			.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
			.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
			.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState
			.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressRunning = savedInstanceState
			.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
			.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
			.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is idle, an expandable playlist is loaded from its saved copy and gets
		// the refresh action, while any other playlist is built directly from the resource arrays.
		// When the manager is busy, no new request is sent. onStart registers
		// PlaylistManagerReceiver for its broadcasts, and the spinner shows while it is expanding.
		if (!Radio30867_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio30867_track_types,
					R.array.Radio30867_track_files);

			if (playlistExpandable) {

				needRefreshAction = true;

				// While track info is pending, reload regardless of age;
				// otherwise accept a saved playlist up to a day old.
				boolean loadSaved = (showingTrackInfo || getTrackInfo);
				// Pending track info accepts no saved copy (0 ms), so the list is rebuilt.
				// Otherwise a copy up to 86,400,000 ms, one day, old is accepted.
				loadPlaylist(loadSaved ? 0 : (1000 * 60 * 60 * 24));

			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Radio30867/radio_playlist_263172_271569_30867")
				.loadTracks(this, R.array.Radio30867_track_files,
						R.array.Radio30867_track_titles,
						R.array.Radio30867_track_descriptions,
						R.array.Radio30867_track_types).setExpandMode(
								ExpandMode.AUTOMATIC).setShuffleMode(
										currentPlaylistMode()).setRepeatMode(
												currentListRepeatMode()).setActivityClassName(
														getClass().getName()).build();

				updateListAdapter(lv);
			}

		} else {

			// After recreation these flags already came from the bundle. Only a fresh start
			// recomputes them.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Radio30867_track_types,
						R.array.Radio30867_track_files);
			}
			if (Radio30867_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
		// The EULA check runs last, after the screen is fully set up.
		EulaChecker.checkEula(this);
	}

	/**
	 * Each entry's item id is the raw row position, not the playlist index, and its group id names
	 * the action handled in onContextItemSelected. The track info entry appears only when the row
	 * holds an item. Rows outside the playlist get no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
			(AdapterView.AdapterContextMenuInfo) menuInfo;

		int relativePos = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(relativePos)) {

			AudioItem item = playlist.getItem(relativePos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds dialog 0 (about), dialog 2 (track info, keeping trackInfoView for onPrepareDialog)
	 * and dialog 3 (progress while loading info). Managed dialogs are created once and reused, so
	 * their content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
							trackInfoView).setPositiveButton(
									android.R.string.ok,
									new DialogClickForLegacyRadio(this)).setOnCancelListener(
											new DialogCancelForLegacyRadio(this)).create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelForLegacyRadio(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * The share item's provider receives an intent built at menu creation time. The refresh item
	 * is kept only when needRefreshAction is set, and a spinner requested before the menu existed
	 * is replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu m) {

		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, m);
		if (shareEnabled) {
			MenuItem shareItem = m.findItem(R.id.share);
			if (shareItem != null) {
	            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	            shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			m.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, m);
		if (needRefreshAction) {
			refreshMenuItem = m.findItem(R.id.refresh);
			if (progressRunning) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			m.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(m);
	}

	/**
	 * Cancels the metadata task, stops the blink and drops the service and background image
	 * references, so nothing keeps the destroyed activity alive.
	 */
	@Override
	protected void onDestroy() {

		ActivityTracker.activityDestroyed(this);

		super.onDestroy();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		infoItem = null;

		if (indicator != null) {
			indicator.stop();
		}

		audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Adds listOffset to turn the row into a playlist index. A negative index plays nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Play the tapped track
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not handled here fall through to ActionBarHelper and then to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		int itemId = item.getItemId();
		switch (itemId) {

		case R.id.stop: {

			if (audioService != null) {
				Intent i = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(i);
			}

			handled = true;
			break;

		}
		case R.id.refresh:
			// The scroll position is saved first, so that updateListAdapter restores it after the
			// expansion replaces the list.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
			/* Shuffle Mode */
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
			/* Repeat List Mode */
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
			if (playlist != null) {
				AudioService audio = audioService;
				// Jumps only when the service holds a matching playlist with a track loaded,
				// converting the index back to a row by subtracting listOffset. Otherwise a toast
				// says there is no current track.
				if ((audio != null) && playlist.matches(audio.getPlaylist()) && audio.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item)
		|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);

		super.onPause();

		// Saving on every pause means the list position survives even if the process is killed
		// while in the background.
		savePlaybackPosition();

		// Reset on every pause. onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		configurationRetained = false;
	}

	/**
	 * For dialog 2, each of artist, album, year, shoutcast and description has a heading, a line
	 * and a text view, all hidden when the value is empty and shown with the text otherwise. The
	 * title falls back to track_has_no_title. For dialog 3, the right loader for infoItem is
	 * started.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View labelView = trackInfoView
				.findViewById(R.id.artist_heading);
				View separatorView = trackInfoView
				.findViewById(R.id.artist_line);
				TextView trackInfoItemView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setVisibility(View.GONE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setText(trackInfoArtist);
						trackInfoItemView.setVisibility(View.VISIBLE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				trackInfoItemView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setVisibility(View.GONE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setText(trackInfoAlbum);
						trackInfoItemView.setVisibility(View.VISIBLE);
					}
				}
				labelView = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				trackInfoItemView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setVisibility(View.GONE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setText(trackInfoYear);
						trackInfoItemView.setVisibility(View.VISIBLE);
					}
				}
				labelView = trackInfoView
				.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView
				.findViewById(R.id.shoutcast_line);
				trackInfoItemView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null
						|| trackInfoShoutcast.length() <= 0) {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setVisibility(View.GONE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setText(trackInfoShoutcast);
						trackInfoItemView.setVisibility(View.VISIBLE);
					}
				}
				labelView = trackInfoView
				.findViewById(R.id.description_heading);
				separatorView = trackInfoView
				.findViewById(R.id.description_line);
				trackInfoItemView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription == null
						|| trackInfoDescription.length() <= 0) {
					if (labelView != null) {
						labelView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setVisibility(View.GONE);
					}
				} else {
					if (labelView != null) {
						labelView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (trackInfoItemView != null) {
						trackInfoItemView.setText(trackInfoDescription);
						trackInfoItemView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so the scroll is restored after this
							// preparation returns and the new description has been set.
							scrollView.post(new LegacyScrollRunnable(this , scrollView));
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = infoItem;
			if (item != null) {
				// Live streams are read through UrlLoadTask from their URI. Other tracks go
				// through MetadataLoadTask, using an asset file descriptor, or through
				// FileLoadTask by URI.
				if (item.getTrackType().isLiveStream()) {
					infoItem = item;
					
					MetadataResultListenerAlt task = new MetadataResultListenerAlt(this, item);
					loadTask = new UrlLoadTask(task);
					((UrlLoadTask) loadTask).execute(item.getUri());
							
				} else {

					infoItem = item;

					TrackInfoLoadedForLegacyRadio task =
					    new TrackInfoLoadedForLegacyRadio(this, item);
					if (item.isAsset()) {
						MetadataLoadTask mTask = new MetadataLoadTask(task);
						AssetFileDescriptor afd;
						loadTask = mTask;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist folder. For example,
								// folder "audio" and URI "a.mp3" open "audio/a.mp3".
								filename = folder + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							mTask.execute(afd);
						} catch (IOException e) {
							// The asset could not be opened; log it and
							// show the fallback dialog
							e.printStackTrace();
							// When the asset fails to open, the task and item are dropped so no
							// stale request stays pending, and the fallback runs through the
							// handler.
							loadTask = null;
							infoItem = null;
							if (handler != null) {
								handler
								.post(new TrackInfoFallbackForLegacyRadio
										(this, item));
							}
						}
					} else {
						FileLoadTask fTask = new FileLoadTask(task);

						loadTask = fTask;
						fTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// Without an item, only the error toast runnable is posted.
				handler.post(new TrackInfoErrorToastForLegacyRadio
						(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from the stopped state, an expandable playlist is re-synced with the manager:
	 * EXPANDED expands again, and SAVED reloads a copy up to one day old. Other statuses send
	 * nothing.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status =
			Radio30867_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	/**
	 * Only stores the state. onResume applies it, once the list view can accept it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Restore list state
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

		// Marks a configuration change in progress until the next onPause clears the flag.
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the same keys onCreate reads back. The dialog's scroll offset is captured only while
	 * the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (infoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					infoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		savedInstanceState
		.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState
		.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist",
				trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear",
				trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);

		savedInstanceState.putBoolean(
				"StartProgressWhenActionReady", progressRunning);

		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service with a START intent unless it is bound or a bind is pending,
	 * binds the cache service, and registers each receiver only if it is not already held. The
	 * last step refreshes the controls, since playback may have moved on while the activity was
	 * stopped.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		ActivityTracker.activityStarted(this);
		ActionBarHelper.applyAccentColor(getSupportActionBar(), this.themeIndex);
		playbackType = PodcastPreferences.getPlayerMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent i = new Intent(
					"andromeda.galaxy.top.hindi.de.audio.action.START",
					null, this, AudioService.class);
			i.putExtra(
					"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
					3);
			// The START action and PLAYER_TYPE extra go to the service with the bind, and
			// BIND_AUTO_CREATE creates the service when it is not yet running.
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheAvailable) {
			// Bind the audio cache service; its connection sets cacheAvailable
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
			"andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				AppReceivers.register(this, ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30867.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, filter);
			}
		}

		/*
		 * Ensure that, if we are returning to playing playlist audio, the new
		 * audio chrome is up-to-date.
		 */
		updatePlaybackUi();
	}

	/**
	 * Reverses onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the pending task, unbinds both services and unregisters all three
	 * receivers. It then nulls their fields so the next onStart repeats the setup.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (playlistExpandable) {
			// Save unless the playlist manager is already saving or
			// expanding.
			if (!Radio30867_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheAvailable) {
			unbindService(cacheConnection);
			cacheAvailable = false;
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

		// Cached views are dropped, so they are looked up again and updatePlaybackUi re-pulls the
		// title after restart.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {

	}

	/**
	 * Swaps the refresh item for an indeterminate progress view when the item exists. Otherwise it
	 * only sets progressRunning, so onCreateOptionsMenu shows the spinner once the item is
	 * created.
	 */
	private void showRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * Restores the plain refresh item and clears any pending request, so a later menu rebuild does
	 * not show the spinner again.
	 */
	final void hideRefreshProgress() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Returns the current cacheService reference, which is null until it is assigned.
	 */
	public AudioCacheService getAudioCacheService() {
		return cacheService;
	}
}
