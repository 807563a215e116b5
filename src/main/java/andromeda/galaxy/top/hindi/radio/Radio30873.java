/*
 * Shows the radio playlist as a list and drives playback through a bound AudioService, with an
 * AudioCacheService that downloads and deletes cached copies. The playlist is either built at once
 * from resource arrays or, when expandable, loaded and expanded by Radio30873_PlaylistManager,
 * whose broadcasts PlaylistManagerReceiver applies back to this activity. onStart binds both
 * services and registers four receivers; onStop saves the playlist, unbinds and unregisters, so
 * service-driven updates only arrive between the two. The playlist, statusText, seekBar,
 * currentTimeView and repeatingTask are shared with the receivers, which update the controls from
 * broadcasts. A list position maps to a playlist index by adding indexOffset.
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
 * Lists the tracks of the radio playlist and hosts the playback controls.
 */
public class Radio30873 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	/**
	 * Created with the activity, so posted tasks run on the thread that creates it;
	 * onPrepareDialog posts its fallback tasks here.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Formats a share text describing the given item.
	 */
	private String describeItem(AudioItem selectedItem) {
		String describeString;

		if (selectedItem != null) {
			describeString = selectedItem.getTitle();
			if ((describeString != null) && (describeString.length() > 0)) {
				String album = selectedItem.getAlbum();
				String artist = selectedItem.getArtist();
				String year = selectedItem.getYear();
				// gotArtist is true for a non-empty album and gotAlbum for a non-empty artist; the
				// parts join in the order album, artist, year. Example: title "Song", album "A",
				// no artist, year "1999" gives "Song (A, 1999)".
				boolean gotArtist = ((album != null) && (album.length() > 0));
				boolean gotAlbum = ((artist != null) && (artist.length() > 0));
				boolean gotYear = ((year != null) && (year.length() > 0));

				if (gotArtist || gotAlbum || gotYear) {
					describeString += " (";

					if (gotArtist) {
						describeString += album;
						
						if (gotAlbum) {
							describeString += ", " + artist;
						}
						
						if (gotYear) {
							describeString += ", " + year;
						}
					} else if (gotAlbum) {
						describeString += artist;
						
						if (gotYear) {
							describeString += ", " + year;
						}
					} else if (gotYear) {
						describeString += year;
					}
					describeString += ")";
				}
				
				// A shareable URI is appended after a space, following the title and the bracketed
				// part.
				if (selectedItem.isUriShared()) {
					if (describeString.length() > 0) {
						describeString += " ";
					}
					describeString += selectedItem.getUri();
				}
			} else {
				// Without a title the URI alone is used, or an empty text when it is missing too.
				describeString = selectedItem.getUri();
				if ((describeString == null) || (describeString.length() == 0)) {
					describeString = "";
				} else {
					describeString = selectedItem.getUri();
				}
			}
		} else {
			describeString = "";
		}
		
		// Every path, the null item included, ends in the listening_to format with the built text
		// as its argument.
		return getString(R.string.listening_to, describeString);
	}

	private String getRingtoneTypeName(int ringtoneType) {
		// Maps the three RingtoneManager types to their display strings; any other type throws,
		// and onContextItemSelected only passes these three.
		String typeName;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}

	private void setAsRingtone(int index, int ringtoneType) {
		// Setting a sound needs mounted external storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Each failed check ends in a toast: no external storage, no playlist, or no item at
			// the index.
			if (playlist != null) {
				AudioItem item;

				// An index outside the playlist is handled like a missing item.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// A live stream can't be set as a sound.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// cellular is false only when a TelephonyManager exists and reports
						// PHONE_TYPE_NONE; a null manager counts as cellular.
						boolean cellular = !((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE));
						
						// Without a phone radio only the ringtone type is refused; notification
						// and alarm sounds still go ahead.
						if (!cellular && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The work runs in SetRingtoneService, which gets the item, the
							// playlist folder and the type; its outcome returns as a broadcast to
							// SetRingtoneReceiver.
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	CacheStore cacheStore;

	/**
	 * List scroll state read back in onRestoreInstanceState and applied once in onResume, which
	 * then clears it.
	 */
	private Parcelable listState;

	private boolean configChanging;

	/**
	 * The running track info load (UrlLoadTask, MetadataLoadTask or FileLoadTask) started by
	 * onPrepareDialog; onDestroy cancels it.
	 */
	Cancelable ringtoneTask;

	/**
	 * Track info dialog contents and its scroll offset, carried across recreation through the
	 * saved bundle; trackInfoItem is the item whose info is being fetched.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;

	private ImageView albumArtView;

	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageButton stopButton;

	private View trackInfoView;
	
	/**
	 * onPrepareDialog fills the info dialog only while this is set, and onCreate loads the
	 * playlist with a max age of 0 when it or a pending fetch is restored.
	 */
	boolean showingTrackInfo;

	// Whether the next blink shows the elapsed time.
	boolean blinkOn;

	/**
	 * Shared with AudioServiceReceiver; cleared in onStop and looked up again on demand.
	 */
	SeekBar seekBar;

	/**
	 * Looked up lazily by setTimeText; the receivers also force it visible when they stop the
	 * blink.
	 */
	TextView currentTimeView;

	private TextView trackTitleView;

	/**
	 * Null until the service connects and after onDestroy; every use checks it, except prev and
	 * next, where isPlayingPlaylist has already checked it.
	 */
	AudioService audioService;

	/**
	 * True while the cache service is bound; onStart binds only when it is false and onStop
	 * unbinds only when it is true.
	 */
	boolean cacheReady;

	AudioCacheService audioCacheService;

	private Radio30873$AudioServiceReceiver audioServiceReceiver;

	private Radio30873$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private Radio30873$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not read yet; onCreate fills it once from ActionBarHelper.getAccentColor, and
	 * onStart reapplies it to the action bar.
	 */
	int actionBarTheme = -1;

	private Radio30873$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The refresh item of the options menu, null before the menu exists or when no refresh action
	 * is wanted; showProgress and hideProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * startProgressWhenReady remembers a progress request made before the menu existed;
	 * needRefreshAction decides whether the refresh item stays in the menu. Both are saved across
	 * recreation.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * The playlist shown in the list; it is handed to the service via setPlaylist, and
	 * Playlist.matches decides whether the service plays it.
	 */
	Playlist playlist;
	/**
	 * Added to a list position to give a playlist index, and subtracted to go from an index back
	 * to a row.
	 */
	private int indexOffset;
	private PlayerMode playerMode = PlayerMode.STREAM;
	/**
	 * The running CacheStatusTask; updateCacheStates replaces it and onStop cancels it.
	 */
	private CacheStatusTask playlistTask;
	/**
	 * Whether Radio30873_PlaylistManager supplies the playlist instead of the resource arrays;
	 * restored from the bundle so a recreated activity takes the same path.
	 */
	private boolean playlistExpandable;

	/**
	 * The last text passed to setTrackTitle; saved across recreation and compared with no_track by
	 * the receivers.
	 */
	String statusText;

	/**
	 * One toast, created on first use and reused for every mode message.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and bindRequested keep the audio service from being bound twice: onStart binds
	 * only when neither is set, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;

	/**
	 * These flags gate both the context menu entries and their handling in onContextItemSelected.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	
	// Whether the share action provider is used in the options menu.
	private boolean hasShareAction = false;

	boolean pendingFlag = false;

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
			int viewId = v.getId();
			
			// Play first hands the activity's playlist to the service, then asks it to start at
			// the list's current index, or at 0 with no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(i);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this playlist, the step goes to the service;
				// isPlayingPlaylist also ensures audioService isn't null here.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					/*
					 * We're not playing a track yet, but the playlist has an
					 * index, so update the list view with the now-highlighted
					 * item.
					 */
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					
					/*
					 * We're not playing a track yet, but the playlist has an
					 * index, so update the list view with the now-highlighted
					 * item.
					 */
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The shuffle box flips between the two modes; any mode other than SEQUENTIAL
				// counts as on.
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no
				// playlist the mode reads as OFF, so a tap sets ONE_TRACK on the service and in
				// the preferences only.
				switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id is the list position given in onCreateContextMenu and the group id is the
		// action; an id of -1 goes to the superclass.
		int index = item.getItemId();

		if (index != -1) {
			// Example: position 2 with indexOffset 0 gives playlist index 2.
			index = index + indexOffset;
			
			switch (item.getGroupId()) {
			case 1: // Ringtone
				// The flag is checked again here, so a disabled action is consumed without effect.
				if (canSetRingtone) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
				
			case 2: // Notification sound
				if (canSetNotificationSound) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
				
			case 3: // Alarm sound
				if (canSetAlarmSound) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
				
			case 4: // Share
				if (canShare) {
					Intent i = null;
					
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							String share = describeItem(selectedItem);

							// An empty description falls back to the app title.
							if (share.length() == 0) {
								share = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
							}

							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, share);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (i != null) {
						startActivity(i);
					}
				}
				handled = true;
				break;
				
			case 14: // Play
			case 15:
				playTrack(index);
				handled = true;
				break;
				
			case 16: // Resume
				// Resume and Stop act only when the row is the current track of the playlist the
				// service plays; the service is synced and unsuspended before the intent is sent,
				// and Resume sends the pause action.
				if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setSuspended(false);
					
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
				
			case 17: // Stop
				if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setSuspended(false);
					
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
				
			case 18: // Reset
				if ((audioService != null) && (playlist != null)) {
					boolean update;
					
					// The service is rewound only when the row is its current track; whenever a
					// cache service is bound, the int stored under the item's key is set to 0, and
					// the rows are redrawn if either happened.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setSuspended(false);
						audioService.resetPosition();
						
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
						}
						update = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemKey(index), 0);
						update = true;
					} else {
						update = false;
					}
					
					if (update) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				handled = true;
				break;
				
			case 11: // Download to cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						// Only cacheable items that aren't live streams are downloaded. A bound
						// cache service takes the call directly; otherwise the same request starts
						// AudioCacheService by intent. Group 11 passes true as the last argument
						// and the AUTOPLAY extra, group 12 false.
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
	
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
								i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
								startService(i);
							}
	
						}
					}
				}
	
				handled = true;
				break;
				
			case 12: // Download to cache in the background
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
	
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
								i.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
								startService(i);
							}
	
						}
					}
				}
	
				handled = true;
				break;
				
			case 13: // Cancel download
				// Cancelling needs a bound cache service; without one nothing happens.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
	
				handled = true;
				break;
				
			case 19: // Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						// Deletion falls back to starting AudioCacheService when none is bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent i = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							i.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", audioItem.getUri());
							startService(i);
						}
					}
				}
				handled = true;
				break;
				
			case 6: // Track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();
						// The item is remembered and dialog 3, the progress dialog, is shown;
						// onPrepareDialog then starts the load for trackInfoItem.
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean showTrackInfo = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub inflated with radio_controls; if nothing inflates, the
		// stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			
			// Don't give the inflated layout an explicit ID.
			stub.setInflatedId(-1);
			
			View inflatedStubResult = stub.inflate();
			
			if (inflatedStubResult == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Each button is looked up only if not set yet, the same lazy lookup
		// updatePlayPauseButtons uses.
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

		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getAccentColor(this);
		}
		
		ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			ActionBarHelper.setHomeEnabled(bar, false);
			ActionBarHelper.applyAccentColor(bar, actionBarTheme);
		}

		ListView list = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
			// Restore the state of the track info dialog.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open dialog means track info was up, which changes the
			// playlist's max age below.
			showTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				// A restored status goes back onto the title view.
				setTrackTitle(statusText);
			}
			
			// Restore the state of the refresh button.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// While the manager is at work its broadcasts will bring the playlist, so nothing is
		// loaded here; only a fresh start reads whether the playlist is expandable.
		if (Radio30873_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist is currently being loaded or expanded.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio30873_track_types, R.array.Radio30873_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// Progress is shown only for an expansion, not for a plain load.
			if (Radio30873_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		} else {
			// Load an expandable playlist, or build a static one.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio30873_track_types, R.array.Radio30873_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Requests the saved playlist file with a max age of 86400000 ms, or 0 while track
				// info is up; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
				loadPlaylist((!showingTrackInfo && !showTrackInfo) ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built at once from the resource arrays and shown;
				// shuffle comes from the stored mode, and repeat always starts OFF.
				playlist = new PlaylistBuilder(this)
							.setFolder("Radio30873/radio_playlist_263172_271569_30873")
							.setTracks(this, R.array.Radio30873_track_files, R.array.Radio30873_track_titles, R.array.Radio30873_track_descriptions, R.array.Radio30873_track_types)
							.setExpandMode(ExpandMode.AUTOMATIC)
							.setShuffleMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwnerClass(this.getClass().getName())
							.build();
				refreshList(list);
			}
		}
		
		// The volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.activityCreated(this);
		EulaChecker.checkEula(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// info.position becomes each item's id, so onContextItemSelected can rebuild the playlist
		// index; the group id selects the action.
		int track = info.position + indexOffset;

		// A position outside the playlist gets no menu entries at all.
		if ((playlist != null) && playlist.isValidIndex(track)) {
			AudioItem selectedItem = playlist.getItem(track);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// The track info entry is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (canSetRingtone) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (canSetNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (canSetAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogID) {
		Dialog dialog;

		switch (dialogID) {
		case 2: // Track info
			// The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
			// can reach its fields and scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new Radio30873DialogOkListener(this))
						.setOnCancelListener(new Radio30873DialogCancelListener(this))
						.create();
			break;
		
		case 0: // About
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		
		case 3: // Getting track info
			// Dialog 3 is only a spinner; the load itself starts in onPrepareDialog, and
			// cancelling goes to Radio30873CacheSearchCancelListener.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new Radio30873CacheSearchCancelListener(this));
			break;
		
		default:
			dialog = super.onCreateDialog(dialogID);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The provider gets a share intent built now, so its text reflects the track when the menu
		// is created.
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Add any standard items that may be applicable
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only when a refresh action is needed; a progress request made
		// before the menu existed starts here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		
		super.onDestroy();
		
		// A track info load still running is cancelled and dropped.
		if (ringtoneTask != null) {
			ringtoneTask.cancel(true);
			ringtoneTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;
		// Stops the blink of the elapsed time.
		repeatingTask.stop();

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position is offset into a playlist index; a negative index is ignored.
		int track = position + indexOffset;

		if (track >= 0) {
			playTrack(track);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
			
		case R.id.refresh:
			// Refresh saves the scroll position and re-expands the playlist, which shows the
			// progress until PLAYLIST_EXPANDED or an expansion error arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
			
		// The shuffle items leave handled false, so they also go on to ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(ShuffleMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
			break;
			
		// A repeat item counts as handled only with a playlist; without one it falls through as
		// well.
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
				AudioService service = audioService;
				// Jumps only when the service has a track loaded from this same playlist;
				// otherwise a toast says there is no current track.
				if ((service != null) && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		ActivityTracker.pauseSession();
		ActivityTracker.activityPaused(this);
		super.onPause();

		// The scroll position is saved on every pause, so refreshList can restore it.
		savePosition();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int dialogID, Dialog dialog) {
		super.onPrepareDialog(dialogID, dialog);

		if (dialogID == 2) {
			// Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set and
			// its view exists.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					// A missing or empty title shows track_has_no_title.
					if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
						textView.setText(getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}

				// Each field below hides its heading, separator and text when empty, and shows
				// them with the text otherwise.
				View line = trackInfoView.findViewById(R.id.artist_heading);
				View lineSep = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);

						textView.setVisibility(View.VISIBLE);
					}
				}

				line = trackInfoView.findViewById(R.id.album_heading);
				lineSep = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);

						textView.setVisibility(View.VISIBLE);
					}
				}

				line = trackInfoView.findViewById(R.id.year_heading);
				lineSep = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);

						textView.setVisibility(View.VISIBLE);
					}
				}

				line = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineSep = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);

						textView.setVisibility(View.VISIBLE);
					}
				}

				line = trackInfoView.findViewById(R.id.description_heading);
				lineSep = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (lineSep != null) {
						lineSep.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);

						textView.setVisibility(View.VISIBLE);

						// Posted to the scroll view, so Radio30873ScrollTask runs on a later pass
						// of the UI thread, after the dialog's fields are set.
						final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new Radio30873ScrollTask(this, scrollview));
						}
					}
				}
			}
		} else if (dialogID == 3) {
			AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				trackInfoItem = selectedItem;

				// Dialog 3 starts the load that fits the item: a live stream's URI goes to
				// UrlLoadTask, an asset's file descriptor to MetadataLoadTask, any other URI to
				// FileLoadTask; the task is kept in ringtoneTask.
				if (selectedItem.getType().isLiveStream()) {
					Radio30873StreamInfoListener listener = new Radio30873StreamInfoListener(this, selectedItem);
					ringtoneTask = new UrlLoadTask(listener);
	
					((UrlLoadTask)ringtoneTask).execute(selectedItem.getUri());
				} else {
					Radio30873TrackInfoListener listener = new Radio30873TrackInfoListener(this, selectedItem);
	
					if (selectedItem.isAsset()) {
						ringtoneTask = new MetadataLoadTask(listener);
						
						try {
							String assetPath = selectedItem.getUri();
							// Asset paths are relative to the playlist folder, or to the built-in
							// folder with no playlist; an empty folder leaves the path as is.
							// Example: folder F and uri a.mp3 give F/a.mp3.
							String assetFolder = (playlist != null) ? playlist.getFolder() : "Radio30873/radio_playlist_263172_271569_30873";
							
							if ((assetFolder != null) && !"".equals(assetFolder)) {
								assetPath = assetFolder + "/" + assetPath;
							}
							
							((MetadataLoadTask)ringtoneTask).execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// When the asset can't be opened, the fetch is dropped and
							// Radio30873PlayTask is posted with the item instead.
							e.printStackTrace();
							ringtoneTask = null;
							trackInfoItem = null;
							
							if (handler != null) {
								handler.post(new Radio30873PlayTask(this, selectedItem));
							}
						}
					} else {
						ringtoneTask = new FileLoadTask(listener);
	
						((FileLoadTask)ringtoneTask).execute(selectedItem.getUri());
					}
				}
			} else {
				// Without an item, an error toast task is posted.
				if (handler != null) {
					handler.post(new Radio30873TrackInfoErrorToast(this));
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
		
		// An expandable playlist restarts the manager's work from its last status: an expanded
		// playlist is expanded again, a saved one is loaded with a max age of 86400000 ms; any
		// other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.restartSession();
			
			PlaylistStatus status = Radio30873_PlaylistManager.getStatus(this);
			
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
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The restored scroll state is applied once and cleared, so later resumes keep the current
		// scroll.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the same key that onRestoreInstanceState reads back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save state of the track info dialog.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while it shows; otherwise the key is left out
		// and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);

			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save state of the refresh button.
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.activityStarted(this);
		
		ActionBarHelper.applyAccentColor(getSupportActionBar(), actionBarTheme);
		playerMode = PodcastPreferences.getPlayerMode(this);

		if (!serviceBound && !bindRequested) {
			// Bind to the audio service, creating it if needed.
			bindRequested = true;

			Intent i = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, this, AudioService.class);
			i.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheReady) {
			// Bind the audio cache service; its connection sets cacheReady
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// it, so the next onStart registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio30873$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				AppReceivers.register(this, audioServiceReceiver, broadcastFilter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			// A changed cache entry redraws the rows, which show the cache state of their tracks.
			IntentFilter broadcastFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.AudioCache.broadcast.STATUS_CHANGE");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor argument, so radio is set before registration,
			// since onReceive reads it.
			audioCacheServiceReceiver = new Radio30873$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.radio = this;
			AppReceivers.register(this, audioCacheServiceReceiver, broadcastFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio30873$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				AppReceivers.register(this, setRingtoneReceiver, broadcastFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio30873$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				AppReceivers.register(this, playlistManagerReceiver, broadcastFilter);
			}
		}

		// The controls reflect the service at once when it is already connected; otherwise
		// updateNowPlaying does nothing.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable &&
			!Radio30873_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// A cache state task still running is cancelled.
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);

			// After unbinding we are neither bound nor waiting for a bind.
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheReady) {
			unbindService(audioCacheConnection);
			cacheReady = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear the view references.
		trackTitleView = null;
		seekBar = null;

		// Ends any progress, which also clears startProgressWhenReady.
		hideProgress();
		
		ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	void refreshList(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls put the new playlist into the same
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30873));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// The scroll position comes from the values savePosition wrote, row 0 at offset 0 the
			// first time.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				int currentIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(currentIndex, top);
			}
			// Each refresh also starts a cache state pass for the playlist.
			updateCacheStates();
		}
	}

	private void setPlaylistMode(ShuffleMode mode, String userNotification) {
		// The mode goes to both the activity's and the service's playlist and into the shared
		// preferences, where getPlaylistMode reads it first.
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}

		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setShuffleMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Menu calls pass null and show no toast.
		if ((userNotification != null) && (userNotification.length() > 0)) {
			showToast(userNotification);
		}
	}

	private void setRepeatMode(RepeatMode mode, String userNotification) {
		// Like setPlaylistMode, but the service gets the mode through its own setRepeatMode
		// instead of its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);

		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((userNotification != null) && (userNotification.length() > 0)) {
			showToast(userNotification);
		}
	}

	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			// The toast is created once and only its text is replaced on each call.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void setTrackTitle(String title) {
		// statusText keeps the title even when no view is found, so onSaveInstanceState can save
		// it.
		statusText = title;

		// onStop and playTrack clear the view reference, so it is looked up again here.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final ShuffleMode getPlaylistMode() {
		SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
		String modeName = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
		// A stored name wins; without one the mode comes from the playlist, then the service, else
		// SEQUENTIAL. A stored name that isn't a ShuffleMode constant makes valueOf throw.
		ShuffleMode mode = (modeName != null) ? ShuffleMode.valueOf(modeName) : null;
		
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

	final boolean isPlayingPlaylist() {
		// False without a service or a playlist; otherwise Playlist.matches decides.
		return ((audioService != null) && (playlist != null)) ? playlist.matches(audioService.getPlaylist()) : false;
	}

	public AudioCacheService getAudioCacheService() {
		return audioCacheService;
	}

	/**
	 * Brings the cache states of the playlist's entries in line in the background, in place of a
	 * run still going; the rows are redrawn when one changed.
	 */
	void updateCacheStates() {
		if (playlistTask != null) {
			playlistTask.cancel(true);
		}
		playlistTask = new CacheStatusTask();
		// The task reaches the activity through its radio field, set before execute.
		playlistTask.radio = this;
		playlistTask.execute();
	}

	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty uri and a file present at the
		// service's cached path for it.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
				new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and playback state where the playlists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				// prepareComparison runs before the isSameAs and matches checks below.
				Playlist.prepareComparison();

				// isSameAs compares with the field playlist, which PlaylistManagerReceiver has
				// already set to newPlaylist. If the lists differ, the new one must match the
				// service's, or nothing is handed over at all.
				if (!serviceList.isSameAs(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}

					// The service's index is kept when it still points at the item the service
					// plays; otherwise the item is searched in the new playlist, first as an item,
					// then by URI. Example: service index 4, but that item now sits at 2, gives 2.
					int trackIndex = serviceList.getCurrentIndex();

					if ((trackIndex == -1) ||
						!AudioItem.sameItem(serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
						// Find the index of the current track separately.
						AudioItem item = audioService.getCurrentItem();

						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's index untouched.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			// Also reached when the service has no playlist, so a first playlist is always handed
			// over.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	private Intent createShareIntent() {
		String share = ""; //$NON-NLS-1$

		// With a loaded track the text comes from the service's now-playing text, skipped when it
		// shows no_track, plus a shareable URI; otherwise describeItem describes the list's
		// current item.
		if ((audioService != null) && audioService.isTrackLoaded()) {
			/*
			 * Now playing info: information about the currently playing track
			 * from the stream itself.
			 */
			String nowPlaying = audioService.getNowPlayingText();

			if (((nowPlaying != null) && (nowPlaying.length() > 0)) &&
				 !nowPlaying.equals(getString(R.string.no_track))) {
				share = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if ((currentItem != null) && currentItem.isUriShared()) {
				if (share.length() > 0) {
					share += " ";
				}
				share += currentItem.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				share = describeItem(playlist.getCurrentItem());
			}
		}
		
		// An empty result falls back to the app title.
		if (share.length() == 0) {
			share = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, share);
		
		return i;
	}

	private void showProgress() {
		// Before the menu exists the request is kept in startProgressWhenReady, and
		// onCreateOptionsMenu applies it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		startProgressWhenReady = false;
	}

	void updatePlayPauseButtons(boolean playing) {
		// The buttons show playing only when the service plays this playlist; exactly one of play
		// and pause is visible.
		playing = (playing && isPlayingPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update the status with the currently playing track and the time elapsed.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isPlayingPlaylist()) {
			if (audioService.isTrackLoaded()) {
				// The title comes from the service only while the view reference is null, as after
				// playTrack or onStop.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				String elapsed = "0:00";
				int elapsedMsecs = audioService.getPosition();
				
				// Example: a position of -1 leaves "0:00"; any other value is formatted by
				// TimeFormatter.
				if (elapsedMsecs != -1) {
					elapsed = TimeFormatter.format(elapsedMsecs);
				}
				setTimeText(elapsed);
	
				// While playing, progressRunnable is posted on the time view to run 1000 ms later.
				if (audioService.isPlaying() && (currentTimeView != null)) {
					currentTimeView.postDelayed(progressRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void playTrack(int index) {
		if (playlist != null) {
			// The index is set on the playlist even when nothing is played.
			playlist.setCurrentIndex(index);
		}
		
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);

		if ((selectedItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setSuspended(false);

			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
			startService(i);

			// Clearing the view makes the next updateNowPlaying set the title from the service.
			trackTitleView = null;
			// If the service isn't bound yet, the play intent also binds it; otherwise the
			// controls update at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	private void loadPlaylist(long jitterInterval) {
		// Asks Radio30873_PlaylistManager to read the playlist file; jitterInterval goes out as
		// the file's max age in milliseconds, and the answer arrives as a broadcast.
		Intent loadPlaylistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.LOAD",
											   null, this, Radio30873_PlaylistManager.class);
		loadPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30873_playlist.json");
		loadPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", jitterInterval);
		startService(loadPlaylistIntent);
	}

	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.EXPAND",
												 null, this, Radio30873_PlaylistManager.class);
		
		// A playlist without tracks, holding only the folder and modes; the resource arrays passed
		// below go with it to the manager.
		Playlist prefabPlaylist = new PlaylistBuilder(this)
										.setFolder("Radio30873/radio_playlist_263172_271569_30873")
										.setExpandMode(ExpandMode.AUTOMATIC)
										.setShuffleMode(getPlaylistMode())
										.setRepeatMode(RepeatMode.OFF)
										.setOwnerClass(this.getClass().getName())
										.build();
	
		if (prefabPlaylist != null) {
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", prefabPlaylist);
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30873_track_files);
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30873_track_titles);
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30873_track_descriptions);
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30873_track_types);
	
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30873_playlist.json");
			// Asks the manager to save after expanding; the progress shown here lasts until
			// PLAYLIST_EXPANDED or an expansion error.
			expandPlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);

			showProgress();
		} else {
			// If building fails, the current playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	private void savePosition() {
		int currPos = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		// Example: first visible row 5 scrolled 12 px up stores listIndex 5 and listTop -12, which
		// setSelectionFromTop restores in refreshList.
		int topOfFirstElement = (top == null) ? 0 : top.getTop();
		// Save the index and position so we can restore it later.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", currPos);
				ed.putInt("listTop", topOfFirstElement);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	final void savePlaylist() {
		// Sends the current playlist to the manager to write under the same file name loadPlaylist
		// reads.
		Intent savePlaylistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30873.PlaylistManager.action.SAVE",
											   null, this, Radio30873_PlaylistManager.class);
		savePlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30873_playlist.json");
		savePlaylistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * onStart binds with both connections and onStop unbinds them.
	 */
	private ServiceConnection audioServiceConnection = new Radio30873AudioServiceConnection(this);

	private ServiceConnection audioCacheConnection = new Radio30873CacheConnection(this);

	// Blinks the elapsed time while playback is paused.
	RepeatingTask repeatingTask = new RepeatingTask(new Radio30873VisibilityToggle(this));

	/**
	 * Posted by updateNowPlaying, each time it runs while playing, 1000 ms later.
	 */
	Runnable progressRunnable = new Radio30873ProgressUpdater(this);
}
