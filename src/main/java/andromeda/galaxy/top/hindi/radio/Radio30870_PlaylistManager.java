/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist from a file,
 * expanding a basic playlist with track lists read from string-array resources, and saving a
 * playlist to a file. onHandleIntent dispatches on the intent action. Each job records its
 * progress through setStatus, which writes the status both to a volatile field and to shared
 * preferences. Results go out as broadcasts rather than return values. A cancel request is handled
 * in onStartCommand on the main thread, where it sets the cancelled flag and cancels the current
 * serializer or builder; the worker checks these after its work returns. Static helpers read the
 * stored status, so other components can ask whether a job is under way without binding to the
 * service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that handles long-term tasks like (de-)serializing playlists, file
 * i/o and parsing.
 * It tries to manage the state of the "most recent" or "current"
 * playlist, but note that this state is not perfectly reliable
 * and might not necessarily set a valid state.
 * Only state-changing requests will be addressed: The distribution
 * (or recovery) of the playlist results is realized via custom
 * broadcasts.
 */
public class Radio30870_PlaylistManager extends IntentService {

    /* PlaylistManager data */
    public static final String PLAYLIST_MANAGER_PREFS  = "andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager";
	/**
	 * Key under which setStatus stores the status enum name and from which loadStatus reads it
	 * back.
	 */
	private static final String STATUS_PREF            = "STATUS";
	
	/* load requests */
    public static final String    ACTION_LOAD_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.LOAD";
	/**
	 * Holds the same string as EXTRA_FILENAME, so either constant reads the same extra.
	 */
	public static final String EXTRA_PLAYLIST_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long. Load requests without it default to one day, and a value of zero or less
     * turns off the age check in loadSavedPlaylist.
     */
    public static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS =
                                                         "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /* expanding a basic playlist */
    public static final String ACTION_EXPAND_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.EXPAND";
	public static final String EXTRA_PLAYLIST          = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
    /**
     * Resource ids of the string arrays read in the expand branch. Each defaults to 0 when absent
     * and is passed unchanged to Resources.getStringArray.
     */
    public static final String EXTRA_FILE_LIST_RES_ID  = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLE_LIST_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESC_LIST_RES_ID  = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRTYPE_LIST_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME          = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
                                                         "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /* saving a given (ready-to-use) playlist */
    public static final String ACTION_SAVE_PLAYLIST = "andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.SAVE";

    /* generic requests */
    public static final String ACTION_CANCEL_REQUEST = "andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.action.CANCEL";

    /* extras for broadcasting a generic error (no data to return) */
	public static final String EXTRA_PLAYLIST_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    /**
     * Playlist id attached to the expanded broadcast and to expand errors.
     */
    public static final String EXTRA_PLAYLIST_ID     = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread, while onHandleIntent
	 * replaces these objects on the worker thread.
	 */
	private volatile PlaylistSerializer   playlistSerializer;
	private volatile PlaylistBuilder      playlistBuilder;

	/**
	 * Mirrors the last value written by setStatus. broadcastError and the not-loaded broadcast
	 * send its name.
	 */
	private volatile PlaylistStatus       status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel request and never reset. Once it is set, every later load or expand
	 * handled by the same service instance is reported as cancelled.
	 */
	private volatile boolean              cancelled;

	
	/**
	 * The name passed to super names the worker thread.
	 */
	public Radio30870_PlaylistManager() {
		super("Radio30870_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Runs on the main thread as the intent arrives, so the cancel reaches the job that is
			// running instead of waiting in the queue behind it. The intent is still passed to
			// super, and onHandleIntent then ignores it.
			if (ACTION_CANCEL_REQUEST.equals(action)) {
                cancelled = true;
                // The serializer is cancelled by writing its state field, while the builder gets
                // cancel(). The null checks cover a cancel that arrives before any job has created
                // them.
                if (playlistSerializer != null)
            		playlistSerializer.state = TaskState.CANCELLED;
                if (playlistBuilder != null)
                	playlistBuilder.cancel();
                // The job in progress keeps running and sees the cancelled markers when it next
                // checks them.
                stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// On destroy, a serializer that is still pending or running is cancelled unless the status
		// is SAVING, so a save in progress is left to finish. The builder is cancelled in any
		// case.
		if (status != PlaylistStatus.SAVING &&
			playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning()))
			playlistSerializer.state = TaskState.CANCELLED;
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
			playlistBuilder.cancel();
		super.onDestroy();
	}

	/**
	 * Gets a Playlist data structure and stores it in a file.
	 * If saving fails or no Playlist data is available, the
	 * result will be broadcasted as error.
	 * @param playlist The Playlist data to be saved
	 * @param filename Path to the storage file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips to ERROR_SAVING and an error
		// broadcast, which carries the filename only when it is not null.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
            // Kept in the field so that a cancel or onDestroy can reach it while the save runs.
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null)
            	return;
            try {
                // On success the status becomes SAVED, the saved broadcast goes out and the method
                // returns. An IOException falls through to the error path below.
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

	/**
     * Loads and returns an identified Playlist data structure from
     * a file (indicated by the String param); returns null if the
     * playlist is stale or could not be loaded.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs) {
        // Stays null on every path except a fresh read. A null return therefore covers stale,
        // missing, failed and cancelled files, and the caller reports the status left behind.
        Playlist playlist = null;
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
	        try {
	            // Taken before open, so the time open spends does not add to the age.
	            long currentTime = System.currentTimeMillis();
	            playlistSerializer.open(this, filename);
	            // A cancelled or failed open returns null without touching the status, which stays
	            // LOADING as set by the caller.
	            if (playlistSerializer.isCancelled() || playlistSerializer.isFailed())
	            	return playlist;
	            long age = currentTime - playlistSerializer.timestamp;
	            // Example: with maxAgeMillisecs 86400000 and a timestamp 90000000 ms before
	            // currentTime, the age exceeds the limit, so the status becomes STALE and nothing
	            // is read. A negative age, from a timestamp in the future, is also stale. A limit
	            // of zero or less reads the file whatever its age.
	            if ( maxAgeMillisecs > 0         &&
	               ((age < 0) || (age > maxAgeMillisecs)) ) {
	            	setStatus(PlaylistStatus.STALE);
	            } else {
	                playlist = playlistSerializer.readPlaylist(this);
	            	setStatus(PlaylistStatus.FRESH);
	            }
	        } catch (FileNotFoundException e) {
	        	// A missing file only logs a warning and sets NOT_FOUND, without a stack trace.
	        	final String vavStr = "File not found, VAVAVOOM: " + filename;
	            Log.w("PlaylistManager", vavStr);
	            setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	// Any other IOException, including one thrown by readPlaylist, sets ERROR_LOADING
	        	// and leaves playlist null.
	        	e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        return playlist;
    }

    private void broadcastSaved(String filename) {
        final Intent localIntent = new Intent();
        // Carries only the filename, not the playlist.
        localIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_SAVED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(localIntent);
    }

    /**
     * The static status helpers read the preferences, not the field, so any component with a
     * ContextWrapper can call them. They see the last status committed by any service instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
    	boolean result = loadStatus(cw) == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus s = loadStatus(cw);
    	boolean result = s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus s = loadStatus(cw);
    	boolean result = s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
        return result;
    }

    /**
     * Updates the field first, then the preferences. commit writes synchronously, so the stored
     * status is in place before the caller goes on to broadcast.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
        SharedPreferences pltMgrPrefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (pltMgrPrefs != null) {
        	SharedPreferences.Editor pltMgrPrefsEd = pltMgrPrefs.edit();
            if (pltMgrPrefsEd != null) {
				pltMgrPrefsEd.putString(STATUS_PREF, status.name());
                pltMgrPrefsEd.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN while no status has been stored. Otherwise the stored name is mapped back to
     * the enum with valueOf.
     */
    static PlaylistStatus loadStatus(ContextWrapper cw) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pltMgrPrefs =
            cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (pltMgrPrefs != null) {
			if (pltMgrPrefs.contains(STATUS_PREF)) {
				status = 
				PlaylistStatus.valueOf(pltMgrPrefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
			}
		}
        return status;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is set before the filename is checked, so even a rejected request passes
                // through it.
                setStatus(PlaylistStatus.LOADING);
                final String filename     =
                             intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs =
                   intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 86400000L);
                // A null or empty filename gives ERROR_LOADING and an error broadcast, with no
                // file access.
                if (filename == null || "".equals(filename)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
            	} else {
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);
                    // A cancel seen after the load returns wins over its result, even if a
                    // playlist was read, and the status becomes CANCELLED_LOADING.
                    if (cancelled ||
                    		(playlistSerializer != null && playlistSerializer.isCancelled()) || 
                    		(playlistBuilder != null && playlistBuilder.isCancelled()) ) {
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
        				broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent localIntent = new Intent();
                            // The loaded broadcast carries the parcelable playlist and the
                            // filename, and the status stays FRESH.
                            localIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra(EXTRA_PLAYLIST, playlist);
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        // Carries the status name, so receivers can tell STALE from NOT_FOUND or
                        // ERROR_LOADING, or see LOADING where open failed without an exception.
                        final Intent localIntent = new Intent();
                        localIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                }
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Set first, so isExpanding and isSavingOrExpanding report true for the whole job.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basicPlaylist      =
                                (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
                // A missing playlist gives an error broadcast with neither a filename nor an id.
                if (basicPlaylist == null) {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = basicPlaylist.getId();
                    final int listFilesResId  =
                            intent.getIntExtra(EXTRA_FILE_LIST_RES_ID, 0);
            		final int listTitlesResId =
                            intent.getIntExtra(EXTRA_TITLE_LIST_RES_ID, 0);
            		final int listTrackDescriptionsResId =
                            intent.getIntExtra(EXTRA_DESC_LIST_RES_ID, 0);
            		final int trackTypeResId  =
                            intent.getIntExtra(EXTRA_TRTYPE_LIST_RES_ID, 0);
            		final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING after the expanded broadcast has already gone out.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            		Playlist expandedPlaylist = null;
            		// A cancel that arrives before the builder exists gives CANCELLED_EXPANDING
            		// and returns without building or saving.
            		if (cancelled) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, basicPlaylist.getId());
        				return;
            		} else if (basicPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so that onStartCommand and
                            // onDestroy can cancel it during the build.
                            playlistBuilder =
                            		new PlaylistBuilder(basicPlaylist.getId(), basicPlaylist.getActivityClassName());
	                        if (playlistBuilder != null) {
		                        // All four arrays are read before building starts and are passed
		                        // together to addTracks.
		                        final String[] tracksFileNames =
		                                res.getStringArray(listFilesResId);
		                		final String[] tracksSimpleTitles =
		                                res.getStringArray(listTitlesResId);
		               			final String[] tracksDetailedDescriptions =
		               					res.getStringArray(listTrackDescriptionsResId);
		               			final String[] tracksTypeIdStrings =
		               					res.getStringArray(trackTypeResId);
                        		// Title, description, repeat mode and shuffle mode are copied from
                        		// the basic playlist before the tracks are added.
                        		expandedPlaylist = playlistBuilder
		                        								.setTitle(basicPlaylist.getTitle())
		                        								.setDescription(basicPlaylist.getDescription())
		                        								.setRepeatMode(basicPlaylist.getRepeatMode())
		                        								.setShuffleMode(basicPlaylist.getShuffleMode())
		                        								.addTracks(tracksFileNames,
		                        								   tracksSimpleTitles,
		                        								   tracksDetailedDescriptions,
		                        								   tracksTypeIdStrings)
		                        								.build();
                            }
                        }
            		}
                    // Builder cancellation is checked first, so a cancelled build is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
		        		// EXPANDED is set and the broadcast is sent before the optional save, so
		        		// receivers get the expanded playlist even if saving fails. The save then
		        		// moves the status to SAVING, and then to SAVED or ERROR_SAVING.
		        		setStatus(PlaylistStatus.EXPANDED);
                            final Intent localIntent = new Intent();
                            localIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(localIntent);
                        if (saveAfterExpanding)
                        	savePlaylist(expandedPlaylist, filename);
					} else {
	    				// Reached when no expanded playlist was built, for example when
	    				// getResources returned null. The error carries the basic playlist's id.
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistId);
	    			}
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// savePlaylist sets SAVING again itself. Setting it here makes the state visible
				// before the parcel is read.
				setStatus(PlaylistStatus.SAVING);
                // savePlaylist reports a null parcel or a null filename as an error.
                Playlist playlistToBeSaved = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToBeSaved, filename);
            } else if (ACTION_CANCEL_REQUEST.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
	}

	/**
	 * The status name is always attached. It is taken from the field, so it reflects the status
	 * set just before the call. The filename and id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
        final Intent localIntent = new Intent();
        localIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30870.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
        if (filename != null)
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(localIntent);
	}

	/** True while a load, expand or save job is under way, as kept in the preferences. */
	static boolean isBusy(ContextWrapper contextWrapper)
	{
		// Goes through loadStatus, so it answers from the stored preferences and gives the same
		// result for any calling context.
		return loadStatus(contextWrapper).isBusy();
	}
}
