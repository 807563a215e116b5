/*
 * Radio station list screen. It shows a playlist of tracks, drives a bound audio service with
 * intents, and offers caching, sharing, ringtone and track-info actions from menus. The playlist
 * is built straight from resource arrays, or, when the tracks are expandable, it is loaded or
 * expanded by Radio30871_PlaylistManager, whose answer comes back as a broadcast to the playlist
 * receiver. onStart binds the audio and cache services and registers three receivers; onStop
 * saves, unbinds and unregisters them. The receivers share the playlist, service and view fields
 * with this class, and views are looked up lazily because onStop clears some of them.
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

public class Radio30871 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	
	/**
	 * Joined to "Radio30871/" to name the playlist; it is also used as the asset folder when there
	 * is no playlist to ask.
	 */
	private final static String PLAYLIST_NAME = "radio_playlist_263172_271569_30871";

	private static final int DIALOG_ABOUT = 0;
	/**
	 * Dialog id for the alert that shows the loaded track details in trackInfoView.
	 */
	private static final int DIALOG_SECONDARY_PROGRESS = 2;
	/**
	 * Dialog id for the indeterminate progress dialog; preparing it starts loading details for
	 * trackInfoItem.
	 */
	private static final int DIALOG_TRACK_INFO = 3;
	
	/**
	 * Bundle key under which the list view's scroll state is saved and read back.
	 */
	private final static String LISTSTATE="listState";
	
	private static final String SHARE_HISTORY = "share_history.xml";
	private MenuItem refreshMenuItem;
	
	Playlist playlist = null;
	
	/**
	 * These feature flags are only set here. As a result, the ringtone, notification and alarm
	 * entries never appear and the share action item is always removed, while the share context
	 * entry stays.
	 */
	private boolean shareActionVisible=false;
	private boolean ringtoneEnabled=false;
	private boolean notificationSoundEnabled=false;
	private boolean alarmSoundEnabled=false;
	private boolean shareEnabled=true;
	/**
	 * List scroll state taken from the saved bundle and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * Added to list row positions to get playlist indices. It stays 0, so row 3 is track 3.
	 */
	private int listOffset = 0;
	/**
	 * -1 means not yet resolved; onCreate replaces it with the accent color.
	 */
	int themeColor = -1;
	
	/**
	 * Null while no audio service is attached and reset to null in onDestroy; the receivers read
	 * it too.
	 */
	AudioService audioService = null;
	private Radio30871$PlaylistManagerReceiver playlistManagerReceiver;
	private PlayerMode playbackMode = PlayerMode.STREAM;
	/**
	 * bindRequested stops onStart from binding again while a bind is pending; onStop resets both
	 * flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Scroll offset of the track-info dialog, saved and restored across recreation.
	 */
	int trackInfoScrollY;

	
	String trackInfoTitle,trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	private View trackInfoView;
	/**
	 * Item whose details are being loaded; it is kept in the bundle under GettingTrackInfo.
	 */
	AudioItem trackInfoItem = null;
	boolean showingTrackInfo = false;

	Cancelable infoTask = null;
	
	/**
	 * Set when the refresh spinner is requested before the menu item exists, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean progressPending = false;
	/**
	 * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction = false;
	private boolean playlistExpandable = false;
	
	private ImageButton playButton, pauseButton,stopButton;
	private Cancelable progressTask = null;
	private boolean retainingInstance = false;
	/**
	 * Created on the thread that builds the activity, so posted fallback tasks run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Started when playback pauses, and stopped on the other states and in onDestroy.
	 */
	RepeatingTask playbackIndicator = new RepeatingTask(new ViewBlinker(this));

	CacheStore expandTask = null;
	private Radio30871$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * These view and text fields are package-level so the receivers can update them; onStop clears
	 * seekBar.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	String statusText;
	private TextView trackTitleView;
	private ImageView albumArtView;
	
	private Radio30871$AudioServiceReceiver audioServiceReceiver;
	/**
	 * The bound cache service, or null. When it is null, several actions fall back to intents sent
	 * to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheAvailable;
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection8(this);
    
    /**
     * Posted one second ahead on the time view by updateNowPlaying while playback runs.
     */
    Runnable positionUpdater = new SecondaryPlaybackProgressTicker(this);
	boolean timeHidden = false;
	/**
	 * One reused toast, so quick mode changes replace its text instead of queuing several toasts.
	 */
	private Toast toast = null;
	
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		ActivityTracker.backPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the control buttons by view id. Play hands the playlist to the service and starts
	 * it at the playlist's current track, or at index 0 without a playlist. Pause and stop only
	 * send the matching service action, and all three do nothing while no service is attached.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, the service skips. Otherwise only the
				// local cursor moves and the rows redraw, and nothing starts playing.
				if (isPlayingOwnPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingOwnPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap switches it back to
				// SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist it
				// counts as OFF, so the first tap picks ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	
	
	
	/**
	 * The item id carries the list row set in onCreateContextMenu, and the group id picks the
	 * action; the row plus listOffset gives the playlist index. Every known group reports the item
	 * as handled, even when its feature flag is off and nothing happens.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int pos = item.getItemId();
		// -1 marks items without a row; these go to the superclass.
		if (pos != -1) {
			pos += listOffset;
			int option = item.getGroupId();
			switch (option) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem playable = playlist.getItem(pos);
						if (playable != null) {
							// describeTrack supplies the share text; the app title is used only if
							// that text is empty.
							String title,message = describeTrack(playable);
							if (message.length() == 0) {
								title = ActionBarHelper.getAppTitle(this, themeColor);
								message = getString(R.string.listening_to,title);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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
			// Stores the item and opens the progress dialog, whose onPrepareDialog starts loading
			// the details.
			case 6:
				if (playlist != null) {
					AudioItem playable = playlist.getItem(pos);
					if (playable != null) {
						playable.getTrackType().isLiveStream();
						trackInfoItem = playable;
						showDialog(DIALOG_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Cacheable, non-live tracks are downloaded through the bound cache service, or
			// through a DOWNLOAD intent that starts it when it is unbound. The last argument and
			// AUTOPLAY are true here and false for group 12.
			case 11:
				if (playlist != null) {
					AudioItem playable = playlist.getItem(pos);
					if ((playable != null) && playable.isCacheable()) {
						if (!playable.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(playable.getUri(), false, true);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playable.getUri());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem playable = playlist.getItem(pos);
					if ((playable != null) && playable.isCacheable()) {
						if (!playable.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(playable.getUri(), false, false);
							} else {
								Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playable.getUri());
								intent.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound service; there is no intent fallback.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem playable = playlist.getItem(pos);
						if (playable != null) {
							audioCacheService.cancelDownload(playable.getUri());
						}
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(pos);
				handled = true;
				break;
			case 15:
				playTrack(pos);
				handled = true;
				break;
			// Pausing applies only to the track the service is on in this same playlist, and
			// auto-resume is turned off first.
			case 16:
				if ((audioService != null)) {
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentTrack(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
				}
				
				
				handled = true;
				break;
			case 17:
				if ((audioService != null)) {
					if (playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist())
								&& playlist.isCurrentTrack(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
				}
				handled = true;
				break;
			// For the service's current track, the player is also released and the rows always
			// redraw. For other tracks, the cache key is reset to 0 and the rows redraw only when
			// the cache service is bound.
			case 18:
				if ((audioService != null)) {
					if (playlist != null) {
						boolean updateList = false;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentTrack(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getCacheKey(pos), 0);
							}
							updateList = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getCacheKey(pos), 0);
								updateList = true;
							}
						}
						if (updateList) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				handled = true;
				break;
			// Deletes the cached copy through the bound service, or through a DELETE intent when
			// it is unbound.
			case 19:
				if (playlist != null) {
					AudioItem playable = playlist.getItem(pos);
					if (playable != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(playable.getUri());
						} else {
							Intent intent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playable.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Inflates the list and controls, wires the buttons, then restores the saved fields. If the
	 * playlist manager is idle, expandable tracks are loaded from the saved file and plain tracks
	 * are built in memory at once. If the manager is busy, its pending broadcast will deliver the
	 * playlist, and only the spinner is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout keeps its own root id.
			stub.setInflatedId(View.NO_ID);
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Looked up after the stub is inflated so that buttons from the controls layout are found.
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
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getAccentColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyAccentColor(actionBar, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		// True when the bundle shows that track info was open or being fetched; it picks the
		// load's maximum age below.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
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
		} else {
			restoringTrackInfo = false;
		}
		if (!Radio30871_PlaylistManager.isBusy(this)) {
			playlistExpandable = Playlist.hasExpandableTracks(this, R.array.Radio30871_track_types,
					R.array.Radio30871_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day; 0 is passed while track info is shown or being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio30871/" + PLAYLIST_NAME)
						.setTracks(this, R.array.Radio30871_track_files,
							R.array.Radio30871_track_titles,R.array.Radio30871_track_descriptions,R.array.Radio30871_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(this.getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// On a recreation the bundle has already restored these flags, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.hasExpandableTracks(this,
						R.array.Radio30871_track_types, R.array.Radio30871_track_files);
			}
			if (Radio30871_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}
	
	/**
	 * Item ids carry the raw row position, and group ids name the action for
	 * onContextItemSelected. Nothing is added when there is no playlist or the index is out of
	 * range. The info entry needs an item; the other entries follow the feature flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(pos)) {
			AudioItem playable = playlist.getItem(pos);
			if (playable != null) {
				menu.setHeaderTitle(playable.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * The info alert keeps its inflated view in trackInfoView so onPrepareDialog can fill it. The
	 * progress dialog is indeterminate and carries its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			
			case DIALOG_SECONDARY_PROGRESS:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondaryProgressDialogClickListener(this))
					.setOnCancelListener(new SecondaryProgressDialogCancelListener(this)).create();
				break;
				
			case DIALOG_TRACK_INFO: {
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new SecondaryDownloadCancelListener(this));
				break;
			}
			
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Keeps the share item only when shareActionVisible is set. The refresh item is remembered so
	 * the spinner can be attached to it, and a spinner requested earlier is shown now. Without
	 * needRefreshAction, the item is removed and the reference cleared.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
				share.setShareHistoryFileName(SHARE_HISTORY);
				share.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info loader, drops the service and item references, stops the indicator
	 * and clears the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		playbackIndicator.stop();
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row position plus listOffset is the playlist index; negative results are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
 		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
		int itemId = item.getItemId();
		if (itemId == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (itemId == R.id.refresh) {
			// The list position is saved before expanding, so updateListAdapter can restore it
			// when the new playlist arrives.
			savePreferences();
			expandPlaylist();
			handled = true;
		} else if (itemId == R.id.share) {
			startActivity(buildShareIntent());
			handled = true;
		} else if (itemId == R.id.shuffle_mode_on) {
			this.setShuffleMode(ShuffleMode.SHUFFLE,null);
		} else if (itemId == R.id.shuffle_mode_off) {
			this.setShuffleMode(ShuffleMode.SEQUENTIAL,null);
		} else if (itemId == R.id.repeat_mode_off) {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF,null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK,null);
				handled = true;
			}
		} else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS,null);
				handled = true;
			}
		} else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
				// The jump needs the service to hold a matching playlist with a loaded track; for
				// example, a current index of 5 with offset 0 selects row 5. Otherwise a toast
				// says there is no current track.
				if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}
		
		// Items not handled above go to the action bar helper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	/**
	 * The list position and player state are written on every pause, so updateListAdapter can
	 * restore the scroll later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();
		savePreferences();
		retainingInstance = false;
	}
	
	/**
	 * Runs each time a dialog is shown. In the info alert, each of the five text sections shows
	 * its heading, divider and text only when the text is non-empty, and hides all three
	 * otherwise. The title falls back to a no-title string instead of hiding.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SECONDARY_PROGRESS) {
			if (showingTrackInfo && (trackInfoView != null)) {
				String text;
				View view;
				TextView tv;
				
				tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				view = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				text = trackInfoArtist;
				if ((text != null) && (text.length() > 0)) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(text);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				view = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				text = trackInfoAlbum;
				if ((text != null) && (text.length() > 0)) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(text);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				text = trackInfoYear;
				if ((text != null) && (text.length() > 0)) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(text);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				text = trackInfoShoutcast;
				if ((text != null) && (text.length() > 0)) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(text);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
	
				view = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				text = trackInfoDescription;
				if ((text != null) && (text.length() > 0)) {
					if (view != null) view.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(text);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the saved scroll offset is applied after the dialog
							// has laid out its text.
							scrollView.post(new SecondaryScrollToOffsetTask(this, scrollView));
						}
					}
				} else {
					if (view != null) view.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (tv != null) tv.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					StreamMetadataLoadedCallback callback = new StreamMetadataLoadedCallback(this, item);
					infoTask = new UrlLoadTask(callback);
					((UrlLoadTask)infoTask).execute(new String[] {
							item.getUri()
							});
				} else {
					trackInfoItem = item;
					SecondaryTrackDetailsLoadedCallback callback = new SecondaryTrackDetailsLoadedCallback(this, item);
					if (item.isAsset()) {
						infoTask = new MetadataLoadTask(callback);
						AssetFileDescriptor afd;
						String filename;
						String audioFolder;
						String path;
						try {
							filename = item.getUri();
							// The asset path is the folder plus "/" plus the URI. For example,
							// folder "Radio30871/x" and "a.mp3" give "Radio30871/x/a.mp3"; a null
							// or empty folder leaves just the file name.
							audioFolder = playlist != null ? playlist.getAudioFolder() : "Radio30871/" + PLAYLIST_NAME;
							path = (audioFolder != null) && !"".equals(audioFolder) ?
										audioFolder + "/" + filename : filename;
							afd = getAssets().openFd(path);
							((MetadataLoadTask)infoTask).execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							// When the asset cannot be opened, the loader and item are cleared and
							// a fallback task is posted to run after this call returns.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new SecondaryTrackLoadFallbackTask(this, item));
							}
						}
					} else {
						infoTask = new FileLoadTask(callback);
						((FileLoadTask)infoTask).execute(new String[] {
								item.getUri()
								});
					}
				}
			} else {
				// With no item to load, an error toast is posted instead.
				if (handler != null) {
					handler.post(new SecondaryTrackInfoErrorToast(this));
				}
			}
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Only expandable playlists are refreshed. EXPANDED status triggers a new expansion, SAVED
	 * triggers a reload with a one-day maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			PlaylistStatus status = Radio30871_PlaylistManager.readStatus(this);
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
		// Only the list state is read here; the other saved fields are restored in onCreate.
		listState = savedInstanceState.getParcelable(LISTSTATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Applied once and then cleared, so later resumes keep the user's scroll.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        ActivityTracker.activityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here must match the ones onCreate reads. The dialog's scroll offset is
		// written only while the info view is showing.
		super.onSaveInstanceState(outState);
		
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LISTSTATE,listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
	
	@Override
	protected void onStart() {
		// Refreshes the theme and player mode, and binds the audio service unless it is bound or a
		// bind is pending. The cache service is bound unless it is available. Each receiver is
		// registered once; the null checks pair with onStop, which unregisters the receivers and
		// nulls them.
		super.onStart();
		ActivityTracker.activityStarted(this);
		
		ActionBarHelper.applyAccentColor(this.getSupportActionBar(), themeColor);
		
	    playbackMode = PodcastPreferences.getPlayerMode(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!audioCacheAvailable) {
			// Bind the audio cache service; its connection sets audioCacheAvailable
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30871$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, intentFilter);
			} 
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30871$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30871$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, intentFilter );
			}
		}

		// Brings the title, time and buttons up to date with a service that may already be bound.
		updateNowPlaying();
	}
	
	/**
	 * Builds "title (artist, album, year)" leaving out empty parts, adds the URI when the item
	 * asks for it, and wraps the result in the listening_to string. For example, title "Song", no
	 * artist, album "Live" and year "1999" give "Song (Live, 1999)". An untitled item uses its URI
	 * instead.
	 */
	private String describeTrack(AudioItem playable) {
		String result = "";
		if (playable != null) {
			String name = playable.getTitle();
			if ((name != null) && (name.length() > 0)) {
				boolean haveArtist = false,	haveAlbum = false, haveYear = false;
				String artist = playable.getArtist();
				String album = playable.getAlbum();
				String year = playable.getYear();
				if ((artist != null) && (artist.length() > 0)) {
					haveArtist = true;
				}
				if ((album != null) && (album.length() > 0)) {
					haveAlbum = true;
				}
				if ((year != null) && (year.length() > 0)) {
					haveYear = true;
				}
				
				String trackInfo = "";
				if (haveArtist || haveAlbum || haveYear) {
					trackInfo = name + " (";
					if (haveArtist) {
						trackInfo += artist;
						if (haveAlbum) {
							trackInfo += ", " + album;
						}
						if (haveYear) {
							trackInfo += ", " + year;
						}
					} else if (haveAlbum) {
						trackInfo += album;
						if (haveYear) {
							trackInfo += ", " + year;
						}
					} else if (haveYear) {
						trackInfo += year;
					}
					trackInfo += ")";
				} else {
					trackInfo = name;
				}
				
				if (playable.includesUriInShare()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += playable.getUri();
				}
				result = trackInfo;
			} else {
				name = playable.getUri();
				if ((name != null) && (name.length() > 0)) {
					result = playable.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}
	/**
	 * Requires mounted external storage and a valid, non-live item. A ringtone also needs a phone
	 * radio, where a missing TelephonyManager counts as one; notification and alarm sounds do not.
	 * The request goes to SetRingtoneService with the item, the audio folder and the type, and
	 * each failure shows a toast.
	 */
	private void setAsRingtone(int pos, int type) {
		boolean sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdCard) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager server = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean phoneFound = ((server == null) || (server.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
						if (phoneFound || (type != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);							
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Looks the time view up on first use; without the view, the text is dropped.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so the title survives into the saved
		// bundle.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAge as the
	 * MAX_AGE_MILLISECS extra; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.LOAD", null, this, Radio30871_PlaylistManager.class);
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30871_playlist.json");
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps its playlist. It then restores the row
	 * and pixel offset saved by savePreferences, which default to row 0 and offset 0.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30871));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int pos = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, pos);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at its
	 * cached path.
	 */
	boolean isTrackCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}
	
	// Hands a newly loaded playlist to the audio service, carrying over the service's current track
	void handOverPlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.beginComparison();
				// When the service's playlist differs from the activity's, the new list is aligned
				// to the track the service is on.
				if (!currentPlaylist.isIdenticalTo(playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						// A service busy with an unrelated playlist is left untouched.
						return;
					}
					int pos = currentPlaylist.getCurrentTrackIndex();
					// If the service's index is unset or no longer holds its current item, the
					// item is searched for in the new list, first by equality and then by URI. For
					// example, index -1 while playing "x.mp3", which sits at 2 in the new list,
					// selects track 2.
					if ((pos == -1) || !AudioItem.isSame(currentPlaylist.getItem(pos), audioService.getCurrentItem())) {
						pos = -1;
						AudioItem current = audioService.getCurrentItem(); 
						if (current != null) {
							pos = newPlaylist.indexOf(current);
							if (pos == -1) {
								pos = newPlaylist.indexOfUri(current.getUri());
							}
						}
					}
					// Only an index that the new playlist accepts as valid is applied.
					if (newPlaylist.isValidIndex(pos)) {
						newPlaylist.setCurrentTrack(pos);
					}
				}
				// The playback state is copied whenever the service had a playlist.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Sets the mode on both the activity's and the service's playlist and stores its name under
	 * PLAYLIST_MODE, which getShuffleMode reads first. The toast is optional.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastText) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		
		Playlist service = null;
		if (audioService != null) {
			service = audioService.getPlaylist();
		}
		if (service != null) {
			service.setShuffleMode(mode);
		}
				
		SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name() );
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	/**
	 * Applies the mode through the service and to the local playlist, and stores its name under
	 * REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		} 
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name() );
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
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
	 * Pause shows only while the service plays this playlist; otherwise play shows. The stop
	 * button is not touched.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingOwn = (isPlaying && this.isPlayingOwnPlaylist());

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
	        if (isPlayingOwn) {
	        	playButton.setVisibility(View.GONE);
	        } else {
				playButton.setVisibility(View.VISIBLE);
	        }
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
	        if (isPlayingOwn) {
				pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	pauseButton.setVisibility(View.GONE);
	        }
        }
	}
		
	/**
	 * Moves the playlist to pos, hands it to the service with auto-resume off, and sends a play
	 * action for that index. The item is taken from the adapter at the same position.
	 */
	private void playTrack(int pos) {
		if (playlist != null) {
			playlist.setCurrentTrack(pos);
		}
		AudioItem item = (AudioItem) this.getListAdapter().getItem(pos);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX",pos);
				startService(intent);
				// Clearing the title view makes updateNowPlaying set the title again, since it
				// writes the title only while the view is null.
				trackTitleView = null;
				
				// When unbound, the same play intent is also used to bind; otherwise the screen
				// updates now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text, unless it is the
	 * no-track string, plus the URI when allowed; else the playlist's current track; else the app
	 * title.
	 */
	private Intent buildShareIntent() {
		String title,message = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.includesUriInShare()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentTrackIndex() != -1)) {
			message = describeTrack(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			title = ActionBarHelper.getAppTitle(this, themeColor);
			message = getString(R.string.listening_to,title);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	/**
	 * Before the menu exists, the request is only recorded; onCreateOptionsMenu shows it once the
	 * refresh item is found.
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
	 * Also clears the pending flag, so a later menu build does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Maps the three RingtoneManager types to display names and throws for any other value.
	 */
	private String getRingtoneTypeName(int type) {
		String result;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	/**
	 * Sends the manager a base playlist with name and modes plus the resource array ids, asking it
	 * to expand and then save to the JSON file. The spinner runs until the PLAYLIST_EXPANDED or
	 * ERROR broadcast arrives. If no base playlist is built, a toast shows and the list keeps its
	 * current playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.EXPAND", null, this, Radio30871_PlaylistManager.class);
		PlaylistBuilder  builder = new PlaylistBuilder(this);
		Playlist basePlaylist = builder.setName("Radio30871/" + PLAYLIST_NAME)
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClass(this.getClass().getName())
		.build();
		if (basePlaylist != null) {		
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", basePlaylist);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30871_track_files);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30871_track_titles);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30871_track_descriptions);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Radio30871_track_types);
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30871_playlist.json");
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * The saved preference wins, then the local playlist's mode, then the service's, then
	 * SEQUENTIAL. valueOf throws if the stored name is not a ShuffleMode constant.
	 */
	final ShuffleMode getShuffleMode() {
		SharedPreferences prefs = this.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else {
				if (audioService != null) {
					mode = audioService.getShuffleMode();
				} else {
					mode = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top child's pixel offset; for example, row 7 scrolled
	 * 20 px up stores 7 and -20, which setSelectionFromTop later restores. The player state and
	 * track index are stored when a playlist exists.
	 */
	private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
		        editor.putInt("listIndex", index);
		        editor.putInt("listTop", top);
		        if (playlist != null) {
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
		        }
				editor.commit();
        	}
        }
	}
	
	/**
	 * False when the service or playlist is missing, or when the service holds a different
	 * playlist.
	 */
	final boolean isPlayingOwnPlaylist() {
		boolean result = false;
		if ((audioService != null) && (playlist != null)) {
			result = playlist.isSameAs(audioService.getPlaylist());
		}
		return result;
	}
	
	/**
	 * Acts only while the service plays this playlist. The title is written only while
	 * trackTitleView is null. The time shows the service position, or 0:00 when the position is -1
	 * or no track is set. While playing, positionUpdater is posted one second ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlayingOwnPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setCurrentTime(TimeFormatter.format(position));
					} else {
						setCurrentTime("0:00");
					}
					
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setCurrentTime("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Asks the manager to write the current playlist to the JSON file.
	 */
	final void savePlaylist() {

		Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30871.PlaylistManager.action.SAVE", null, this, Radio30871_PlaylistManager.class);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30871_playlist.json");
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, so the requests do not overlap.
		if (playlistExpandable && !Radio30871_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (progressTask != null) {
			progressTask.cancel(true);
			progressTask = null;
		}
		
		// The flags are reset after unbinding, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioCacheAvailable) {
			unbindService(audioCacheConnection);
			audioCacheAvailable = false;
		}
		
		// Receivers are nulled so that onStart registers fresh ones.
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
		
		// Views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		ActivityTracker.stopSession();
	}

	
	/**
	 * Returns the cache service reference, which may be null.
	 */
	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}
}
