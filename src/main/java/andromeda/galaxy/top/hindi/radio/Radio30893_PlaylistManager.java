/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports each
 * outcome by broadcast and keeps a status name in private shared preferences, which the static
 * helpers read back. LOAD goes through handleLoading, which checks the file's age. EXPAND builds a
 * full playlist from four string-array resources and may then call savePlaylist. SAVE writes the
 * file directly. CANCEL is handled in onStartCommand on the main thread, so it takes effect while
 * another intent is still running; it sets the shared flags that the worker checks after each
 * step.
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

public class Radio30893_PlaylistManager extends IntentService {

    /**
     * The latest status. The broadcasts use it for their STATUS extra, and onDestroy reads it, so
     * setStatus must run before each broadcast.
     */
    private volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced for each load or save. It is volatile so that onStartCommand, on the main thread,
     * marks the instance the worker is using right now.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    /**
     * Set only by CANCEL. Once true, it stays true for the life of this service instance.
     */
    private volatile    boolean     cancelled;

    public Radio30893_PlaylistManager() {
        super("Radio30893_PlaylistManager");
    }

    /**
     * Writes with commit rather than apply, so the stored name is already on disk when this
     * returns and a getSavedStatus call sees it at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when there is no preferences object or no STATUS key. valueOf throws if the
     * stored string is not a constant name.
     */
    static PlaylistStatus getSavedStatus(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager", Context.MODE_PRIVATE);
        if ((null != prefs) && prefs.contains("STATUS")) {
            savedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return savedStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = getSavedStatus(contextWrapper);
        return savedStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the stored value, not the field, so any context can call them without a
     * running service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = getSavedStatus(contextWrapper);
        return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = getSavedStatus(contextWrapper);
        return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file write is not cut off. Pending or
        // running serializer work of any other kind is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((serializer != null) && (serializer.isPending() || serializer.isRunning())) {
                serializer.state = TaskState.CANCELLED;
            }
        }
        if ((builder != null) && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                // The default age limit of 86400000 ms is 24 hours.
                final long maxAgeMillisec = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename goes straight to ERROR_LOADING and never creates a
                // serializer.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = handleLoading(filename, maxAgeMillisec);
                    // Cancellation is checked after loading. Any of the three flags turns the
                    // result into CANCELLED_LOADING, overwriting FRESH or STALE.
                    if (!cancelled && (serializer == null || !serializer.isCancelled()) && (builder == null || !builder.isCancelled())) {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            // A stale or missing file gives a null playlist, so listeners get
                            // NOT_LOADED with STATUS set to STALE or NOT_FOUND.
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist       playlist       = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                if (playlist != null) {
                    final String   playlistId        = playlist.getId();
                    // Each id is passed to getStringArray in handleExpanding, so each must name a
                    // string-array resource.
                    final int      filesResId        = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int      titlesResId       = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int      descriptionsResId = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int      trackTypesResId   = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String   filename          = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
                    // This is false when the extra is absent or the filename is empty. A null
                    // filename passes this check, but savePlaylist rejects it.
                    final boolean  savePlaylist      = !"".equals(filename) && intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    playlist = handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId, filename);
                    // handleExpanding has already broadcast the error for a cancel that came
                    // before the build, so returning here avoids a second broadcast.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        return;
                    }
                    if ((builder != null) && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(playlist);
                        // Listeners get the expanded playlist before the save starts. Status then
                        // moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
                final String   filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");

                // savePlaylist handles a null playlist or filename by setting ERROR_SAVING and
                // broadcasting an error.
                savePlaylist(playlist, filename);
            } else if ("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelled via onStartCommand()
            }
        }
    }

    /////
    //
    // Loading
    //
    /////
    private Playlist handleLoading(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;

        // A new serializer for each load, so a CANCEL affects only the current file.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // Taken before open, so the time spent opening the file is not counted in the age.
                final long now = System.currentTimeMillis();

                serializer.open(this, filename);
                // If open ends cancelled or failed, playlist stays null and the status stays
                // LOADING.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    final long ageInMillisec = (now - serializer.timestamp);
                    // Example: maxAge 86400000 and a timestamp 25 hours old give an age of
                    // 90000000, so the result is STALE and nothing is read. A negative age,
                    // meaning a timestamp in the future, is stale as well. A maxAge of zero or
                    // less turns the check off.
                    if ((maxAgeMillis > 0) && ((ageInMillisec < 0) || (ageInMillisec > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /////
    //
    // Expanding
    //
    /////
    private Playlist handleExpanding(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId, String filename) {
        Playlist expandedPlaylist = null;

        // A cancel that arrived before expanding started skips the resource reads entirely.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlist.getId());
        } else {
            if ((playlist != null)) {
                final Resources resources = getResources();
                if (resources != null) {
                    builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                    if (builder != null) {
                        // All four arrays are read whole and handed together to addTracks.
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Title, description, image URL and category are copied from the incoming
                        // playlist. The tracks come only from the resources.
                        expandedPlaylist = builder.setTitle(playlist.getTitle()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory()).addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
        }

        return expandedPlaylist;
    }

    /////
    //
    // Saving
    //
    /////
    private void savePlaylist(Playlist playlist, String filename) {

        // An invalid playlist or filename falls through to the error path below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so that a CANCEL arriving during the write marks this
            // serializer.
            serializer = new PlaylistSerializer(playlist);

            try {
                if (serializer != null) {
                    serializer.save(this, filename);
                } else {
                    return;
                }
                // SAVED is set only after save returns without an exception.
                setStatus(PlaylistStatus.SAVED);

                final Intent intent = new Intent();
                intent.setAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // Returning here keeps the success path from reaching the error broadcast below.
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // Reached on invalid input or after an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /////
    //
    // Broadcasting
    //
    /////
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        Intent intent;
        // A null playlist sends no broadcast at all.
        if (playlist != null) {
            intent = new Intent();
            intent.setAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent intent;
        intent = new Intent();
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status explains why nothing loaded, for example STALE or NOT_FOUND.
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        Intent intent;
        if (playlist != null) {
            intent = new Intent();
            intent.setAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * The filename and playlist id extras are added only when non-null. STATUS is whatever
     * setStatus last stored.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent;
        intent = new Intent();
        intent.setAction("andromeda.galaxy.top.hindi.de.Radio30893.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
}
