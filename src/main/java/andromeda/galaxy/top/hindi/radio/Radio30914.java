/*
 * Drives one radio playlist screen: a list of stations with play, pause and stop controls, a
 * context menu per row and an options menu. onStart binds AudioService and AudioCacheService and
 * registers three receivers that write back into this activity's package-visible fields; onStop
 * undoes all of it. Playback commands reach the service as intents through startService, while the
 * playlist object itself is handed to the service by setPlaylist followed by refresh. Loading,
 * expanding and saving the playlist run in Radio30914_PlaylistManager and return by broadcast, so
 * the list is often bound later, inside PlaylistManagerReceiver.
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

public class Radio30914 extends SherlockListActivity implements View.OnClickListener, CacheOwner {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    protected static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2; 
    private static final int DIALOG_SEARCHING_TRACK_INFO = 3; 
    
	/**
	 * Context menu group ids. Each menu item is added with one of these as its group and the list
	 * row position as its item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_SET_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_SHOW_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_GOTO_BEGINNING = 18;
	private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
	
	private static final int CONTEXT_MENU_BACKGROUND_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_BACKGROUND_STREAM = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    
    /**
     * The single storage name sent to the playlist manager for load, expand and save, so all three
     * work on the same file.
     */
    private static final String PLAYLIST_FILENAME = "Radio30914_playlist.json";
    
    /**
     * 24 × 60 × 60 × 1000 ms. It is the max age sent when loading a stored playlist in the
     * ordinary case.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;
    
    /**
     * Sent as the PLAYER_TYPE extra with the start and play intents.
     */
    private static final int PLAYER_TYPE_RADIO = 3;
    
    /**
     * Preference keys: saveListState writes the player state and current index, and setRepeatMode
     * writes the repeat mode.
     */
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * A single toast that showToast reuses, so a new message updates the same toast instead of
     * creating another.
     */
    private Toast toast = null;
    
    /**
     * -1 means not yet read. onCreate fills it from ActionBarHelper, and onStart applies it to the
     * action bar again.
     */
    int themeIndex = -1;    
    private PlayerMode playbackSource = PlayerMode.STREAM;
    AudioService audioService;
    /**
     * onStop unbinds only when serviceBound is set and then clears it. bindRequested keeps onStart
     * and playTrack from issuing a second bindService while one is pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ServiceConnection audioServiceConnection = new LegacyServiceConnection(this);
    private AudioServiceReceiver audioServiceReceiver;
    
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private ServiceConnection audioCacheConnection = new LegacyCacheServiceConnection(this);

    /**
     * Gates for the ringtone, notification, alarm and share context items. They are checked when
     * the menu is built and again when an item is chosen.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    
    private SetRingtoneReceiver setRingtoneReceiver;
    
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces it whole, and it is handed
     * by reference to AudioService when playback starts.
     */
    Playlist playlist;
    
    CacheStore pendingLoader;
    
    /**
     * Cancelled and cleared in onStop when set.
     */
    private PendingTask pendingTask;
        
    /**
     * Builds the share text for an item by wrapping a title in the listening_to string. With a
     * title, any non-empty artist, album and year follow in parentheses, comma-separated and in
     * that order, and a link item then appends its location. For example, title Song, artist A, no
     * album and year 1999 give "Song (A, 1999)". Without a title, the location is used. A null
     * item formats an empty title.
     */
    private String buildTrackTitle(final AudioItem item) {
        String trackTitle = "";
        if (item != null) {
            trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean haveArtist = (artist != null && artist.length() > 0);
                final boolean haveAlbum = (album != null && album.length() > 0);
                final boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    trackTitle += " (";
                    if (haveArtist) {
                        trackTitle += artist;
                        if (haveAlbum) {
                            trackTitle += ", " + album;
                        }
                        if (haveYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackTitle += album;
                        if (haveYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (haveYear) {
                        trackTitle += year;
                    }
                    trackTitle += ")";
                }
                if (item.isLink()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getLocation();
                }
            } else {
                final String file = item.getLocation();
                if (file != null && file.length() > 0) {
                    trackTitle = item.getLocation();
                } else {
                    trackTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, trackTitle);
    }
    
    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: "+type);
        }
        return name;
    }
    
	/**
	 * Hands one playlist item to SetRingtoneService, whose result broadcasts SetRingtoneReceiver
	 * receives. Each failed check shows a toast and stops. External storage must be mounted, a
	 * playlist must exist, the position must hold an item, and the item must not be a live stream.
	 * Setting a ringtone, but not a notification or alarm sound, also needs a phone type other
	 * than NONE.
	 */
	private void setRingtone(int position, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
    			if (playlist.isValidIndex(position)) {
    			    item = playlist.getItem(position);
    			}
    			if (item != null) {
    			    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    			    } else {
        			    boolean isPhone = true;
        			    // A missing TelephonyManager counts as a phone, so only an explicit
        			    // PHONE_TYPE_NONE blocks ringtones.
        			    final TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        		        if (telManager != null) {
        		            final int phoneType = telManager.getPhoneType();
        		            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
        		                isPhone = false;
        		            }
        		        }
        		        if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
        		            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        		        } else {
                			final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                			ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
                			ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                			ringtoneIntent.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
                			startService(ringtoneIntent);
        		        }
    			    }
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the stored file, passing maxAge as MAX_AGE_MILLISECS.
	 * PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts that come back.
	 */
	private void loadPlaylist(final long maxAge) {
        final Intent playlistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.LOAD", 
                null, this, Radio30914_PlaylistManager.class);
        playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(playlistIntent);
	}

	/**
	 * Shows the current playlist. The first call creates a PlaylistAdapter; later calls put the
	 * playlist into the existing adapter. It then scrolls to the row and pixel offset saved by
	 * saveListState, which are 0 and 0 when nothing was saved. A null listView does nothing.
	 */
	void bindList(ListView listView) {
	    if (listView != null) {
	        if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio30914));
	        } else {
				final PlaylistAdapter oldAdapter = (PlaylistAdapter)getListAdapter();
	        	if (oldAdapter != null) {
	        		oldAdapter.setPlaylist(playlist);
	        	}
	        }
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				final ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}
	    }
	}

	/**
	 * Applies a shuffle mode to this playlist and to the service's playlist, which may be separate
	 * objects. It stores the mode under PLAYLIST_MODE, the key getPlaylistMode reads first, and
	 * shows message only if it is non-empty.
	 */
	private void setPlaylistMode(final ShuffleMode mode, final String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
		}
		final Playlist audioPlaylist = (audioService != null) 
				? audioService.getPlaylist() 
						: null;
		if (audioPlaylist != null) {
			audioPlaylist.setShuffleMode(mode);
		}
		
		final SharedPreferences prefs = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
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
	 * Sets the repeat mode on the service and on this playlist and stores it under
	 * PREF_REPEAT_MODE in the shared preferences file. A non-empty message is shown as a toast.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		final SharedPreferences prefs = getSharedPreferences(
				"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putString(PREF_REPEAT_MODE, mode.name());
					editor.commit();
				}
			}
        if (message != null && message.length() > 0) {
            showToast(message);
        }
	}

    private void showToast(final String message) {
		if (message != null && message.length() > 0) {
		    if (toast == null) {
		        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    }
		    if (toast != null) {
		        toast.setText(message);
		        toast.show();
		    }
		}
    }
    
    private ImageView backgroundImageView;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	/**
	 * Shows exactly one of play and pause. Pause shows only when show is true and this playlist is
	 * the one the service holds; play shows in every other case. Each button is looked up on first
	 * use and skipped if the layout lacks it.
	 */
	void updatePlayPause(boolean show) {
	    boolean isPlaying = show && isCurrentPlaylist();
	    if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
	    }	    
	    if (playButton != null) {
	        if (isPlaying) {
	            playButton.setVisibility(View.GONE);
	        } else {
	            playButton.setVisibility(View.VISIBLE);
	        }
	    }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}
	
	// True when the location has already been downloaded to the cache
	private boolean isCached(final String location) {
	    // A null or empty location, or no bound cache service, counts as not cached.
	    return audioCacheService != null && location != null && location.length() > 0
	            && new File(audioCacheService.getCachedPath(location)).exists();
	}
	
	/**
	 * True only when the service is bound, this activity has a playlist, and isSamePlaylist
	 * matches it with the service's playlist. The receivers and most display updates depend on
	 * this.
	 */
	final boolean isCurrentPlaylist() {
	    boolean isCurrent = false;
	    if (audioService != null && playlist != null) {
	        final Playlist audioPlaylist = audioService.getPlaylist();
	        isCurrent = playlist.isSamePlaylist(audioPlaylist);
	    }
	    return isCurrent;
	}

	/**
	 * Starts the track at position. It marks the track current, hands this playlist to the
	 * service, turns off auto advance and sends the play action with TRACK_INDEX. The item is read
	 * from the list adapter, so an adapter must be set. A null item sends nothing, but the current
	 * index has already moved.
	 */
	private void playTrack(int position) {
	    if (playlist != null) {
	        playlist.setCurrentIndex(position);
	    }
	    final AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
	    if (audioItem != null) {
	        if (audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.refresh();
	            audioService.setAutoAdvance(false);
	            final Intent start = new Intent(audioService.getPlayAction(), 
	                    null, this, audioService.getClass());
	            start.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", position);
	            startService(start);
	            // Clearing trackTitleView makes updateNowPlaying set the title from the service
	            // again, since it writes the title only while that view is null.
	            trackTitleView = null;
	            // When not yet bound, the same intent is used to bind. When bound, the display is
	            // refreshed at once.
	            if (!serviceBound) {
	                bindRequested = true;
	                bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
	            } else {
	                updateNowPlaying();
	            }
	        }
	    }
	}
	
	/**
	 * Dispatches the control buttons by view id. Play, pause and stop always go to the service.
	 * Previous and next go to the service only when this playlist is current; otherwise they move
	 * the local current index and redraw the list.
	 */
	@Override
	public void onClick(final View view) {
	    if (view != null) {
	        final int id = view.getId();
	        if (id == R.id.play) {
    		    if (audioService != null) {
    		        audioService.setPlaylist(playlist);
    		        audioService.refresh();
                    final Intent start = new Intent(audioService.getPlayAction(), 
                            null, this, audioService.getClass());
                    // With no playlist, the play request names track 0.
                    final int index = playlist != null 
                            ? playlist.getCurrentIndex()
                            : 0;
                    start.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", index);
                    start.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", PLAYER_TYPE_RADIO);
    		        startService(start);
    		    }
	        } else if (id == R.id.pause) {
	            if (audioService != null) {
                    final Intent start = new Intent(audioService.getPauseAction(), 
                            null, this, audioService.getClass());
                    startService(start);
	            }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent start = new Intent(audioService.getStopAction(), 
                            null, this, audioService.getClass());
                    startService(start);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylist()) {
                    final Intent start = new Intent(audioService.getPreviousAction(), 
                            null, this, audioService.getClass());
                    startService(start);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio30914.this, R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    final Intent start = new Intent(audioService.getNextAction(), 
                            null, this, audioService.getClass());
                    startService(start);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio30914.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
    			// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode.
    			if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
    			} else {
    				setPlaylistMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");
    			}
    		} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the cycle
				// starts from OFF, so the first tap picks ONE_TRACK.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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

	/**
	 * Track info values that onPrepareDialog reads. onSaveInstanceState and onCreate carry them
	 * across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist; 
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	int trackInfoScrollY; 
	
	/**
	 * The running track info lookup; onDestroy cancels it.
	 */
	Cancelable trackInfoTask;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation, and the receivers
	 * compare it with the no_track string.
	 */
	String statusText;
	
	private View trackInfoView;
		
	private static final String FILENAME_SHARE_HISTORY = "share_history.xml";
	private boolean showShareAction = false;
	
	/**
	 * Asks the playlist manager to expand a new playlist that carries only path, modes and owner,
	 * using the track resource arrays, and to save it afterwards; the refresh spinner shows
	 * meanwhile. If the builder returns null, a toast appears and the existing playlist is bound
	 * again.
	 */
	final void expandPlaylist() {
		final Intent playlistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.EXPAND", 
				null, this, Radio30914_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath("Radio30914/radio_playlist_263172_271569_30914")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", newPlaylist);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", R.array.Radio30914_track_files);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30914_track_titles);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30914_track_descriptions);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30914_track_types);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio30914.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// At least restore the previous playlist
			bindList(getListView());			
		}
	}
	
	/**
	 * Returns the shuffle mode from the first available source: the stored PLAYLIST_MODE, then
	 * this playlist's mode, then the service's, then SEQUENTIAL. A stored name that isn't a
	 * ShuffleMode constant makes valueOf throw.
	 */
	final ShuffleMode getPlaylistMode() {
	    final SharedPreferences prefs = getSharedPreferences(
	    		"andromeda.galaxy.top.hindi.de.AudioActivity", MODE_PRIVATE);
	    final String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
	    ShuffleMode mode = modeName != null ? ShuffleMode.valueOf(modeName) : null;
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
	 * Stores the first visible row and its top pixel offset for bindList, along with this
	 * playlist's state and current index. The offset stays 0 when the list has no children.
	 */
	private void saveListState() {
        final int pos = getListView().getFirstVisiblePosition();
        final View top = getListView().getChildAt(0);
        int offset = 0;
        if (top != null) {
        	offset = top.getTop();
        }
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", pos);
                edit.putInt("listTop", offset);
                if (playlist != null) {
                	edit.putString(PREF_PLAYER_STATE, 
                			playlist.getState().name());
                	edit.putInt(PREF_CURRENT_TRACK,
                			playlist.getCurrentIndex());
                	
                }
                edit.commit();
            }
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Set up the controls
        final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	// Set layout
        	controlsStub.setLayoutResource(R.layout.radio_controls);
        	// With NO_ID, the inflated controls keep their own layout id, so findViewById can
        	// still find the buttons inside them.
        	controlsStub.setInflatedId(View.NO_ID);
        	// Inflate the controls
            if (controlsStub.inflate() == null) {
            	// If couldn't inflate, make invisible/gone
            	controlsStub.setVisibility(View.GONE);
            } 
        }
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
        
        // Get the current theme
        if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getAccentColor(this);	
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeEnabled(bar, false);
			ActionBarHelper.applyAccentColor(bar, themeIndex);
		}

        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        boolean delayTrackInfoLoading = false;
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
		
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// Track info is pending when an item was being looked up or the dialog was open. In
        	// that case the playlist load below asks for a max age of 0.
        	delayTrackInfoLoading = (trackInfoItem != null) || showingTrackInfo;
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
            // Restores whether a spinner was requested before the options menu existed and whether
            // the refresh action is offered.
            progressVisible = 
            		savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh =
            		savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
        // When the manager is already busy, no new request is sent. On a fresh start the
        // expandable flag is recomputed, and a running expansion shows the spinner.
        if (Radio30914_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
            	needRefresh = playlistExpandable = Playlist.isExpandable(this, 
            			R.array.Radio30914_track_types,
            			R.array.Radio30914_track_files);
            }
            if (Radio30914_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        } else {
	        playlistExpandable = Playlist.isExpandable(this, 
	        		R.array.Radio30914_track_types,
	        		R.array.Radio30914_track_files);
	        if (playlistExpandable) {
	        	needRefresh = true;
	        	// A pending track info lookup uses a max age of 0; otherwise one day, 86400000 ms.
	        	final long maxAge = showingTrackInfo ||
	        			delayTrackInfoLoading 
	        			? 0
	        			: MILLISECS_PER_DAY;
	        	loadPlaylist(maxAge);
	        } else {
	        	// A playlist that can't be expanded is built at once from resources, with repeat
	        	// OFF and the stored shuffle mode, and bound without waiting for the manager.
	        	playlist = new PlaylistBuilder(this)
	        		.setPath("Radio30914/radio_playlist_263172_271569_30914")
	        		.fromResources(this, 
	        				R.array.Radio30914_track_files, 
	        				R.array.Radio30914_track_titles,
	        				R.array.Radio30914_track_descriptions,
	        				R.array.Radio30914_track_types)
	        		.setExpandMode(ExpandMode.AUTOMATIC)
	        		.setShuffleMode(getPlaylistMode())
	        		.setRepeatMode(RepeatMode.OFF)
	        		.setOwner(getClass().getName())
	        		.build();
	        	bindList(listView);
	        }
        }
    
		// The hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.activityCreated(this);
        EulaChecker.checkEula(this);
    }
    
    private boolean playlistExpandable;
    
	/**
	 * Sends this playlist to the manager to be written under PLAYLIST_FILENAME. The PLAYLIST_SAVED
	 * reply is received but changes nothing.
	 */
	final void savePlaylist() {
		final Intent playlistIntent = new Intent("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.action.SAVE", 
				null, this, Radio30914_PlaylistManager.class);
		playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		playlistIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
		startService(playlistIntent);
	}
	
	boolean timeHidden = false;
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
    	ActivityTracker.backPressed(this);
        super.onBackPressed();
    }

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
	    boolean handled = false;
		// The item id carries the row position and the group id carries the action. Every known
		// group reports handled, even when its gate flag or a null check stops the action. Unknown
		// groups and an id of -1 fall back to super.
		final int position = item.getItemId();
		if (position != -1) {
			final int groupId = item.getGroupId();
			// Row positions become playlist indices by adding listOffset.
			final int adjustedPosition = listOffset + position;
			switch (groupId) {
				case CONTEXT_MENU_SET_RINGTONE:
				    if (canSetRingtone) {
				        setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				    }
					handled = true;
					break;
	
				case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
				    if (canSetNotificationSound) {
				        setRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
				    }
					handled = true;
					break;
	
				case CONTEXT_MENU_SET_ALARM_SOUND:
				    if (canSetAlarmSound) {
				        setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				    }
					handled = true;
					break;
					
				case CONTEXT_MENU_SHARE:
				    if (canShare) {
			            Intent shareIntent = null;
            			if (playlist != null) {
                			final AudioItem audioItem = playlist.getItem(adjustedPosition);
            				if (audioItem != null) {
            					String trackTitle = buildTrackTitle(audioItem);
                				if (trackTitle.length() == 0) {
                					trackTitle = getString(R.string.listening_to, 
                							ActionBarHelper.getAppTitle(Radio30914.this, themeIndex));
                				}
                		        // The share is sent only when the item was found; otherwise a
                		        // toast explains why.
                		        shareIntent = new Intent(Intent.ACTION_SEND);
                		        shareIntent.setType("text/plain");
                		        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
                		        		trackTitle);
            				} else {
            					Toast.makeText(Radio30914.this, R.string.error_could_not_get_selected_item, 
            							Toast.LENGTH_LONG).show();
            				}
            			} else {
            				Toast.makeText(Radio30914.this, R.string.error_no_playlist, 
            						Toast.LENGTH_LONG).show();
            			}
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
				    }
                    handled = true;
					break;

				case CONTEXT_MENU_SHOW_TRACK_INFO:
        			if (playlist != null) {
                		final AudioItem audioItem = playlist.getItem(adjustedPosition);
        				if (audioItem != null) {
					        // The item is stored for onPrepareDialog, which starts the lookup when
					        // the searching dialog appears.
					        trackInfoItem = audioItem;
					        showDialog(DIALOG_SEARCHING_TRACK_INFO);
        				}
                    }
					handled = true;
					break;

				case CONTEXT_MENU_BACKGROUND_DOWNLOAD: 
	        		if (playlist != null) {
	            		final AudioItem audioItem = playlist.getItem(adjustedPosition);
	    				// Background download applies only to cacheable items that aren't live
	    				// streams. Without a bound cache service, the request goes by intent with
	    				// AUTOPLAY set to true.
	    				if (audioItem != null && audioItem.isCacheable()
	    				        && !audioItem.getTrackType().isLiveStream()) {
	    				    if (audioCacheService != null) {
	    	                    audioCacheService.download(audioItem.getLocation(), false, true);
	    					} else { 
	    	    				final Intent start = new Intent(
	    	    	                		"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
	    	    	                start.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", 
	    	    	                		audioItem.getLocation());
	    	                    start.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", true);
	    	    	            startService(start);
	    					}
	    				}
	    			}
					handled = true;
					break;
					
				case CONTEXT_MENU_BACKGROUND_STREAM: 
        			if (playlist != null) {
                		final AudioItem audioItem = playlist.getItem(adjustedPosition);
        				// Background stream follows download, except that it sends AUTOPLAY false
        				// and passes false as download's third argument.
        				if (audioItem != null && audioItem.isCacheable()
        				        && !audioItem.getTrackType().isLiveStream()) {
        				    if (audioCacheService != null) {
	    	                    audioCacheService.download(audioItem.getLocation(), false, false);
        				    } else { 
        	    				final Intent start = new Intent(
        	    	                		"andromeda.galaxy.top.hindi.de.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
        	    	                start.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", 
        	    	                		audioItem.getLocation());
        	                    start.putExtra("andromeda.galaxy.top.hindi.de.extra.AUTOPLAY", false);
        	    	            startService(start);
        				    }
        				}
        			}
					handled = true;
					break;

				case CONTEXT_MENU_CANCEL_DOWNLOAD: 
        			if (playlist != null) {
        				if (audioCacheService != null) {
	                		final AudioItem audioItem = playlist.getItem(adjustedPosition);
	        				if (audioItem != null) {
	                			audioCacheService.cancelDownload(audioItem.getLocation());
	        				}
        				}
        			}
					handled = true;
					break;
					
		        case CONTEXT_MENU_PLAY:
		            playTrack(adjustedPosition);
		            handled = true;
		            break;
		            
		        case CONTEXT_MENU_RESUME:
		            // Resume restarts the track through playTrack, just as Play does.
		            playTrack(adjustedPosition);
		            handled = true;
		            break;
		            
		        case CONTEXT_MENU_PAUSE:
		            if (audioService != null &&
		                    playlist != null) {
		            	// Pause acts only on the row at this playlist's current index, and only
		            	// while the service holds this playlist; other rows do nothing.
		            	boolean currentTrackSelected = 
		            			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
		            					playlist.isCurrentIndex(adjustedPosition));
		            	if (currentTrackSelected) {
		            		audioService.refresh();
		            		// Don't redirect to prev or next track
		            		audioService.setAutoAdvance(false);
		            		final Intent start = new Intent(audioService.getPauseAction(), 
		            				null, this, audioService.getClass());
		            		startService(start);
		            	}
		            }
		            handled = true;
		            break;
		            
		        case CONTEXT_MENU_STOP:
		            if (audioService != null &&
		                    playlist != null) {
		            	boolean currentTrackSelected = 
		            			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
		            					playlist.isCurrentIndex(adjustedPosition));
		            	if (currentTrackSelected) {
		            		audioService.refresh();
		            		// Don't redirect to prev or next track
		            		audioService.setAutoAdvance(false);
		            		final Intent start = new Intent(audioService.getStopAction(), 
		            				null, this, audioService.getClass());
		            		startService(start);
		            	}
		            }
		            handled = true;
		            break;
		            
		        case CONTEXT_MENU_GOTO_BEGINNING:
		        	if (audioService != null &&
		                    playlist != null) {
		        		boolean listChanged;
		            	boolean currentTrackSelected = 
		            			(playlist.isSamePlaylist(audioService.getPlaylist()) &&
		            					playlist.isCurrentIndex(adjustedPosition));
		            	// Go to beginning rewinds the service for the current row. Wherever the
		            	// cache service is bound, it also resets the item's stored value under its
		            	// item key to 0. The list redraws only if one of these happened.
		            	if (currentTrackSelected) {
		            		audioService.refresh();
		            		// Don't redirect to prev or next track
		            		audioService.setAutoAdvance(false);
		            		audioService.rewind();
		            		if (audioCacheService != null) {
		            			audioCacheService.putInt(playlist.getItemKey(adjustedPosition), 0);
		            		}
		            		listChanged = true;
		            	} else if (audioCacheService != null) {
	            			audioCacheService.putInt(playlist.getItemKey(adjustedPosition), 0);
	            			listChanged = true;
		            	} else {
		            		listChanged = false;
		            	}
		            	if (listChanged) {
		            		final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		            		if (adapter != null) {
		            			adapter.notifyDataSetChanged();
		            		}
		            	}
		            }
		        	handled = true;
		        	break;
		            
		        case CONTEXT_MENU_DELETE_FROM_CACHE: 
		        	if (playlist != null) {
		            	final AudioItem audioItem = playlist.getItem(adjustedPosition);
		            	if (audioItem != null) {
			                // The cached copy is deleted directly when the cache service is bound,
			                // or else through a DELETE intent.
			                if (audioCacheService != null) {
			    	        	audioCacheService.deleteItem(audioItem.getLocation());    
			                } else {
				    			final Intent start = new Intent(
			    	                		"andromeda.galaxy.top.hindi.de.AudioCache.action.DELETE", 
			    	                		null, this, AudioCacheService.class);
				                start.putExtra("andromeda.galaxy.top.hindi.de.extra.FROM_URI", 
				                		audioItem.getLocation());
				                startService(start);
			                }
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

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the list, the only view registered for a context
        // menu in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position+listOffset;
        // Items are added only for a valid playlist index. Each stores the unadjusted row position
        // as its id, and onContextItemSelected adds listOffset again.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_MENU_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                
            } else {
                // The item couldn't be found by its index, so show a generic title
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone) {
	            menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0,
	                    R.string.audio_context_menu_ringtone);
            }
            if (canSetNotificationSound) {
	            menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info.position, 0,
	                    R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarmSound) {
	            menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0,
	                    R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, 
                        R.string.audio_context_menu_share);
            }
        }
    }
	
	/**
	 * Writes the time text, looking the view up on first use; nothing happens if the layout lacks
	 * it.
	 */
	void setTimeText(final String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
    /**
     * Refreshes title, time and buttons from the service, only while this playlist is current. The
     * title is set only if trackTitleView is null, a position of -1 shows 0:00, and while playing
     * progressUpdater is posted one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isCurrentPlaylist()) {
        		if (audioService.hasTrack()) {
                	if (trackTitleView == null) {
                		setTrackTitle(audioService.getNowPlayingText());
                	}
                	final int msec = audioService.getPosition();
            		if (msec != -1) {
						setTimeText(TimeFormatter.format(msec));
					} else {
						setTimeText("0:00");
					}
                	if (audioService.isPlaying()) {
                		if (timeCurrentView != null) {
                			timeCurrentView.postDelayed(progressUpdater, 1000);
                		}
                	}
        		} else {
                	setTimeText("0:00");
        		}
                updatePlayPause(audioService.isPlaying());
            }
        }
    }
    
    boolean showingTrackInfo;
	
	/**
	 * The time's blink controller: started when playback pauses, and stopped on the other states
	 * and in onDestroy.
	 */
	RepeatingTask visibilityController = new RepeatingTask(new LegacyToggleBlinkRunnable(this));
    
    /**
     * Posted by updateNowPlaying one second after each refresh while the service plays.
     */
    Runnable progressUpdater = new LegacyProgressUpdateRunnable(this);
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	// Dialogs are created once per id and filled in onPrepareDialog. The track info dialog
    	// keeps its inflated view in trackInfoView for that step.
    	Dialog dialog;
		switch (id) {
    	
	    	case DIALOG_TRACK_INFO:
				final LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				   .setTitle(R.string.track_info_dialog_title)
				   .setView(trackInfoView)
				    .setPositiveButton(android.R.string.ok, new LegacyOnClickDismissListener(this)) 
				    .setOnCancelListener(new LegacyOnCancelDismissListener(this))
				    .create();
				break;
			case DIALOG_SEARCHING_TRACK_INFO:
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new ProgressDialogCancelListener(this));
				break;
			case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
    	
    	}
    	
    	return dialog;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// In the track info dialog, each section is shown with its heading and line only when its
    	// text is non-empty, and hidden otherwise. The title falls back to track_has_no_title.
    	if (id == DIALOG_TRACK_INFO) { 
   			if (showingTrackInfo && trackInfoView != null) {
    	    	TextView textView = 
    	    			(TextView)trackInfoView.findViewById(R.id.title_text);
    	    	if (textView != null) {
    	    		if (trackInfoTitle != null 
    	    				&& trackInfoTitle.length() > 0) {
    	        		textView.setText(trackInfoTitle);
    	    		} else {
    	        		textView.setText(getString(R.string.track_has_no_title));
    	    		}
    	    	}
    	    	
    	    	final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
    	    	final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
    	    	final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    	    	if (trackInfoArtist != null 
    	    			&& trackInfoArtist.length() > 0) {
    	    		if (artistHeadingView != null) {
    	    			artistHeadingView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (artistLineView != null) {
    	    			artistLineView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (artistTextView != null) {
    	    			artistTextView.setText(trackInfoArtist);
    	    			artistTextView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (artistHeadingView != null) {
    	    			artistHeadingView.setVisibility(View.GONE);
    	    		}
    	    		if (artistLineView != null) {
    	    			artistLineView.setVisibility(View.GONE);
    	    		}
    	    		if (artistTextView != null) {
    	    			artistTextView.setVisibility(View.GONE);
    	    		}
    	    	}
    	
    	    	final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
    	    	final View albumLineView = trackInfoView.findViewById(R.id.album_line);
    	    	final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
    	    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    	    		if (albumHeadingView != null) {
    	    			albumHeadingView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (albumLineView != null) {
    	    			albumLineView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (albumTextView != null) {
    	    			albumTextView.setText(trackInfoAlbum);
    	    			albumTextView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (albumHeadingView != null) {
    	    			albumHeadingView.setVisibility(View.GONE);
    	    		}
    	    		if (albumLineView != null) {
    	    			albumLineView.setVisibility(View.GONE);
    	    		}
    	    		if (albumTextView != null) {
    	    			albumTextView.setVisibility(View.GONE);
    	    		}
    	    	}
    	
    	    	final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
    	    	final View yearLineView = trackInfoView.findViewById(R.id.year_line);
    	    	final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
    	    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
    	    		if (yearHeadingView != null) {
    	    			yearHeadingView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (yearLineView != null) {
    	    			yearLineView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (yearTextView != null) {
    	    			yearTextView.setText(trackInfoYear);
    	    			yearTextView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (yearHeadingView != null) {
    	    			yearHeadingView.setVisibility(View.GONE);
    	    		}
    	    		if (yearLineView != null) {
    	    			yearLineView.setVisibility(View.GONE);
    	    		}
    	    		if (yearTextView != null) {
    	    			yearTextView.setVisibility(View.GONE);
    	    		}
    	    	}
    	
    	    	final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
    	    	final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
    	    	final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    	    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    	    		if (shoutcastHeadingView != null) {
    	    			shoutcastHeadingView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (shoutcastLineView != null) {
    	    			shoutcastLineView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (shoutcastTextView != null) {
    	    			shoutcastTextView.setText(trackInfoShoutcast);
    	    			shoutcastTextView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (shoutcastHeadingView != null) {
    	    			shoutcastHeadingView.setVisibility(View.GONE);
    	    		}
    	    		if (shoutcastLineView != null) {
    	    			shoutcastLineView.setVisibility(View.GONE);
    	    		}
    	    		if (shoutcastTextView != null) {
    	    			shoutcastTextView.setVisibility(View.GONE);
    	    		}
    	    	}
    	
    	    	final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
    	    	final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
    	    	final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
    	    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    	    		if (descriptionHeadingView != null) {
    	    			descriptionHeadingView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (descriptionLineView != null) {
    	    			descriptionLineView.setVisibility(View.VISIBLE);
    	    		}
    	    		if (descriptionTextView != null) {
    	    			descriptionTextView.setText(trackInfoDescription);
    	    			descriptionTextView.setVisibility(View.VISIBLE);
    	
	    	    		final ScrollView scrollView = 
	    	    				(ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    	    		if (scrollView != null) {
	    	    			// Posted so that it runs after the current layout pass has placed the
	    	    			// new description text.
	    	    			scrollView.post(new ScrollToBottomRunnable(this, scrollView));
	    	    		}
    	    		}
    	    	} else {
    	    		if (descriptionHeadingView != null) {
    	    			descriptionHeadingView.setVisibility(View.GONE);
    	    		}
    	    		if (descriptionLineView != null) {
    	    			descriptionLineView.setVisibility(View.GONE);
    	    		}
    	    		if (descriptionTextView != null) {
    	    			descriptionTextView.setVisibility(View.GONE);
    	    		}
    	    	}
			}
    	
		} else if (id == DIALOG_SEARCHING_TRACK_INFO) {
			if (trackInfoItem != null) {
			    final AudioItem audioItem = trackInfoItem;
			    // Live streams are queried by URL. Other items read metadata through an asset file
			    // descriptor, or from a file location when they aren't assets.
			    if (audioItem.getTrackType().isLiveStream()) {
			        trackInfoItem = audioItem;
    	            final StreamStatsCallback callback = new StreamStatsCallback(this, audioItem);
    	            final UrlLoadTask urlTask = new UrlLoadTask(callback);
    		        trackInfoTask = urlTask;
    		        urlTask.execute(new String[] { audioItem.getLocation() });
			    } else {
				    trackInfoItem = audioItem;
				    final LegacyStreamInfoCallback callback = new LegacyStreamInfoCallback(this, audioItem);
				    if (audioItem.isAsset()) {
				        final MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
	    		        trackInfoTask = metadataTask;
				        try {
				            // Asset paths get the playlist folder as a prefix when it is
				            // non-empty; for example, folder radio and location a.mp3 give
				            // radio/a.mp3.
				            String fileName = audioItem.getLocation();
				            final String folderName = playlist != null ? playlist.getFolder() : null;
				            if (folderName != null && !"".equals(folderName)) {
				            	fileName = folderName+"/"+fileName;
				            }
				            final AssetFileDescriptor afd = getAssets().openFd(fileName);
				            metadataTask.execute(new AssetFileDescriptor[] { afd });
				        } catch (IOException e) {
				            e.printStackTrace();
				            trackInfoTask = null;
				            trackInfoItem = null;
						    if (handler != null) {
						        handler.post(new LegacyPlayTrackRunnable(this, audioItem));
						    }
				        }
				    } else {
				        final FileLoadTask fileTask = new FileLoadTask(callback);
    		            trackInfoTask = fileTask;
    		            fileTask.execute(new String[] { audioItem.getLocation() });
				    }
			    }
			} else if (handler != null) {
			    handler.post(new LegacyTrackInfoErrorRunnable(this));
			}
		}
    }

    
    private boolean needRefresh;
    
    private MenuItem refreshMenuItem;
    
    private boolean progressVisible;
    
    /**
     * Puts a spinner in place of the refresh item once the menu exists. Before that,
     * progressVisible records the request so onCreateOptionsMenu can show the spinner later.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressVisible = false;
    	} else {
    		progressVisible = true;
    	}
    }

	/**
	 * Clears the spinner and any request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
    }
	
	/**
	 * Builds share text from the first source that applies. The service's now-playing text is used
	 * unless it equals no_track, followed by the location of a link item. Otherwise the playlist's
	 * current item goes through buildTrackTitle. If the result is empty, the app title wrapped in
	 * listening_to is used.
	 */
	private Intent buildShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, 
						nowPlaying);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isLink()) {
			    if (trackTitle.length() > 0) {
			        trackTitle += " ";
			    }
				trackTitle += audioItem.getLocation();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem item = playlist.getCurrentItem();
			trackTitle = buildTrackTitle(item);
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(Radio30914.this, themeIndex));
		}
		final Intent shareIntent = 
			new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
		        	trackTitle);
	        return shareIntent;
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Share stays only when showShareAction is set. Refresh stays only while needRefresh is
        // set, and a spinner requested earlier is shown now.
        if (showShareAction) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
        		final ShareActionProvider shareProvider = 
        			(ShareActionProvider)item.getActionProvider();
    			shareProvider.setShareHistoryFileName(FILENAME_SHARE_HISTORY);
	    		shareProvider.setShareIntent(buildShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressVisible) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	// Cancels the track info lookup, stops the blinking and drops the background image
    	// drawables.
    	ActivityTracker.activityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        visibilityController.stop();
        if (backgroundImageView != null) {
        	backgroundImageView.setImageDrawable(null);
        	backgroundImageView.setBackgroundDrawable(null);
        	backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // Tapping a row plays it; a negative adjusted position is ignored.
        final int adjustedPosition = listOffset+position;
        if (adjustedPosition >= 0) {
            playTrack(adjustedPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    final Intent start = new Intent(audioService.getStopAction(), 
                            null, this, audioService.getClass());
                    startService(start);
                }
                handled = true;
                break;
            case R.id.refresh:
    			// The scroll position is saved first so that bindList can restore it after the
    			// expansion.
    			saveListState();
    			expandPlaylist();
                handled = true;
                break;
            case R.id.share:
            	final Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so they still reach ActionBarHelper and
                // super.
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
                if (playlist != null) {
                    final AudioService service = audioService;
                    // Works only when the service's playlist matches and a track is loaded;
                    // otherwise a toast says there is no current track.
                    if (service != null && playlist.matches(service.getPlaylist()) && service.isTrackLoaded()) {
                        // Show the row of the track that the service plays.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    void setTrackTitle(final String title) {
    	// statusText mirrors whatever title was last set, even when the view isn't found.
    	statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    private TextView trackTitleView;
    
    TextView timeCurrentView;
    
    
    SeekBar seekBar;
    
	/**
	 * Added to list positions to get playlist indices, and subtracted when selecting a playlist
	 * index in the list.
	 */
	private int listOffset;
    
    @Override
    protected void onPause() {
    	ActivityTracker.pauseSession();
    	ActivityTracker.activityPaused(this);
        super.onPause();
        // The scroll position and current track are saved every time the screen leaves the
        // foreground.
        saveListState();
        configChanging = false;
    }
    
    private boolean configChanging;
    
    private Parcelable listState;
    
    @SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause resets the flag.
        configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes an expandable playlist on return. EXPANDED status expands again, SAVED reloads
        // with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
	        ActivityTracker.restartSession();
        	final PlaylistStatus status = 
        		Radio30914_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		final long maxAge = MILLISECS_PER_DAY;
        		loadPlaylist(maxAge);
        	}
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle state) {
    	super.onRestoreInstanceState(state);
        // Applied to the list in onResume and then cleared, so it is used once.
        listState = state.getParcelable("listState");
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
    
    AudioItem trackInfoItem;
    
    @Override
    public void onSaveInstanceState(final Bundle state) {
        super.onSaveInstanceState(state);
        // Saved alongside the track info values and flags that onCreate reads back on recreation.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState); 
        
        if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
    	state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is captured only while it is showing; otherwise the key isn't
    	// written.
    	if (showingTrackInfo && trackInfoView != null) {
    		final View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
    			trackInfoScrollY = view.getScrollY();
    			state.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	state.putString("TrackInfoTitle", trackInfoTitle);
    	state.putString("TrackInfoAlbum", trackInfoAlbum);
    	state.putString("TrackInfoArtist", trackInfoArtist);
    	state.putString("TrackInfoYear", trackInfoYear);
    	state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	state.putString("TrackInfoDescription", trackInfoDescription);
    	
    	state.putBoolean("StartProgressWhenActionReady", progressVisible);
    	state.putBoolean("NeedRefreshAction", needRefresh);
   		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	state.putString("StatusText", statusText);
    }

	/**
	 * Created with the activity and used to post the track info lookup's fallback runnables.
	 */
	private final Handler handler = new Handler();
	
    @Override
    protected void onStart() {
        super.onStart();
    	ActivityTracker.activityStarted(this);
    	ActionBarHelper.applyAccentColor(getSupportActionBar(), themeIndex);
    	playbackSource = PodcastPreferences.getPlaybackSource(this);
        // bindRequested prevents a second bind while the first one is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent start = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", 
                    null, this, AudioService.class);
    	    start.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", PLAYER_TYPE_RADIO);
            bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioCacheBound) {
            // Bind the audio cache service; its connection sets audioCacheBound
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start. onStop unregisters it and sets
        // it to null, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.broadcast.STATE_CHANGED");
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
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET");
            filter.addAction("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
            	AppReceivers.register(this, setRingtoneReceiver, filter);
        	}
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
            		"andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("andromeda.galaxy.top.hindi.de.Radio30914.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
            	AppReceivers.register(this, playlistManagerReceiver, filter);
        	}
        }
    	// Brings the display up to date; it does nothing until the service is bound.
    	updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding, then
        // undoes onStart. It cancels pendingTask, unbinds both services, unregisters the receivers
        // and drops cached view references so they are looked up again.
        if (playlistExpandable && !Radio30914_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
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
     * Gives CacheOwner callers the bound cache service, which is null until its connection sets
     * it.
     */
    public AudioCacheService getAudioCacheService() {
        return audioCacheService;
    }
}
