/*
 * Runs playlist load, expand and save requests one at a time in the background, reports each
 * outcome as a broadcast, and records the current phase in private shared preferences.
 * onHandleIntent picks the work from the intent action. LOAD reads a saved playlist and rejects it
 * when it is too old. EXPAND builds a full playlist from a parcelled playlist plus four
 * string-array resources, and may then save it. SAVE writes a parcelled playlist to a file. Every
 * phase change goes through setStatus, so the static getStatus and is* helpers can read progress
 * from any context, while CANCEL is acted on in onStartCommand.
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

public class Radio30900_PlaylistManager extends IntentService {
	/**
	 * Callers set one of these four as the intent action; onHandleIntent does nothing for any
	 * other action.
	 */
	static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.action.CANCEL";
	/**
	 * Actions of the replies, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED carry
	 * EXTRA_STATUS, the status name at the moment of sending.
	 */
	static final String ACTION_BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.ERROR";
	static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Extra keys; the four *_RES_ID keys name string-array resources that only EXPAND reads.
	 */
	static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
	static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

/**
 * These fields are written by the worker thread in onHandleIntent and read or changed by
 * onStartCommand and onDestroy on the main thread; volatile makes each write visible across those
 * threads.
 */
private volatile PlaylistBuilder	builder;
private volatile boolean			cancelled;
private volatile PlaylistSerializer serializer;
/**
 * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it, so
 * it must be set before they are sent.
 */
private volatile PlaylistStatus		status				= PlaylistStatus.UNKNOWN;
private static final String			TAG					= "PlaylistManager";
    /**
     * Preference file shared by setStatus and getStatus; key "STATUS" holds the PlaylistStatus
     * constant name.
     */
    final static String 	        sPrefName 			= "andromeda.galaxy.top.hindi.de.Radio30900.PlaylistManager";


	public Radio30900_PlaylistManager() {
		super("Radio30900_PlaylistManager");
	}


    /**
     * Returns a playlist only when the file opens, the serializer is neither cancelled nor failed,
     * and the playlist is fresh. It sets STALE, FRESH, NOT_FOUND or ERROR_LOADING; a cancelled or
     * failed serializer that throws nothing leaves the caller's LOADING in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        String s="" ;
        s = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
        Playlist playlist = null;
        long age;
        s = "Checking for playlist: " + filename;

        // Kept in the field so a CANCEL arriving during open or read can mark it cancelled.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                long now = System.currentTimeMillis();
                // loading the playlist from file
                serializer.open(this, filename);
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    s = "mPlaylistSerializer ID = " + serializer.playlistId;

                    // With maxAgeMillis 86,400,000 and a timestamp two hours old, age is 7,200,000
                    // and the playlist is fresh. A timestamp in the future gives a negative age,
                    // which counts as stale. A maxAgeMillis of 0 or less turns the check off.
                    age = now - serializer.timestamp;
                    if (maxAgeMillis > 0
                            && (age < 0 || age > maxAgeMillis)) {
                        s = "Playlist deemed stale, age: " + age
                                + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    }else{
                        playlist = serializer.readPlaylist(this);
                        s = "playlist ID = " + playlist.getId();
                        s = "Playlist deemed fresh, age: " + age
                                + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                s = 	"File not found, VAVAVOOM: "
                        + filename;
                Log.w(TAG, s);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper ctxw) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctxw.getSharedPreferences(sPrefName,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return ret;
    }


    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
     * broadcast. On success it broadcasts SAVED with the filename and returns early, so the error
     * path runs only for bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            serializer = new PlaylistSerializer(playlist);


            if (serializer == null) {

                return;
            }

            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * commit writes synchronously, so the stored status is updated before any broadcast that
     * follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(sPrefName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * The current status is included so receivers can tell which phase failed; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

	static boolean isExpanding(ContextWrapper ctxw) {
		return getStatus(ctxw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an EXPAND request may go
	 * on into a save.
	 */
	static boolean isLoading(ContextWrapper ctxw) {
		PlaylistStatus status = getStatus(ctxw);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctxw) {
		PlaylistStatus status = getStatus(ctxw);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While status is SAVING, a running serializer is left alone so the write can finish;
	 * otherwise a pending or running serializer is marked cancelled. A pending or running builder
	 * is always cancelled.
	 */
	@Override
	public void onDestroy() {
		// a save in progress is not cancelled
		if (status != PlaylistStatus.SAVING) {
			if (serializer != null) {
				if (serializer.isPending() || serializer.isRunning()) {
					serializer.state = TaskState.CANCELLED;
				}
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// The default is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename,
							maxAgeMillis);
					// This check comes after loading finishes, so a cancel during the load reports
					// CANCELLED_LOADING even when a playlist was read.
					if (cancelled
							|| (serializer != null && serializer
									.isCancelled())
							|| (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_PLAYLIST,
									playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME,
									filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Without a cancel, status holds the reason from loadPlaylist (STALE,
						// NOT_FOUND or ERROR_LOADING), or LOADING if the serializer failed
						// silently.
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status
								.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.getId();
					// All four ids must be supplied: 0 is never a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent
							.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so the save can still be attempted,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename))
							&& (intent
									.getBooleanExtra(
											EXTRA_SAVE_AFTER_EXPANDING,
											false));

					Playlist expandedPlaylist = null;
					// A cancel that arrived before building starts ends the request here, with no
					// builder created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so onStartCommand or onDestroy can cancel it
							// while build runs.
							builder = new PlaylistBuilder(
									playlist.getId(),
									playlist.getActivityClassName());

							if (builder != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// copy the playlist's properties, then add the tracks from the resource arrays
								expandedPlaylist = builder
										.setTitle(playlist.getTitle())
										.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.setCategory(playlist.getCategory())
										.setTracks(files, titles, descriptions,
												trackTypes).build();

							}
						}
					}
					// A builder cancelled during build takes precedence over any result it
					// returned.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_PLAYLIST,
									expandedPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId()
									);
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so status then moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist,
									filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again on valid input; on invalid input status goes from
				// here straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = (Playlist) intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}

	}


    /**
     * Runs on the main thread as soon as each start request arrives, before it is queued, so a
     * CANCEL can reach a serializer or builder that onHandleIntent is still using. The super call
     * still queues the CANCEL intent, which onHandleIntent then ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy and its own
                // cancellation of any pending or running builder.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
