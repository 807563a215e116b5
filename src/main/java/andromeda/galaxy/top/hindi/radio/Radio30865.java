/*
 * A list screen for a bundled radio playlist that drives a separately running audio service.
 * onCreate builds the controls and either builds the playlist from resource arrays or asks the
 * playlist manager service to load a saved copy; onStart binds the audio and cache services and
 * registers three receivers, and onStop undoes all of it. Button, options-menu and context-menu
 * actions become intents or calls to the services. The services' broadcasts come back through the
 * receivers, which call the static helpers here to update title, time, seek bar, buttons and list.
 * A track-info dialog loads metadata with an asynchronous task whose state survives recreation
 * through the saved instance bundle.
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
 * List activity for the radio playlist with its own playback controls.
 */
public class Radio30865 extends SherlockListActivity implements View.OnClickListener, CacheOwner {
	/**
	 * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_APP = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	/**
	 * onContextItemSelected dispatches on all these groups, but onCreateContextMenu only adds the
	 * ringtone, notification, alarm, share and track info groups; the item id of each entry
	 * carries the list row position.
	 */
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_SINGLE = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET_RESUME = 18;
	private static final int GROUP_DELETE = 19;

	/**
	 * Each receiver field is non-null exactly while its receiver is registered: onStart creates
	 * and registers it when null, onStop unregisters and clears it.
	 */
	private Radio30865$PlaylistManagerReceiver mPlaylistServiceReceiver;
	private CacheSyncTask3 mLoadTask;

	// Controls
	private ImageView mBackgroundView;
	private TextView mTrackTitleView;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mStopButton;
	/**
	 * Package-visible so the receivers and static helpers can reach it; onStop clears it and
	 * resetProgress looks it up again by id.
	 */
	SeekBar mSeekBar;
	/**
	 * Found lazily by setTimeText; it also hosts the one-second post of the progress updater, and
	 * stopMonitor does nothing while it is null.
	 */
	TextView mTimeCurrentView;

	// State
	int mAccentColor = -1;
	private PlayerMode mPlayerMode = PlayerMode.STREAM;
	/**
	 * The activity's own playlist; isPlayingThisPlaylist compares it with the service's playlist
	 * through referencesSame.
	 */
	Playlist mPlaylist;
	/**
	 * Last title passed to setTrackTitle, saved as StatusText and compared with the no-track
	 * string by the audio receiver.
	 */
	String mTrackTitle;
	private Toast mToast = null;
	boolean mBoundService = false;
	/**
	 * Set when a bind of the audio service is requested, so onStart does not bind a second time;
	 * onStop clears it together with mBoundService.
	 */
	private boolean mBindingService = false;
	private boolean mSetRingtoneEnabled = false;
	private boolean mSetNotificationEnabled = false;
	private boolean mSetAlarmEnabled = false;
	private boolean mShareEnabled = true;
	private boolean mUseShareProvider = false;
	boolean mRefreshPosition = false;
	/**
	 * List scroll state read in onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable mListState;
	private MenuItem mRefreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * shows the progress once it finds the item.
	 */
	private boolean mStartProgressWhenActionReady;
	private boolean mActionRefreshable;
	private boolean mExpandable;
	private boolean mConfigurationChange;
	/**
	 * Offset between list rows and playlist indices; this private field is never assigned, so it
	 * stays 0 and rows equal indices.
	 */
	private int mShift;
	AudioCacheMap mCacheStore;

	// Service
	AudioService mAudioService;
	private Radio30865$AudioServiceReceiver mAudioServiceReceiver;
	private Radio30865$SetRingtoneReceiver mSetRingtoneReceiver;
	/**
	 * Guards the cache service bind in onStart and is cleared by onStop after unbinding.
	 */
	boolean mCacheServiceBound;
	AudioCacheService mAudioCacheService;

	// Track Info UI State and local data
	boolean mShowingTrackInfo;
	/**
	 * The item whose info is being fetched; a non-null value after recreation makes onCreate treat
	 * track info as being restored.
	 */
	AudioItem mDialogPlaylistItem;
	private View mTrackInfoView;
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int mTrackInfoScrollY;

	// Task for getting track metadata asynchronously
	Cancelable mGetTrackInfoTask;

	/**
	 * Created while the activity is constructed, so it posts to the main thread; onPrepareDialog
	 * uses it to post failure and error runnables.
	 */
	final private Handler mHandler = new Handler();

	private ServiceConnection mAudioServiceConnection = new PlayerServiceConnection(this);
	private ServiceConnection mAudioCacheServiceConnection = new AudioCacheServiceConnection(this);
	/**
	 * Started by startMonitor and stopped by stopMonitor and onDestroy.
	 */
	RepeatingTask mMonitorTimer = new RepeatingTask(new MonitorTimerCallback(this));
	/**
	 * Posted with a one-second delay by updatePlaybackUi while the service is playing.
	 */
	Runnable mUpdateProgress = new Radio30865ProgressUpdater(this);

	/**
	 * Maps the control buttons to service intents or local playlist moves; every service request
	 * names the service's own class and the action name it reports, and a button does nothing
	 * while mAudioService is null.
	 */
	@Override
	public void onClick(View target) {
		if (target != null) {
			int id = target.getId();

			// Decide which button was clicked
	        if (id == R.id.play) {
		        // start playlist
	        	if (mAudioService != null) {
					// Handing over this playlist first makes the play request apply to it, even
					// when the service held another.
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.resetPlayerType();
					Intent playRequest = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					// Starts at the playlist's play-through index, or 0 without a playlist; player
					// type 3 is the same value onStart binds with.
					int trackIndex = mPlaylist != null ? mPlaylist.getPlaythrough() : 0;
					playRequest.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
					playRequest.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
					startService(playRequest);
	        	}
	        } else if (id == R.id.pause) {
		        // pause or resume playback
		        if (mAudioService != null) {
		            startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
		        }
	        } else if (id == R.id.stop) {
		        // stop playback
		        if (mAudioService != null) {
		            startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
		        }
	        } else if (id == R.id.prev) {
		        // reverse to the previous track
	        	if (isPlayingThisPlaylist()) {
		            // delegate change request to service if playlist is active
		            startService(new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass()));
	        	} else if (mPlaylist != null) {
		        	// update the playlist manually when it is inactive
	        		mPlaylist.prevItem();
		            BaseAdapter adapter = (BaseAdapter)getListAdapter();
		            if (adapter != null) {
		            	adapter.notifyDataSetChanged();
		            }
	        	} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.next) {
		        // advance to the next track
	        	if (isPlayingThisPlaylist()) {
		            startService(new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass()));
	        	} else if (mPlaylist != null) {
		        	// update the playlist manually when it is inactive
	        		mPlaylist.nextItem(AdvanceMode.MANUAL);
		            BaseAdapter adapter = (BaseAdapter)getListAdapter();
		            if (adapter != null) {
		            	adapter.notifyDataSetChanged();
		            }
	        	} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        } else if (id == R.id.indicator_shuffle_box) {
                // toggle shuffle mode
	        	ShuffleMode mode = getCurrentShuffleMode();
	        	// Any mode other than SEQUENTIAL counts as on, so the toggle always lands on
	        	// SEQUENTIAL or SHUFFLE.
	        	if (mode == ShuffleMode.SEQUENTIAL) {
	        		setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
	        	} else {
	        		setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
	        	}
	        } else if (id == R.id.indicator_repeat_box) {
                // choose the repeat mode following the current one
	        	RepeatMode mode = mPlaylist != null ? mPlaylist.getRepeatMode() : RepeatMode.OFF;
            	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
            	// cycle starts from OFF and gives ONE_TRACK.
            	switch (mode) {
            		case OFF :
            			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            			break;
            		case ONE_TRACK :
            			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            			break;
            		case ALL_TRACKS :
            			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            			break;
            		default:
            			break;
            	}
	        }
		}
    }

    /**
     * Applies the mode to the service and the local playlist when each is present, stores its enum
     * name under REPEAT_MODE in the shared AudioActivity preferences, and shows a toast only for a
     * non-empty message, so the options menu, which passes null, stays silent.
     */
    private void setRepeatMode(RepeatMode mode, String feedbackMessage) {
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }

        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
        		"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
		        editor.putString("REPEAT_MODE", mode.name());
		        editor.commit();
	        }
        }
        if (feedbackMessage != null && feedbackMessage.length() > 0) {
        	showToast(feedbackMessage);
        }
    }

    /**
     * Same pattern as setRepeatMode, but the mode goes to the service's current playlist rather
     * than the service and is stored under PLAYLIST_MODE, which getCurrentShuffleMode reads first.
     */
    private void setShuffleMode(ShuffleMode mode, String feedbackMessage) {
        if (mPlaylist != null) {
            mPlaylist.setShuffleMode(mode);
        }

        Playlist playlist = mAudioService != null ? mAudioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
        		"andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
		        editor.putString("PLAYLIST_MODE", mode.name());
		        editor.commit();
	        }
        }
        if (feedbackMessage != null && feedbackMessage.length() > 0) {
        	showToast(feedbackMessage);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Prepare the controls for this layout
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
            		stub.setVisibility(View.GONE);
            	}
        }
        // Each button is looked up only if not cached yet and wired to onClick; a layout without
        // it leaves the field null.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        if (mStopButton == null) {
            mStopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (mStopButton != null) {
            mStopButton.setOnClickListener(this);
        }

        // Customize the ActionBar
		if (mAccentColor == -1) {
			// -1 marks the colour as not read yet, so it is fetched once per instance.
			mAccentColor = ActionBarHelper.getAccentColor(this);
		}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setHomeEnabled(actionBar, false);
        	ActionBarHelper.applyAccentColor(actionBar, mAccentColor);
        }

        // Attach context menu to list view
        ListView list = getListView();
        registerForContextMenu(list);
    	
        View backgroundView = findViewById(R.id.background_frosting);
    	if (backgroundView != null) {
    		backgroundView.setBackgroundColor(0x7F333333);
    	}
    	
		// Restore state, notably that of the info dialog
		boolean restoringTrackInfo;
        // A pending info fetch or a showing info dialog both count as restoring track info, which
        // later lowers the playlist reload age to 0.
        if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mDialogPlaylistItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = mDialogPlaylistItem != null ? true : mShowingTrackInfo;
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			mTrackTitle = savedInstanceState.getString("StatusText");
			if (mTrackTitle != null) {
				// Pushing the saved title into the view restores it before any service broadcast
				// arrives.
				setTrackTitle(mTrackTitle);
			}
			mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mActionRefreshable = savedInstanceState.getBoolean("NeedRefreshAction");
			mExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	restoringTrackInfo = false;
        }

		// When the playlist manager is not running, expandable playlists are loaded from the saved
		// file and fixed ones are built from the resource arrays; when it is running its result
		// will come through the playlist receiver, so only the flags and the progress indicator
		// are set here.
		if (!Radio30865_PlaylistManager.isRunning(this)) {
			mExpandable = Playlist.isExpandable(this, R.array.Radio30865_track_types,
					R.array.Radio30865_track_files);
			if (mExpandable) {
				mActionRefreshable = true;
				// Reload the saved playlist if it is older than one day, unless track info is being restored
				loadPlaylist(!mShowingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A fixed playlist holds every resource track with automatic expansion, the stored
				// shuffle mode and repeat off, tagged with this class's name.
				mPlaylist = new PlaylistBuilder(this).setMediaBaseUri("Radio30865/radio_playlist_263172_271569_30865")
						.addTracks(this, R.array.Radio30865_track_files, R.array.Radio30865_track_titles,
						R.array.Radio30865_track_descriptions, R.array.Radio30865_track_types).setExpandMode(
						ExpandMode.AUTOMATIC).setShuffleMode(getCurrentShuffleMode()).
						setRepeatMode(RepeatMode.OFF).setPlaylistClassName(getClass().getName()).create();
				refreshListAdapter(list);
			}
		} else {
			// On a fresh start the flags are computed from the resources; after recreation they
			// already came from the bundle.
			if (savedInstanceState == null) {
				mActionRefreshable = mExpandable = Playlist.isExpandable(this, R.array.Radio30865_track_types,
						R.array.Radio30865_track_files);
			}
			if (Radio30865_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);
    	EulaChecker.checkEula(this);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu item ids carry the list row position; onContextItemSelected adds mShift again to
        // reach the playlist index.
        int position = info.position + mShift;
        Playlist playlist = mPlaylist;
        
        // An invalid position or no playlist gives a menu with no items; track info is offered
        // only for a non-null item.
        if (playlist != null && playlist.isValidIndex(position)) {
        	AudioItem item = playlist.getItem(position);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
            	menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	// The ringtone, notification and alarm flags start false and share starts true, and
        	// none is changed in this class, so by default only track info and share appear.
        	if (mSetRingtoneEnabled) {
            	menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if (mSetNotificationEnabled) {
            	menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if (mSetAlarmEnabled) {
            	menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
        	if (mShareEnabled) {
        		menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        	}
        }
    }

    /**
     * Plays the playlist entry at the given index through the service. The play-through index is
     * set locally, then, if the adapter row is non-null and the service is bound, the service
     * takes this playlist with autoplay off and a play intent carries the index. Clearing the
     * title view makes the next updatePlaybackUi fetch the title again; an unbound service is
     * bound with the play intent, otherwise the UI refreshes at once.
     */
    private void playItem(int position) {
        if (mPlaylist != null) {
        	mPlaylist.setPlaythrough(position);
        }

        if ((AudioItem)getListAdapter().getItem(position) != null && mAudioService != null) {
        	mAudioService.setPlaylist(mPlaylist);
        	mAudioService.resetPlayerType();
        	mAudioService.setAutoPlay(false);
        	Intent playRequest = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
        	// tell the service to load the next file
			playRequest.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
			startService(playRequest);

			// Force the title to be refreshed
			mTrackTitleView = null;
			if (!mBoundService) {
				mBindingService = true;
				bindService(playRequest, mAudioServiceConnection, BIND_AUTO_CREATE);
			} else {
	    		updatePlaybackUi();
			}
        }
    }
    
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// A negative index can only come from a negative mShift and is not played; the superclass
		// still gets the click.
		int index = mShift + position;
		if (index >= 0) {
			playItem(index);
		}
		
		super.onListItemClick(list, view, position, id);
	}

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // -1 cannot be a row position, so such items go straight to the superclass.
        if (itemId != -1) {
			// Interpret the item id as an index into the playlist
			int position = mShift + itemId;
			
			switch(item.getGroupId()) {
			case GROUP_RINGTONE :
				if (mSetRingtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION:
				if (mSetNotificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM:
				if (mSetAlarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_SHARE:
				// Shares plain text about the selected track; a missing playlist or item shows a
				// toast and starts nothing.
				if (mShareEnabled) {
					Intent shareIntent = null;
					// Share something about the selected track
					if (mPlaylist != null) {
						AudioItem pendingItem = mPlaylist.getItem(position);
						if (pendingItem != null) {
							String nowPlaying = buildNowPlayingText(pendingItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mAccentColor));
							}
			
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	     				
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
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
				break;
			case GROUP_TRACK_INFO:
				// Launch a modal request to get metadata
				if (mPlaylist != null) {
					AudioItem pendingItem = mPlaylist.getItem(position);
					if (pendingItem != null) {
						pendingItem.getCachePolicy().isStreamingAllowed();
						// The item is kept so that preparing the progress dialog knows which track
						// to query; the fetch itself starts in onPrepareDialog.
						mDialogPlaylistItem = pendingItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case GROUP_DOWNLOAD_AND_PLAY:
				if (mPlaylist != null) {
					AudioItem playlistItem = mPlaylist.getItem(position);
					// Downloading applies only to streamed items whose cache policy forbids
					// streaming; a bound cache service is called directly and the break leaves the
					// switch, otherwise an intent starts the cache service with the uri and
					// autoplay on.
					if (playlistItem != null && playlistItem.isStreaming() &&
							!playlistItem.getCachePolicy().isStreamingAllowed()) {
				        if (mAudioCacheService != null) {
				        	mAudioCacheService.download(playlistItem.getTrackUri(), false, true);
				        	break;
				        }
						// Autoplay
						Intent request = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
								this, AudioCacheService.class);
						request.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playlistItem.getTrackUri());
						request.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
						startService(request);
					}
				}
				break;
			case GROUP_DOWNLOAD:
				if (mPlaylist != null) {
					AudioItem playlistItem = mPlaylist.getItem(position);
					// Same as download-and-play, but autoplay is off on both paths.
					if (playlistItem != null && playlistItem.isStreaming() && 
							!playlistItem.getCachePolicy().isStreamingAllowed()) {
				        if (mAudioCacheService != null) {
				        	mAudioCacheService.download(playlistItem.getTrackUri(), false, false);
				        	break;
				        }
						// Don't autoplay
						Intent request = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null,
								this, AudioCacheService.class);
						request.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playlistItem.getTrackUri());
						request.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
						startService(request);
					}
				}
				break;
			case GROUP_CANCEL_DOWNLOAD:
		        // Cancelling needs the bound cache service; there is no intent fallback.
		        if (mPlaylist != null && mAudioCacheService != null) {
		        	AudioItem playlistItem = mPlaylist.getItem(position);
		        	if (playlistItem != null) {
		        		mAudioCacheService.cancelDownload(playlistItem.getTrackUri());
		        	}
		        }
				break;
			case GROUP_PLAY:
				// Both play groups take the same path through playItem.
				playItem(position);
				break;
			case GROUP_PLAY_SINGLE:
				playItem(position);
				break;
			case GROUP_PAUSE:
	        	// Pause and stop act only on the row the service is playing from this playlist;
	        	// other rows are ignored.
	        	if (mAudioService != null && mPlaylist != null
	        			&& mPlaylist.referencesSame(mAudioService.getPlaylist()) && mPlaylist.isPlaythrough(position)) {
	        		mAudioService.resetPlayerType();
	        		mAudioService.setAutoPlay(false);
	        		startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
	        	}
				break;
			case GROUP_STOP:
	        	if (mAudioService != null && mPlaylist != null
	        			&& mPlaylist.referencesSame(mAudioService.getPlaylist()) && mPlaylist.isPlaythrough(position)) {
	        		mAudioService.resetPlayerType();
	        		mAudioService.setAutoPlay(false);
	        		startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
	        	}
				break;
			case GROUP_RESET_RESUME:
				// Resets a row's stored resume position to 0. For the service's current track the
				// service also drops its own resume position; for other rows only the cache
				// service's value is reset, and without that service nothing changes and the list
				// is not redrawn.
				if (mAudioService != null && mPlaylist != null) {
					boolean listChanged;
					// Don't resume from where the audio service left off
					if (mPlaylist.referencesSame(mAudioService.getPlaylist()) && mPlaylist.isPlaythrough(position)) {
						mAudioService.resetPlayerType();
						mAudioService.setAutoPlay(false);
						mAudioService.clearResumePosition();
						if (mAudioCacheService != null) {
							mAudioCacheService.putInt(mPlaylist.getItemUri(position), 0);
						}
						listChanged = true;
					} else if (mAudioCacheService != null) {
						mAudioCacheService.putInt(mPlaylist.getItemUri(position), 0);
						listChanged = true;
					} else {
						listChanged = false;
					}
					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case GROUP_DELETE:
				// Deletion calls the bound cache service when there is one, otherwise starts that
				// service with a delete intent for the track uri.
				if (mPlaylist != null) {
					AudioItem playlistItem = mPlaylist.getItem(position);
					if (playlistItem != null) {
				        if (mAudioCacheService != null) {
				        	mAudioCacheService.deleteItem(playlistItem.getTrackUri());
				        	break;
				        }
						Intent deleteIntent = new Intent("andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", null,
								this, AudioCacheService.class);
						deleteIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", playlistItem.getTrackUri());
						startService(deleteIntent);
					}
				}
				break;
			// Unknown groups return the superclass result directly rather than through handled.
			default:
				// not handled, pass to super
				return super.onContextItemSelected(item);
			}
		} else {
			// not handled, pass to super
			handled = super.onContextItemSelected(item);
		}

        return handled;
    }
	
    /**
     * Stores the title even when the view cannot be found, so onSaveInstanceState and the audio
     * receiver's comparisons still see it.
     */
    private void setTrackTitle(String title) {
    	mTrackTitle = title;
    	if (mTrackTitleView == null) {
    		mTrackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (mTrackTitleView != null) {
    		mTrackTitleView.setText(title);
    	}
    }

    /*
     * Initiate expansion of the playlist. The result is broadcast by the playlist manager
     * and handled by the receivers of this activity.
     */
    final void expandPlaylist() {
    	final Intent expandIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.EXPAND",
    			null, this, Radio30865_PlaylistManager.class);
    
    	// The playlist is built without tracks added; the resource array ids below tell the
    	// manager where to read the files, titles, descriptions and types.
    	final Playlist playlist = 
			new PlaylistBuilder(this).setMediaBaseUri("Radio30865/radio_playlist_263172_271569_30865")
	    			.setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(getCurrentShuffleMode()).
	    			setRepeatMode(RepeatMode.OFF).setPlaylistClassName(getClass().getName()).create();
    
		// If the builder yields null, a toast reports it and the adapter is refreshed with the
		// current playlist instead.
		if (playlist != null) {
			expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID",
	    			R.array.Radio30865_track_files);
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID",
	    			R.array.Radio30865_track_titles);
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    			R.array.Radio30865_track_descriptions);
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    			R.array.Radio30865_track_types);
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME",
	    			"Radio30865_playlist.json");
	    	expandIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
    		// Shows the progress at once or defers it until the options menu exists.
    		showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
		}
    }

    /*
     * Load the saved playlist; the playlist manager reports it as not loaded when it is older
     * than the given age.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
    	// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
    	// receiver turns into a list refresh or an expansion.
    	final Intent loadIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.LOAD",
    			null, this, Radio30865_PlaylistManager.class);
    	
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30865_playlist.json");
		loadIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
    }

	@Override
    protected void onDestroy() {
    	// A pending info task is cancelled and dropped together with its item, and the monitor
    	// timer is stopped so it does not outlive the activity.
    	ActivityTracker.activityDestroyed(this);

        super.onDestroy();
        if (mGetTrackInfoTask != null) {
			mGetTrackInfoTask.cancel(true);
			mGetTrackInfoTask = null;
		}
		mDialogPlaylistItem = null;
		mAudioService = null;
		mMonitorTimer.stop();
	    if (mBackgroundView != null) {
	    	mBackgroundView.setImageDrawable(null);
	        mBackgroundView.setBackgroundDrawable(null);
	    	mBackgroundView = null;
	    }
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Attach custom main options
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // With a share provider the share intent is built now from the current track; otherwise
        // the share item from this menu is removed.
        if (mUseShareProvider) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider share = (ShareActionProvider) item.getActionProvider();
                share.setShareHistoryFileName("share_history.xml");
                share.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

		// Attach common options
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for refreshable playlists, and a deferred progress request
        // is honoured here because this is the first point the item exists.
        if (mActionRefreshable) {
        	mRefreshMenuItem = menu.findItem(R.id.refresh);
        	if (mStartProgressWhenActionReady) {
        		showRefreshProgress();
        	}
        } else {
        	mRefreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shuffle items leave handled false, so they also reach ActionBarHelper and super. Repeat items count
	 * as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();

		// Decide which button was clicked
        if (id == R.id.stop) {
	        // stop playback
	        if (mAudioService != null) {
	            startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
	        }
	        handled = true;
        } else if (id == R.id.refresh) {
            // save the scroll state and expand the playlist
            savePlaybackState();
            // The scroll position just saved is what refreshListAdapter restores once the expanded
            // playlist arrives.
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (mPlaylist != null) {
				AudioService service = mAudioService;
				// The service must be bound, its playlist must match this one and a track must be
				// loaded; the row is the playlist's current index minus mShift. In every other
				// case a toast says there is no current track.
				if ((service != null) && mPlaylist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
					// Show the row of the track that the service plays.
					getListView().setSelection(mPlaylist.getCurrentIndex() - mShift);
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
		}
        
		// Evaluated left to right: an item handled here stops, otherwise ActionBarHelper and then super
		// get it.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
        ActivityTracker.backPressed(this);
		super.onBackPressed();
	}

    /**
     * Saves the scroll and playlist state on every pause and clears mConfigurationChange, which
     * onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
        ActivityTracker.pauseSession();
        ActivityTracker.activityPaused(this);

        super.onPause();
        
        savePlaybackState();
        mConfigurationChange = false;
    }

    /*
     * Save the scroll position of the list and the state of the playlist in the preferences.
     */
    private void savePlaybackState() {
		// Stores the first visible row and its top offset so setSelectionFromTop can put that row
		// back at the same place; for example row 5 scrolled 40 px up stores 5 and -40, and an
		// empty list stores offset 0.
		int scrollPosition = getListView().getFirstVisiblePosition();
		final View topView = getListView().getChildAt(0);
		int topViewOffset;
		if (topView == null) {
			topViewOffset = 0;
		} else {
			topViewOffset = topView.getTop();
		}
		
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        final SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", scrollPosition);
		        editor.putInt("listTop", topViewOffset);
		        // Playlist state is written only when a playlist exists, with the play-through
		        // index as is, including -1.
		        if (mPlaylist != null) {
		        	editor.putString("playerState", mPlaylist.getNowPlaying().name());
		        	editor.putInt("currentTrack", mPlaylist.getPlaythrough());
		        }
		        editor.commit();
	        }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// Only the list state is read here; onResume applies it.
    	mListState = savedInstanceState.getParcelable("listState");
    }
    
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists refresh on restart: an EXPANDED status triggers a new
		// expansion, SAVED a reload of a copy older than one day, and any other status leaves the
		// list as it is.
		if (mExpandable) {
	        ActivityTracker.restartSession();

			PlaylistStatus status = Radio30865_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Reload the playlist if it is more than one day old
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
            mListState = null;
		}

    	ActivityTracker.activityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change; onPause clears the flag again.
		mConfigurationChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The list state is taken fresh and also kept in mListState, which onResume applies if the
		// activity resumes without being recreated.
		mListState = getListView().onSaveInstanceState();
		
		savedInstanceState.putParcelable("listState", mListState);
		
		// Written only while a fetch is pending; without it onCreate reads null.
		if (mDialogPlaylistItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", mDialogPlaylistItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The scroll offset is refreshed only while the dialog shows; otherwise the key is not
		// written and onCreate falls back to 0.
		if (mShowingTrackInfo && mTrackInfoView != null) {
			final View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", mTrackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
		savedInstanceState.putBoolean("NeedRefreshAction", mActionRefreshable);
		savedInstanceState.putBoolean("PlaylistIsExpandable", mExpandable);
		savedInstanceState.putString("StatusText", mTrackTitle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
        ActivityTracker.activityStarted(this);

        // Correct the colors as needed
        ActionBarHelper.applyAccentColor(getSupportActionBar(), mAccentColor);
        
        // The player mode is reread on each start, so a preference change applies once the screen
        // returns.
        mPlayerMode = PodcastPreferences.getPlayerMode(this);

    	// The audio service is bound with player type 3, not started; mBindingService prevents a
    	// second bind while one is pending.
    	if (!mBoundService && !mBindingService) {
    		mBindingService = true;
    		// Start and bind the audio service
			final Intent serviceStartIntent = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null,
					this, AudioService.class);
			serviceStartIntent.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
    		bindService(serviceStartIntent, mAudioServiceConnection, BIND_AUTO_CREATE);
    	}
    	// The cache service is bound on each start until it reports bound, and onStop unbinds it.
    	if (!mCacheServiceBound) {
    		// Bind the audio cache service; its connection sets mCacheServiceBound
    		bindService(new Intent(this, AudioCacheService.class), mAudioCacheServiceConnection, BIND_AUTO_CREATE);
    	}

        // Each receiver is registered only when its field is null, so a second start without a
        // stop does not register it twice.
        if (mAudioServiceReceiver == null) {
        	// Subscribe to playback state changes
       		final IntentFilter stateFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
        	stateFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	stateFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.POSITION_CHANGED");
        	stateFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.TRACK_CHANGED");
        	stateFilter.addAction("andromeda.galaxy.top.hindi.de.broadcast.ERROR");
        	stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	mAudioServiceReceiver = new Radio30865$AudioServiceReceiver(this);
        	if (mAudioServiceReceiver != null) {
            	AppReceivers.register(this, mAudioServiceReceiver, stateFilter);
            }
        }

        if (mSetRingtoneReceiver == null) {
        	// Subscribe to ringtone changes
        	final IntentFilter stateFilter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
        	stateFilter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
        	stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	mSetRingtoneReceiver = new Radio30865$SetRingtoneReceiver(this);
        	if (mSetRingtoneReceiver != null) {
            	AppReceivers.register(this, mSetRingtoneReceiver, stateFilter);
            }
        }

        if (mPlaylistServiceReceiver == null) {
        	// Subscribe to playlist loads
    	   final IntentFilter loadFilter = new IntentFilter(
    			   "andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	loadFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	loadFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_SAVED");
    	   	loadFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    	   	loadFilter.addAction("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.broadcast.ERROR");
    	   	loadFilter.addCategory(Intent.CATEGORY_DEFAULT);

	       	mPlaylistServiceReceiver = new Radio30865$PlaylistManagerReceiver(this);
	       	if (mPlaylistServiceReceiver != null) {
	           	AppReceivers.register(this, mPlaylistServiceReceiver, loadFilter);
	           }
        }
        
        // Correct the play button state
        updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
        // Save the playlist
        if (mExpandable && !Radio30865_PlaylistManager.isSaving(this)) {
            // Expandable playlists are saved on stop unless the manager is already saving.
            savePlaylist();
        }

        // A pending load task is cancelled so it does not run past the stop.
        if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}

		// Unbind the audio service, though it may still be playing
		if (mBoundService) {
			unbindService(mAudioServiceConnection);
			mBoundService = false;
			mBindingService = false;
		}
		if (mCacheServiceBound) {
			unbindService(mAudioCacheServiceConnection);
			mCacheServiceBound = false;
		}
		
        // Unregister track change receiver
        if (mAudioServiceReceiver != null) {
        	unregisterReceiver(mAudioServiceReceiver);
        	mAudioServiceReceiver = null;
        }

        // Unregister ringtone set receiver
        if (mSetRingtoneReceiver != null) {
        	unregisterReceiver(mSetRingtoneReceiver);
        	mSetRingtoneReceiver = null;
        }

        // Unregister playlist loaded receiver
        if (mPlaylistServiceReceiver != null) {
        	unregisterReceiver(mPlaylistServiceReceiver);
        	mPlaylistServiceReceiver = null;
        }

        // Remove references to UI
        mTrackTitleView = null;
        mSeekBar = null;

        // Clearing the progress also drops any deferred request, so a menu rebuilt later does not
        // show stale progress.
        hideRefreshProgress();
        
        ActivityTracker.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Refreshes title, time and buttons from the service, but only while it plays this playlist.
	 * For a cued track the title is set only when the title view was cleared, as playItem and
	 * onStop do; the position is formatted, or shown as 0:00 when the service reports -1, and
	 * while playing the progress updater is posted one second later. An uncued service shows 0:00,
	 * and the buttons are refreshed in both cases.
	 */
	final void updatePlaybackUi() {
   		if (mAudioService != null && isPlayingThisPlaylist()) {
   			if (mAudioService.isCued()) {
	    		if (mTrackTitleView == null) {
	    			setTrackTitle(mAudioService.getNowPlayingText());
	    		}
        		final int millisecs = mAudioService.getCurrentPosition();
				if (millisecs != -1) {
    	    			setTimeText(TimeFormatter.format(millisecs));
				} else {
    	    			setTimeText("0:00");
        		}
				if (mAudioService.isPlaying() && mTimeCurrentView != null) {
					mTimeCurrentView.postDelayed(mUpdateProgress, 1000L);
				}
   			} else {
    			setTimeText("0:00");
   			}
	   		// Always refresh the buttons
   			updatePlayPauseButtons(mAudioService.isPlaying());
   		}
	}
	
	/**
	 * Asks the manager to write mPlaylist to the same file name that loadPlaylist and
	 * expandPlaylist use; a null playlist is sent as is.
	 */
	final void savePlaylist() {
		final Intent saveIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30865.PlaylistManager.action.SAVE",
				null, this, Radio30865_PlaylistManager.class);
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", "Radio30865_playlist.json");
		saveIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", mPlaylist);
		startService(saveIntent);
	}

    /**
     * Caches the time view on first use; without the view the text is dropped.
     */
    private void setTimeText(String timeText) {
    	if (mTimeCurrentView == null) {
    		mTimeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (mTimeCurrentView != null) {
    		mTimeCurrentView.setText(timeText);
    	}
	}

	/**
	 * Pause shows only when the argument is true and the service plays this playlist, and play
	 * shows otherwise; for example updatePlaybackUi passes the service's isPlaying, so a paused
	 * service gets the play button.
	 */
	private void updatePlayPauseButtons(boolean checkServiceStatus) {
        final boolean playing = checkServiceStatus && isPlayingThisPlaylist();

	    // Update buttons
	    if (mPlayButton == null) {
	        mPlayButton = (ImageButton)findViewById(R.id.play);
	    }
	    if (mPlayButton != null) {
            if (playing)
    	            mPlayButton.setVisibility(View.GONE);
                else
    	            mPlayButton.setVisibility(View.VISIBLE);
	    }
        if (mPauseButton == null) {
	        mPauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
	        if (playing) {
	        	mPauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	mPauseButton.setVisibility(View.GONE);
	        }
        }
    }

	/**
	 * Without the refresh item the request is remembered, and onCreateOptionsMenu shows the
	 * progress once it finds the item.
	 */
	private void showRefreshProgress() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mStartProgressWhenActionReady = false;
		} else {
			mStartProgressWhenActionReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(null);
		}
        mStartProgressWhenActionReady = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Create a share intent
	 * @return the share intent
	 */
	private Intent createShareIntent() {
	    // Prefers the service's cued track: its now-playing text unless empty or the no-track
	    // string, followed by the track uri when the current item has track info. Without a cued
	    // service the playlist's play-through item is described by buildNowPlayingText, and if
	    // neither yields text the app title is shared. For example text S and uri U give
	    // listening_to(S) followed by a space and U.
	    String nowPlaying = "";
	    if (mAudioService != null && mAudioService.isCued()) {
	        final String nowPlayingText = mAudioService.getNowPlayingText();
	        if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
	            nowPlaying = getString(R.string.listening_to, nowPlayingText);
	        }

	        final AudioItem currentItem = mAudioService.getCurrentItem();
	        if (currentItem != null && currentItem.hasTrackInfo()) {
	            if (nowPlaying.length() > 0) {
	                nowPlaying += " ";
	            }
	            nowPlaying += currentItem.getTrackUri();
	        }
	    } else if (mPlaylist != null && mPlaylist.getPlaythrough() != -1) {
	        nowPlaying = buildNowPlayingText(mPlaylist.getCurrentItem());
	    }

	    if (nowPlaying.length() == 0) {
	        // Fallback
	        nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mAccentColor));
	    }
	    
	    final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
	    
	    return shareIntent;
	}

	/**
	 * Formats the title with album, artist and year in brackets, comma-separated and skipping
	 * empty parts, then appends the track uri when the item has track info; without a title the
	 * uri alone is used. The result always goes through the listening-to string. For example title
	 * T, artist A and year Y without album give T (A, Y).
	 */
	private String buildNowPlayingText(final AudioItem item) {
	    String nowPlayingText = "";
	    if (item != null) {
	        String title = item.getTitle();
	        if (title != null && title.length() > 0) {
	            String album = item.getAlbum();
	            String artist = item.getArtist();
	            String year = item.getYear();
	            boolean hasAlbum = album != null && album.length() > 0;
	            boolean hasArtist = artist != null && artist.length() > 0;
	            boolean hasYear = year != null && year.length() > 0;
	            nowPlayingText = title;
	
	            if (hasAlbum || hasArtist || hasYear) {
	                nowPlayingText += " (";
	                if (hasAlbum) {
	                    nowPlayingText += album;
	                    if (hasArtist) {
	                        nowPlayingText += ", " + artist;
	                    }
	                    if (hasYear) {
	                        nowPlayingText += ", " + year;
	                    }
	                } else if (hasArtist) {
	                    nowPlayingText += artist;
	                    if (hasYear) {
	                        nowPlayingText += ", " + year;
	                    }
	                } else if (hasYear) {
	                    nowPlayingText += year;
	                }
	                nowPlayingText += ")";
	            }
	            
	            if (item.hasTrackInfo()) {
	            	if (nowPlayingText.length() > 0) {
	            		nowPlayingText += " ";
	            	}
	            	nowPlayingText += item.getTrackUri();
	            }
	        } else {
	            title = item.getTrackUri();
	            if (title != null && title.length() > 0) {
	                nowPlayingText = item.getTrackUri();
	            }
	        }
	    }

	    return getString(R.string.listening_to, nowPlayingText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Requires both playlist and service and a referencesSame match; the audio receiver uses this
     * as its gate for every broadcast.
     */
    final boolean isPlayingThisPlaylist() {
    	return mAudioService != null && mPlaylist != null && mPlaylist.referencesSame(mAudioService.getPlaylist());
    }

    /**
     * The stored PLAYLIST_MODE wins; without it the mode comes from the local playlist, then the
     * service, then SEQUENTIAL. A stored name that is no ShuffleMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    final ShuffleMode getCurrentShuffleMode() {
    	SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", Context.MODE_PRIVATE);
    	String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
    	ShuffleMode mode = savedMode != null ? ShuffleMode.valueOf(savedMode) : null;
    	if (mode == null) {
    		if (mPlaylist != null) {
    			mode = mPlaylist.getShuffleMode();
    		} else if (mAudioService != null) {
    			mode = mAudioService.getShuffleMode();
    		} else {
    			mode = ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }

    /**
     * Reuses one Toast, so quick mode changes replace the message instead of queueing new toasts.
     */
    private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(toastText);
				mToast.show();
			}
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its items, then scrolls to the row and
	 * offset stored by savePlaybackState, defaulting to row 0 at offset 0.
	 */
	private void refreshListAdapter(ListView list) {
		if (list != null) {
	        // display the playlist
			if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio30865));
            } else {
                // update the data in the adapter
                PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
                if (adapter != null) {
                	adapter.setItems(mPlaylist);
                }
            }
            
            // Scroll back to the previous position
             SharedPreferences prefs = getPreferences(MODE_PRIVATE);
             if (prefs != null) {
	            final int listIndex = prefs.getInt("listIndex", 0);
	            final int topOffset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, topOffset);
	        }
		}
	}

	static String formatTime(int millisecs) {
		return TimeFormatter.format(millisecs);
	}

	static void refreshList(Radio30865 activity, ListView list) {
		activity.refreshListAdapter(list);
	}

	/**
	 * Fixed answers the receivers query: no video, time shown, now-playing text shown, no audio
	 * cache.
	 */
	static boolean showsVideo() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * cached path the service gives for it.
	 */
	static boolean isCached(Radio30865 activity, String uri) {
		return activity.mAudioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.mAudioCacheService.getCachedPath(uri)).exists();
	}

	/*
	 * Hand the given playlist to the audio service, carrying over the play-through track
	 * and the playback state of the playlist the service is using.
	 */
	static void syncServicePlaylist(Radio30865 activity, Playlist playlist) {
		if (activity.mAudioService != null && playlist != null) {
			Playlist servicePlaylist = activity.mAudioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isLoggingEnabled();
				// When the service's playlist is not probably the same as mPlaylist, it must at
				// least reference the same list as the new one; otherwise the method returns and
				// the service keeps its playlist.
				if (!servicePlaylist.probablySameAs((Object) activity.mPlaylist)) {
					if (!servicePlaylist.referencesSame(playlist)) {
						return;
					}
					// The play-through index is carried over only while it still points at the
					// service's current item; otherwise that item is searched in the new playlist
					// first as an item and then by uri, and a result of -1 leaves the play-through
					// unchanged.
					int index = servicePlaylist.getPlaythrough();
					if (index == -1 || !AudioItem.sameItem(servicePlaylist.getItem(index),
							activity.mAudioService.getCurrentItem())) {
						AudioItem currentItem = activity.mAudioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getTrackUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setPlaythrough(index);
					}
				}
				// The service's playback state is copied whenever it had a playlist, so the new
				// list reports the same state.
				playlist.setPlaybackState(activity.mAudioService.getPlaybackState());
			}
			// A service without a playlist simply takes the new one.
			activity.mAudioService.setPlaylist(playlist);
			activity.mAudioService.resetPlayerType();
		}
	}

	static void setPlayPauseButtons(Radio30865 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean showsTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * Resetters that each clear one field and return the value they set, null or 0.
	 */
	static AudioItem clearDialogItem(Radio30865 activity) {
		activity.mDialogPlaylistItem = null;
		return null;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static int resetTrackInfoScroll(Radio30865 activity) {
		activity.mTrackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static Cancelable clearTrackInfoTask(Radio30865 activity) {
		activity.mGetTrackInfoTask = null;
		return null;
	}

	static void showTrackTitle(Radio30865 activity, String title) {
		activity.setTrackTitle(title);
	}

	static void showTimeText(Radio30865 activity, String timeText) {
		activity.setTimeText(timeText);
	}

	/**
	 * Acts only once the time view has been found; it then stops the timer and makes the time view
	 * visible.
	 */
	static void stopMonitor(Radio30865 activity) {
		if (activity.mMonitorTimer != null && activity.mTimeCurrentView != null) {
			activity.mMonitorTimer.stop();
			activity.mTimeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar by id when onStop has cleared it, then zeroes it and the time text.
	 */
	static void resetProgress(Radio30865 activity) {
		if (activity.mSeekBar == null) {
			activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.mSeekBar != null) {
			activity.mSeekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	/**
	 * Unlike stopMonitor, starting does not depend on the time view.
	 */
	static void startMonitor(Radio30865 activity) {
		if (activity.mMonitorTimer != null) {
			activity.mMonitorTimer.start();
		}
	}

	static AudioCacheMap clearCacheStore(Radio30865 activity) {
		activity.mCacheStore = null;
		return null;
	}

	/**
	 * Set the selected item in the playlist as ringtone, notification or alarm sound
	 */
	private void setAsRingtone(final int position, final int toneType) {
		// Checks run in order: external storage mounted, a playlist, a valid item, a non-streaming
		// item, then for ringtones a device with telephony. Each failure shows its own toast and
		// only full success starts the service; a missing TelephonyManager counts as having
		// telephony.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (mPlaylist != null) {
				AudioItem item = null;
				if (mPlaylist.isValidIndex(position)) {
					item = mPlaylist.getItem(position);
				}
				if (item != null) {
	            	if (item.getCachePolicy().isStreamingAllowed()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(toneType)), Toast.LENGTH_LONG).show();
	            	} else {
	            		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						boolean noTelephony = telephonyManager != null
								&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						if (noTelephony && toneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Launch the service to get the ringtone set
							Intent ringtoneRequest = new Intent(this, SetRingtoneService.class);
							// The service receives the item, the playlist's media base uri and the
							// tone type.
							ringtoneRequest.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneRequest.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER",
									mPlaylist.getMediaBaseUri());
							ringtoneRequest.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", toneType);
							startService(ringtoneRequest);
						}
	            	}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(toneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types have names; any other value throws, so callers must
	 * pass one of them, as onContextItemSelected does.
	 */
	private String ringtoneTypeName(int toneType) {
		String result = "";
		switch (toneType) {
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
			throw new IllegalArgumentException("Invalid type: " + toneType);
		}
		return result;
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ABOUT_APP:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in mTrackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its children.
			mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(mTrackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio30865InfoOkListener(this))
				.setOnCancelListener(new InfoCancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogGetTrackInfoCancelListener(this));
			break;
		default :
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

    	if (id == DIALOG_TRACK_INFO) {
    		// Fields are filled only while mShowingTrackInfo is set. An empty title shows the
    		// no-title string; each optional field hides its heading, line and text when null or
    		// empty and shows all three otherwise.
    		if (mShowingTrackInfo && mTrackInfoView != null) {
    			final TextView trackInfo = (TextView) mTrackInfoView.findViewById(R.id.title_text);
    			if (trackInfo != null) {
    	    		if (mTrackInfoTitle == null || mTrackInfoTitle.length() <= 0) {
    	    			trackInfo.setText(getString(R.string.track_has_no_title));
    	    		} else {
    	    			trackInfo.setText(mTrackInfoTitle);
    	    		}
    	    	}
    			final View artistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
    			final View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
    			final TextView artistText = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
    	    	if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
    	    		if (artistHeading != null) {
    	    			artistHeading.setVisibility(View.VISIBLE);
    	    		}
    	    		if (artistLine != null) {
    	    			artistLine.setVisibility(View.VISIBLE);
    	    		}
    	    		if (artistText != null) {
    	    			artistText.setText(mTrackInfoArtist);
    	    			artistText.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (artistHeading != null) {
    	    			artistHeading.setVisibility(View.GONE);
    	    		}
    	    		if (artistLine != null) {
    	    			artistLine.setVisibility(View.GONE);
    	    		}
    	    		if (artistText != null) {
    	    			artistText.setVisibility(View.GONE);
    	    		}
    	    	}
    			final View albumHeading = mTrackInfoView.findViewById(R.id.album_heading);
    			final View albumLine = mTrackInfoView.findViewById(R.id.album_line);
    			final TextView albumText = (TextView) mTrackInfoView.findViewById(R.id.album_text);
    	    	if (mTrackInfoAlbum == null || mTrackInfoAlbum.length() <= 0) {
    	    		if (albumHeading != null) {
    	    			albumHeading.setVisibility(View.GONE);
    	    		}
    	    		if (albumLine != null) {
    	    			albumLine.setVisibility(View.GONE);
    	    		}
    	    		if (albumText != null) {
    	    			albumText.setVisibility(View.GONE);
    	    		}
    	    	} else {
    	    		if (albumHeading != null) {
    	    			albumHeading.setVisibility(View.VISIBLE);
    	    		}
    	    		if (albumLine != null) {
    	    			albumLine.setVisibility(View.VISIBLE);
    	    		}
    	    		if (albumText != null) {
    	    			albumText.setText(mTrackInfoAlbum);
    	    			albumText.setVisibility(View.VISIBLE);
    	    		}
    	    	}
    			final View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
    			final View yearLine = mTrackInfoView.findViewById(R.id.year_line);
    			final TextView yearText = (TextView) mTrackInfoView.findViewById(R.id.year_text);
    	    	if (mTrackInfoYear == null || mTrackInfoYear.length() <= 0) {
    	    		if (yearHeading != null) {
    	    			yearHeading.setVisibility(View.GONE);
    	    		}
    	    		if (yearLine != null) {
    	    			yearLine.setVisibility(View.GONE);
    	    		}
    	    		if (yearText != null) {
    	    			yearText.setVisibility(View.GONE);
    	    		}
    	    	} else {
    	    		if (yearHeading != null) {
    	    			yearHeading.setVisibility(View.VISIBLE);
    	    		}
    	    		if (yearLine != null) {
    	    			yearLine.setVisibility(View.VISIBLE);
    	    		}
    	    		if (yearText != null) {
    	    			yearText.setText(mTrackInfoYear);
    	    			yearText.setVisibility(View.VISIBLE);
    	    		}
    	    	}
    			final View shoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
    			final View shoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
    			final TextView shoutcastText = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
    	    	if (mTrackInfoShoutcast == null || mTrackInfoShoutcast.length() <= 0) {
    	    		if (shoutcastHeading != null) {
    	    			shoutcastHeading.setVisibility(View.GONE);
    	    		}
    	    		if (shoutcastLine != null) {
    	    			shoutcastLine.setVisibility(View.GONE);
    	    		}
    	    		if (shoutcastText != null) {
    	    			shoutcastText.setVisibility(View.GONE);
    	    		}
    	    	} else {
    	    		if (shoutcastHeading != null) {
    	    			shoutcastHeading.setVisibility(View.VISIBLE);
    	    		}
    	    		if (shoutcastLine != null) {
    	    			shoutcastLine.setVisibility(View.VISIBLE);
    	    		}
    	    		if (shoutcastText != null) {
    	    			shoutcastText.setText(mTrackInfoShoutcast);
    	    			shoutcastText.setVisibility(View.VISIBLE);
    	    		}
    	    	}
    			final View descriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
    			final View descriptionLine = mTrackInfoView.findViewById(R.id.description_line);
    			final TextView descriptionText = (TextView) mTrackInfoView.findViewById(R.id.description_text);
    	    	if (mTrackInfoDescription == null || mTrackInfoDescription.length() <= 0) {
    	    		if (descriptionHeading != null) {
    	    			descriptionHeading.setVisibility(View.GONE);
    	    		}
    	    		if (descriptionLine != null) {
    	    			descriptionLine.setVisibility(View.GONE);
    	    		}
    	    		if (descriptionText != null) {
    	    			descriptionText.setVisibility(View.GONE);
    	    		}
    	    	} else {
    	    		if (descriptionHeading != null) {
    	    			descriptionHeading.setVisibility(View.VISIBLE);
    	    		}
    	    		if (descriptionLine != null) {
    	    			descriptionLine.setVisibility(View.VISIBLE);
    	    		}
    	    		if (descriptionText != null) {
    	    			descriptionText.setText(mTrackInfoDescription);
    	    			descriptionText.setVisibility(View.VISIBLE);
    	    			final ScrollView trackInfoScroll = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
    	    			if (trackInfoScroll != null) {
						    // Posting delays the scroll until the view handles its queue, after
						    // the new text has been set.
						    trackInfoScroll.post(new ScrollToEndRunnable(this, trackInfoScroll));
    	    			}
    	    		}
    	    	}
    		}
    	} else if (id == DIALOG_GETTING_TRACK_INFO) {
    		// Preparing the progress dialog starts the fetch for mDialogPlaylistItem and stores
    		// the task in mGetTrackInfoTask, so onDestroy can cancel it.
    		final AudioItem item = mDialogPlaylistItem;
			// Items that allow streaming use UrlLoadTask on the uri. Bundled assets are read
			// through an AssetFileDescriptor, and all others go through FileLoadTask.
			if (item != null) {
				// item exists
				if (item.getCachePolicy().isStreamingAllowed()) {
					mDialogPlaylistItem = item;
					Radio30865TrackInfoCallback callback = new Radio30865TrackInfoCallback(this, item);
					UrlLoadTask infoTask = new UrlLoadTask(callback);
                	mGetTrackInfoTask = infoTask;
                    infoTask.execute(new String[]{item.getTrackUri()});
				} else {
					mDialogPlaylistItem = item;
					GetTrackDataCallback callback = new GetTrackDataCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
			            mGetTrackInfoTask = metadataTask;
						try {
							String location = item.getTrackUri();
							String folder = mPlaylist != null ? mPlaylist.getMediaBaseUri()
									: "Radio30865/radio_playlist_263172_271569_30865";
							// The asset path joins the media base folder and the track location,
							// or uses the location alone when the folder is null or empty; for
							// example folder F and track t give F/t.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + location : location;
			            	metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							// An asset that cannot be opened clears the pending task and item and
							// posts a failure runnable, which runs after this preparation has
							// returned.
							e.printStackTrace();
							mGetTrackInfoTask = null;
							mDialogPlaylistItem = null;
							if (mHandler != null) {
								mHandler.post(new ShowFailureRunnable(this, item));
							}
						}
            		} else {
						FileLoadTask itemQuery = new FileLoadTask(callback);
						mGetTrackInfoTask = itemQuery;
		                itemQuery.execute(new String[]{item.getTrackUri()});
            		}
				}
			} else {
				// item does not exist
				if (mHandler != null) {
					// With no pending item an error runnable is posted instead.
					mHandler.post(new ShowErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Returns the bound cache service, null until its connection assigns it.
	 */
	public AudioCacheService getAudioCacheService() {
		return mAudioCacheService;
	}
}
