/*
 * Shows one radio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives a bound audio service and audio cache service through start intents and
 * direct calls. The playlist either comes straight from resource arrays or, when expandable, is
 * loaded, expanded and saved by a playlist manager service whose replies arrive on a registered
 * receiver. Services are bound and the three receivers registered in onStart, then released in
 * onStop, and the receivers update the UI through package-visible fields and methods here. List
 * scroll position, shuffle and repeat settings go to shared preferences, and track-info dialog
 * state survives recreation through the instance bundle.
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

public class Radio30881 extends SherlockListActivity implements
		View.OnClickListener, CacheOwner {

	/**
	 * File name the playlist manager gets with every load, save and expand request from this
	 * screen.
	 */
	private static final String PLAYLIST_FILENAME = "Radio30881_playlist.json";

	/**
	 * -1 marks the accent color as not yet read; onCreate fetches it once.
	 */
	int accentColor = -1;

	private PlayerMode playerType = PlayerMode.STREAM;

	private Toast toast = null;

	/**
	 * Null whenever no service object is held, and onDestroy clears audioService; code here tests
	 * for null before using them.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

	/**
	 * serviceBound decides in onStop whether to unbind; bindRequested stops onStart from issuing a
	 * second bind while serviceBound is still false.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	// context menu entries offered for each track:
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	private boolean shareActionVisible = false;

	/**
	 * The activity's copy of the playlist; the manager receiver replaces it when a load or
	 * expansion is reported.
	 */
	Playlist playlist;
	CacheSyncTask5 playlistTask;
	boolean timeHidden = false;

	/**
	 * Posts runnables back to the UI thread when track-info loading can't start.
	 */
	private final Handler handler = new Handler();

	private Radio30881$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio30881$AudioServiceReceiver audioServiceReceiver;
	private Radio30881$SetRingtoneReceiver ringtoneReceiver;

	private CacheSyncTask5 loadTask;

	/**
	 * Added to list positions to get playlist indexes, and subtracted when scrolling to the
	 * current track.
	 */
	private int pageOffset;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;

	private MenuItem refreshItem;
	/**
	 * progressPending remembers a spinner request made before the menu created refreshItem;
	 * needRefreshAction decides whether the refresh item stays in the menu.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;

	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * Shown by dialog 2 and saved in the instance bundle so the dialog can be rebuilt after
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * The load running behind progress dialog 3; cancelled in onDestroy.
	 */
	Cancelable trackInfoTask;
	int trackInfoScrollY;

	private boolean playlistExpandable;
	private boolean configurationChanging;

	/**
	 * Posted one second after refreshPlaybackState finds the service playing.
	 */
	Runnable positionRunnable = new ProgressRunnable(this);

	/**
	 * Started in the Paused state and stopped in the other states by the audio receiver.
	 */
	RepeatingTask positionTimer = new RepeatingTask(new BlinkRunnable5(this));
	SeekBar seekBar;

	TextView currentTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last text passed to setTrackTitle; kept across recreation and compared with the no-track
	 * message by the receivers.
	 */
	String statusText;

	private ImageView backgroundView;

	boolean cacheBound;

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
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			Intent intent;
			// Play pushes this playlist to the service first so the play action refers to the
			// right list; the track index is the current one, or 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					intent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// If the service is playing this list it moves tracks itself; otherwise only the
				// local index moves and the list is redrawn to show it.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					intent = new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two shuffle modes and persists the choice through
				// setPlaylistMode.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF; with no
				// playlist the mode counts as OFF, so the next is ONE_TRACK.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list row set in onCreateContextMenu, so adding pageOffset turns it
		// into a playlist index; -1 falls through to the default handling.
		final int position = item.getItemId();
		if (position != -1) {
			final int translatedPosition = position + pageOffset;
			AudioItem audioItem;
			// The group id picks the action; each handled group returns true even when its guard
			// skips the work.
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneAllowed) {
						setRingtone(translatedPosition,
									RingtoneManager.TYPE_RINGTONE);
					}
					return true;
				case 2: // notification
					if (notificationAllowed) {
						setRingtone(translatedPosition,
									RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				case 3: // alarm
					if (alarmAllowed) {
						setRingtone(translatedPosition,
									RingtoneManager.TYPE_ALARM);
					}
					return true;
				case 4: // share
					if (shareAllowed) {
						// With no playlist or item, intent stays null, a toast says why and
						// nothing is started.
						Intent intent = null;
						if (playlist != null) {
							audioItem = playlist
									.getItem(translatedPosition);
							if (audioItem != null) {
								String track = describeTrack(audioItem);
								if (track.length() == 0) {
									track = getString(
											R.string.listening_to,
											ActionBarHelper.getAppTitle(this, accentColor));
								}
								intent = new Intent(
										Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(
										Intent.EXTRA_TEXT,
										track);
							} else { // audioItem == null
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG)
									.show();
							}
						} else { // playlist == null
							Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				case 6: // show track info
					if (playlist != null) {
						audioItem = playlist
								.getItem(translatedPosition);
						if (audioItem != null) {
							audioItem.getType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					return true;
				// Only downloadable, non-live items: a bound cache service gets a direct call,
				// otherwise a DOWNLOAD intent starts it with the same URI and autoplay flag. Group
				// 12 differs only in passing false for autoplay.
				case 11: // download and play
					if (playlist != null) {
						audioItem = playlist
								.getItem(translatedPosition);
						if (audioItem != null
								&& audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					return true;
				case 12: // download only
					if (playlist != null) {
						audioItem = playlist
								.getItem(translatedPosition);
						if (audioItem != null
								&& audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"andromeda.galaxy.top.hindi.de.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					return true;
				case 13: // cancel download
					if (playlist != null
							&& cacheService != null) {
						audioItem = playlist
								.getItem(translatedPosition);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					return true;
				case 14: // play
					playTrack(translatedPosition);
					return true;
				case 15: // play
					playTrack(translatedPosition);
					return true;
				case 16: // pause
					// Pause and stop act only when the chosen row is the current track of the
					// service's playlist.
					if (audioService != null && playlist != null) {
						boolean pauseIt = playlist
								.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrent(translatedPosition);
						if (pauseIt) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getPauseAction(),
									null, this,
									audioService.getClass());
							startService(intent);
						}
					}
					return true;
				case 17: // stop
					if (audioService != null && playlist != null) {
						boolean stopIt = playlist
								.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrent(translatedPosition);
						if (stopIt) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getStopAction(),
									null, this,
									audioService.getClass());
							startService(intent);
						}
					}
					return true;
				case 18: // clear position
					// Resets the row's saved position key to 0; for the service's current track
					// the service position is cleared too. The list is redrawn only if something
					// was reset.
					if (audioService != null && playlist != null) {
						boolean updateView = false;
						if (playlist
								.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrent(translatedPosition)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							audioService.clearPosition();
							if (cacheService != null) {
								cacheService.putInt(playlist
										.getPositionKey(translatedPosition), 0);
							}
							updateView = true;
						} else {
							if (cacheService != null) {
								cacheService.putInt(playlist
										.getPositionKey(translatedPosition), 0);
								updateView = true;
							}
						}
						if (updateView) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				case 19: // delete
					if (playlist != null) {
						audioItem = playlist
								.getItem(translatedPosition);
						if (audioItem != null) {
							// A direct call when the cache service is bound, else a DELETE intent
							// starts it.
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE",
										null, this, AudioCacheService.class);
								intent.putExtra(
										"andromeda.galaxy.top.hindi.de.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					return true;
				default:
					break;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio controls layout; -1 lets the inflated root
		// keep the id from its layout file.
		final ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
		if (vs != null) {
			vs.setLayoutResource(R.layout.radio_controls);
			vs.setInflatedId(-1);
			final View inflated = vs.inflate();
			if (inflated == null) {
				vs.setVisibility(View.GONE);
			}
		}
		// Buttons are looked up once and routed to onClick.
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
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.applyAccentColor(ab, accentColor);
		}
		final ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		// Restores the values written in onSaveInstanceState under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// With the manager idle, an expandable playlist is requested from its saved file,
		// accepting one up to 86,400,000 ms (24 hours) old, or 0 ms while track info is showing or
		// pending; a fixed playlist is built from the resource arrays and shown at once.
		if (!Radio30881_PlaylistManager.isBusy(this)) {
			playlistExpandable = Playlist.isExpandable(this,
									R.array.Radio30881_track_types,
									R.array.Radio30881_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0L : 86400000L);
			} else { // !playlistExpandable
				playlist = new PlaylistBuilder(this)
						.setFolder("Radio30881/radio_playlist_263172_271569_30881")
						.addTracks(
							this,
							R.array.Radio30881_track_files,
							R.array.Radio30881_track_titles,
							R.array.Radio30881_track_descriptions,
							R.array.Radio30881_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// While the manager is busy, its reply fills the list later; expandability is computed
			// only on a fresh start because a restored bundle already holds it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
							R.array.Radio30881_track_types,
							R.array.Radio30881_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio30881_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfoIn) {
		super.onCreateContextMenu(menu, v, menuInfoIn);
		// The row position becomes each item's id and is translated again in
		// onContextItemSelected.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
		if (playlist != null) {
			final int translatedPosition = info.position + pageOffset;
			// Nothing is added for an index outside the playlist.
			if (playlist.isValidIndex(translatedPosition)) {
				AudioItem audioItem = playlist.getItem(translatedPosition);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:
				final LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				final AlertDialog alert = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
						.setOnCancelListener(new DismissCancelListener2(this)).create();
				dialog = alert;
				break;
			case 3:
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener7(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater shareMenuInflater = getSupportMenuInflater();
		shareMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// Without the share action the item is removed from the inflated menu.
		if (shareActionVisible) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				final Intent shareIntent = createShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		shareMenuInflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem is kept so the spinner can be attached later, and a spinner request queued
		// before the menu existed is applied here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track-info load and drops references to the service and the
		// background images as the activity goes away.
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		positionTimer.stop();
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		final int translatedPosition = pageOffset + position;
		// Negative indexes are ignored.
		if (translatedPosition >= 0) {
			playTrack(translatedPosition);
		}
		super.onListItemClick(l, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// When handled stays false, the action bar helper and then the superclass get the item.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Scroll position is saved before expanding so populateList can restore it when
				// the result arrives.
				savePlaylistState();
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
				// Jumps only when this playlist matches the service's and a track is loaded;
				// otherwise a toast is shown.
				if ((playlist != null) && (audioService != null) && playlist.matches(audioService.getPlaylist()) && audioService.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - pageOffset);
					handled = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				handled = true;
				break;
			default:
				break;
		}
		return handled ? true
				: (ActionBarHelper.handleOptionsItem(this, item) ? true :
						super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		// Each pause stores the list scroll position, player state and current index.
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePlaylistState();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2 each optional field shows its heading, rule and text only when nonempty;
		// the title falls back to a fixed string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView v = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (v != null) {
							// Posted, so it runs after this method returns and the new text is in
							// the view.
							v.post(new ScrollRunnable3(this, v));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3 a load task is chosen by item kind: live streams read from their URI,
			// assets open a file descriptor under the playlist folder, others read the file at the
			// URI.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					trackInfoItem = audioItem;
					RadioMetadataUpdater3 updater = new RadioMetadataUpdater3(
							this, audioItem);
					final UrlLoadTask task = new UrlLoadTask(updater);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					ItemInfoHandler infoHandler = new ItemInfoHandler(this, audioItem);
					if (audioItem.isAsset()) {
						final MetadataLoadTask task = new MetadataLoadTask(infoHandler);
						trackInfoTask = task;
						try {
							String trackUri = audioItem.getUri();
							// Example: folder F and uri x.mp3 open asset F/x.mp3; an empty folder
							// leaves the uri as is.
							String folder = playlist != null ? playlist.getFolder()
									: "Radio30881/radio_playlist_263172_271569_30881";
							if (folder != null && !"".equals(folder)) {
								trackUri = folder + "/" + trackUri;
							}
							task.execute(getAssets().openFd(trackUri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetDisplayRunnable(this, audioItem));
							}
						}
					} else {
						final FileLoadTask task = new FileLoadTask(infoHandler);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// No item to describe, so an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to an expandable list, an EXPANDED status is expanded again and a SAVED one is
		// reloaded with the 24-hour limit.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			final PlaylistStatus status = Radio30881_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume once the list exists, then cleared.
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
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keys match those read in onCreate; the scroll offset is stored only while the info
		// dialog shows, so onCreate reads 0 otherwise.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					trackInfoScrollY = v.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.activityStarted(this);
		final ActionBar ab = getSupportActionBar();
		ActionBarHelper.applyAccentColor(ab, accentColor);
		playerType = PodcastPreferences
					.getPlayerMode(this);
		// A bind is requested at most once until onStop resets both flags.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				final Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START",
						null, this, AudioService.class);
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE",
						3);
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
		if (!cacheBound) {
			// Bind the audio cache service; its connection sets cacheBound
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when absent, and onStop unregisters and nulls it, so
		// start and stop calls stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			filter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30881$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio30881$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerAppReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30881$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerAppReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls up to date with whatever the service is doing now.
		refreshPlaybackState();
	}

	/**
	 * From API level TIRAMISU on, RECEIVER_NOT_EXPORTED keeps other apps from sending to the
	 * receiver; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable
				&& !Radio30881_PlaylistManager
						.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Resetting bindRequested lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		// Views are dropped so the lazy lookups find them again on next use.
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Builds share text for an item: the title, then any of artist, album and year in parentheses,
	 * plus the URI when shareable, all wrapped in the listening_to string. Example: title Song
	 * with artist A gives "Song (A)"; with album B as well it gives "Song (A, B)". Without a
	 * title, the URI alone is used.
	 */
	private String describeTrack(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			final String artist;
			final String album;
			final String year;
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				artist = audioItem.getArtist();
				album = audioItem.getAlbum();
				year = audioItem.getYear();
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
					} else {
						if (hasAlbum) {
							title += album;
							if (hasYear) {
								title += ", " + year;
							}
						} else {
							if (hasYear) {
								title += year;
							}
						}
					}
					title += ")";
				}
				description = title;
				if (audioItem.isUriShareable()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.getUri();
				}
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					description = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Prefers what the service is playing, then the playlist's current item; with nothing found,
	 * the message names the app.
	 */
	private Intent createShareIntent() {
		final Intent shareIntent;
		String msg = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			// The no-track placeholder isn't shared as a title.
			if (title != null
					&& title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.isUriShareable()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += currentItem.getUri();
				}
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					msg = describeTrack(playlist.getCurrentItem());
				}
			}
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, accentColor));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}

	/**
	 * Asks the playlist manager to expand the resource track arrays into a playlist, save it and
	 * reply with PLAYLIST_EXPANDED; the spinner runs until that reply or an expansion error.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.EXPAND",
				null, this, Radio30881_PlaylistManager.class);
		// Only folder and modes are set here; the track arrays travel as resource ids in the
		// extras.
		Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setFolder("Radio30881/radio_playlist_263172_271569_30881")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio30881_track_files);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio30881_track_titles);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio30881_track_descriptions);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio30881_track_types);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else { // playlist == null
			// If the builder returns null, a toast is shown and the current playlist is drawn
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Resolution order: the saved preference, then the activity's playlist, then the service's,
	 * then SEQUENTIAL. A stored name that isn't a ShuffleMode constant makes valueOf throw.
	 */
	final ShuffleMode getPlaylistMode() {
		String savedMode = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * maxAge goes to the manager as the MAX_AGE_MILLISECS extra; replies arrive as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.LOAD", null,
				this, Radio30881_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards swaps its playlist, then restores the
	 * scroll saved by savePlaylistState. Example: listIndex 12 and listTop -30 put row 12 with its
	 * top 30 px above the list's top edge.
	 */
	void populateList(ListView list) {
		if (list != null) {
			final ListAdapter oldAdapter = getListAdapter();
			if (oldAdapter == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio30881);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) oldAdapter;
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	public AudioCacheService getAudioCacheService() {
		return cacheService;
	}

	// Whether the given uri has already been downloaded into the audio cache.
	boolean isCached(String uri) {
		// Needs a bound cache service and a nonempty uri; the answer is whether the cached path
		// exists on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachedPath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping its current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.isDebugEnabled();
				// When the service holds a list that isn't sameAs this one but is the same
				// playlist, the new copy's index is matched to the service's track: its current
				// index if the item there is the service's current item, else a lookup by item and
				// then by URI. Example: index 4 holds another item but the playing item is at 7 in
				// the new list, so 7 is chosen.
				if (!svcPlaylist.sameAs(playlist)) {
					// A different playlist in the service is left in place and not replaced.
					if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int matchingPosition = svcPlaylist.getCurrentIndex();
					if (matchingPosition == -1
							|| !AudioItem.isSame(svcPlaylist.getItem(matchingPosition),
									audioService.getCurrentItem())) {
						AudioItem svcAudioItem = audioService.getCurrentItem();
						if (svcAudioItem != null) {
							matchingPosition = newPlaylist.indexOf(svcAudioItem);
							if (matchingPosition == -1) {
								matchingPosition = newPlaylist.indexOf(svcAudioItem.getUri());
							}
						} else {
							matchingPosition = -1;
						}
					}
					if (newPlaylist.isValidIndex(matchingPosition)) {
						newPlaylist.setCurrentIndex(matchingPosition);
					}
				}
				// Player state is copied so the list shows what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Stores the first visible row and its top offset for populateList, plus player state and
	 * current index; with no child views the offset is 0.
	 */
	private void savePlaylistState() {
		final ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View view = list.getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The manager writes the current playlist to PLAYLIST_FILENAME.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.SAVE", null,
				this, Radio30881_PlaylistManager.class);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist and stores its name under
	 * PLAYLIST_MODE, which getPlaylistMode reads first.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		Playlist svcPlaylist = null;
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		if (svcPlaylist != null) {
			svcPlaylist.setShuffleMode(mode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets repeat on the service and playlist and stores the mode's name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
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
	 * Reuses one Toast so a new message replaces the old text instead of queueing another toast.
	 */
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
	 * Pause shows only while playing this activity's playlist; in every other case the play button
	 * shows.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True when a service is held and both sides refer to the same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		AudioService svc = audioService;
		return svc != null && playlist != null
				&& playlist.isSamePlaylist(svc.getPlaylist());
	}

	/**
	 * Also clears any pending request, so no spinner appears when the menu is created later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Only for this playlist: sets the title when titleView hasn't been looked up yet, shows the
	 * position or 0:00 when it is -1 or there is no track, schedules positionRunnable after 1000
	 * ms while playing, and updates the buttons.
	 */
	final void refreshPlaybackState() {
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasTrack()) {
					int duration;
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					duration = audioService.getPosition();
					if (duration != -1) {
						setTimeText(TimeFormatter.format(duration));
					} else {
						setTimeText("0:00");
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying && currentTimeView != null) {
						currentTimeView.postDelayed(positionRunnable, 1000);
					}
				} else { // !audioService.hasTrack()
					setTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Records the text in statusText before showing it, so it survives recreation even when the
	 * view is missing.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Sets the index, hands the playlist to the service and starts its play action with that
	 * index. Clearing titleView makes the next refreshPlaybackState rewrite the title; when
	 * unbound the same intent is used to bind, otherwise the state is refreshed at once.
	 */
	private void playTrack(int position) {
		final AudioService svc = audioService;
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (svc != null) {
				svc.setPlaylist(playlist);
				svc.syncPlaylist();
				svc.setAutoPlay(false);
				Intent intent = new Intent(svc.getPlayAction(), null, this,
						svc.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
				startService(intent);
				titleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					refreshPlaybackState();
				}
			}
		}
	}

	/**
	 * With no menu item yet, the request waits in progressPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Needs mounted external storage, a valid index and a non-live item, and a plain ringtone is
	 * refused when the device reports no phone radio. The request then goes to SetRingtoneService
	 * with the item, folder and type.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						final int phoneType = telephonyManager != null
								? telephonyManager.getPhoneType()
								: TelephonyManager.PHONE_TYPE_GSM;
						if (phoneType == TelephonyManager.PHONE_TYPE_NONE && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else { // audioItem == null
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else { // playlist == null
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else { // external storage not mounted
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used by the context menu are accepted; any other value
	 * throws.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
}
