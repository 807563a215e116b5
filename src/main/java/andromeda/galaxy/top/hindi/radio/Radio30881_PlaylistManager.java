/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a serialized
 * playlist from a file and accepting it only if it is fresh enough, expanding a parceled playlist
 * with tracks read from string-array resources, or saving a playlist to a file. Each job writes
 * its progress as a PlaylistStatus to a volatile field and to private shared preferences, so other
 * components can poll it through the static helpers without binding to the service. Results go out
 * as broadcasts in the default category, carrying the playlist, filename, playlist id or status
 * name. A CANCEL intent is handled in onStartCommand on the main thread before it is queued. There
 * it sets a flag and cancels the current serializer and builder, which handleLoading and
 * handleExpanding check after their work; onDestroy cancels them as well.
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
import java.util.concurrent.TimeUnit;

/**
 * Nothing in this class resets the cancelled flag, so once a CANCEL arrives, any later LOAD or
 * EXPAND handled by the same instance also reports a cancelled status.
 */
public class Radio30881_PlaylistManager extends IntentService {

		private static final String TAG = "PlaylistManager";

	    // actions:
	    public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.SAVE";
	    /**
	     * Handled in onHandleIntent; needs a non-empty EXTRA_FILENAME and optionally
	     * EXTRA_MAX_AGE_MILLISECS.
	     */
	    public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.LOAD";
	    /**
	     * Needs EXTRA_PLAYLIST and the four resource-id extras; EXTRA_FILENAME and
	     * EXTRA_SAVE_AFTER_EXPANDING are optional.
	     */
	    public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.EXPAND";
	    /**
	     * Acted on in onStartCommand; the copy that super still queues reaches onHandleIntent and
	     * does nothing there.
	     */
	    public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.action.CANCEL";

	    // extras:
	    public static final String EXTRA_FILENAME =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";

	    /**
	     * Read as a long. Zero or a negative value accepts a saved playlist of any age. When the
	     * extra is absent, DEFAULT_MAX_AGE_MS applies: 24 * 60 = 1440 minutes, converted to
	     * 86,400,000 ms.
	     */
	    public static final String EXTRA_MAX_AGE_MILLISECS =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
	    // one day
	    public static final long DEFAULT_MAX_AGE_MS =
	        TimeUnit.MILLISECONDS.convert(
	            24 * 60, TimeUnit.MINUTES
	        );

	    /**
	     * A parcelable Playlist, read from EXPAND and SAVE intents and sent in the LOADED and
	     * EXPANDED broadcasts.
	     */
	    public static final String EXTRA_PLAYLIST =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";

	    /**
	     * Each of the four resource-id extras defaults to 0 and is passed to
	     * Resources.getStringArray, so each must name an existing string-array resource, otherwise
	     * that call throws Resources.NotFoundException.
	     */
	    public static final String EXTRA_FILES_RES_ID =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
	    public static final String EXTRA_TITLES_RES_ID =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
	    public static final String EXTRA_DESCRIPTIONS_RES_ID =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	    public static final String EXTRA_TRACK_TYPES_RES_ID =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	    /**
	     * Sent with EXPANDED broadcasts, and with error broadcasts from handleExpanding.
	     */
	    public static final String EXTRA_PLAYLIST_ID =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
	    /**
	     * Defaults to false and is ignored when the filename is the empty string.
	     */
	    public static final String EXTRA_SAVE_AFTER_EXPANDING =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	    /**
	     * Holds PlaylistStatus.name(), so a receiver can turn it back with PlaylistStatus.valueOf.
	     */
	    public static final String EXTRA_STATUS =
	        "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

	    // broadcast actions:
	    public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_LOADED";
	    /**
	     * Sent when a load finished without a playlist and without cancellation; EXTRA_STATUS
	     * carries the status then set, such as STALE or NOT_FOUND.
	     */
	    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	    /**
	     * Carries only EXTRA_FILENAME.
	     */
	    public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_SAVED";

	    /**
	     * Carries the expanded playlist and its id.
	     */
	    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	    /**
	     * EXTRA_STATUS tells error and cancellation states apart; filename and playlist id are
	     * added only when non-null.
	     */
	    public static final String BROADCAST_ACTION_ERROR =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager.broadcast.ERROR";

	    /**
	     * Preferences file name shared by setStatus and the static readStatus, so callers holding
	     * only a ContextWrapper can see the service's progress.
	     */
	    private static final String PREFS =
	        "andromeda.galaxy.top.hindi.de.Radio30881.PlaylistManager";
	    /**
	     * Preference key under which setStatus stores the status name.
	     */
	    private static final String STATUS = "STATUS";

	    /**
	     * In-memory copy of the last setStatus value. It is volatile because onDestroy and the
	     * broadcast helpers read it while the worker thread writes it.
	     */
	    private volatile PlaylistStatus status =
	        PlaylistStatus.UNKNOWN;

	    /**
	     * Written by onStartCommand on the main thread and read by the handlers on the worker
	     * thread, hence volatile.
	     */
	    private volatile boolean cancelled;

	    /**
	     * Builder from the most recent expansion, kept in a field so onStartCommand and onDestroy
	     * can cancel it.
	     */
	    private volatile PlaylistBuilder playlistBuilder;

	    /**
	     * Replaced by each load or save, so a cancel always reaches the serializer of the current
	     * or latest job.
	     */
	    private volatile PlaylistSerializer playlistSerializer;

	    public Radio30881_PlaylistManager() {
	        // The name passed to IntentService becomes the name of its worker thread.
	        super(Radio30881_PlaylistManager.class.getSimpleName());
	    }


	    /**
	     * Loads a saved instance of Playlist from file --- unless it is
	     * deemed too old, in which case NULL is returned and the status
	     * set to STALE.
	     * @return The loaded Playlist, or NULL if not found or too old or
	     * another IOException occurred.
	     */
	    private Playlist loadSavedPlaylist(final String filename, final long maxAge) {

	        final String methodName = "loadSavedPlaylist";

	        Log.d(TAG, methodName + ": \"" + filename + "\", " + maxAge);

	        Playlist result = null;

	        Log.v(TAG, "Checking for playlist: " + filename);
	        // Stored in the field before open so a CANCEL arriving during the read can set the
	        // serializer's state.
	        this.playlistSerializer = new PlaylistSerializer();
	        if ( this.playlistSerializer != null ) {
	            try {
	                // load the last saved playlist, if fresh
	                long timeNow = System.currentTimeMillis();

	                // FileNotFoundException and other IOExceptions from open or readPlaylist land
	                // in the catches below. If the serializer ends up cancelled or failed, result
	                // stays null and the status stays LOADING, as set by onHandleIntent.
	                this.playlistSerializer.open(this, filename);
	                if ( !this.playlistSerializer.isCancelled() &&
	                        !this.playlistSerializer.isFailed() ) {
	                    Log.v(TAG, "mPlaylistSerializer ID = " +
	                            playlistSerializer.playlistId);
	                    // Example: a timestamp written 1,000 ms ago gives ageMS 1,000, which is
	                    // within the default 86,400,000 and counts as fresh. A timestamp later
	                    // than now gives a negative age, which counts as stale unless maxAge is
	                    // zero or less.
	                    long ageMS = timeNow - playlistSerializer.timestamp;
	                    if ( maxAge <= 0 ||
	                            ( ageMS >= 0 && ageMS <= maxAge ) ) {
	                        result =
	                                playlistSerializer.readPlaylist(this);
	                        Log.v(TAG, "playlist ID = " + result.getId());
	                        String logMsg = "Playlist deemed fresh, age: " +
	                                ageMS + "ms, loaded: " + filename;
	                        Log.d(TAG, logMsg);
	                        // FRESH is set only after readPlaylist has returned, so pollers never
	                        // see FRESH for a playlist that failed to read.
	                        setStatus( PlaylistStatus.FRESH );
	                    }
	                    else {
	                        String logMsg = "Playlist deemed stale, age: " +
	                                ageMS + "ms, rejected: " + filename;
	                        Log.v(TAG, logMsg);
	                        setStatus( PlaylistStatus.STALE );
	                    }
	                }

	            } catch ( FileNotFoundException fnfe ) {

	                final String logMsg = "File not found, VAVAVOOM: " + filename;
	                Log.w(TAG, logMsg);
	                // This catch has to precede the IOException catch, because
	                // FileNotFoundException is a subclass and Java rejects an unreachable catch.
	                setStatus( PlaylistStatus.NOT_FOUND );

	            } catch ( IOException ioe ) {

	                ioe.printStackTrace();
	                // Any other I/O failure leaves result null; handleLoading then sends
	                // NOT_LOADED with ERROR_LOADING as the status.
	                setStatus( PlaylistStatus.ERROR_LOADING );
	            }
	        }

	        return result;
	    }

	    /**
	     * Returns UNKNOWN when the key was never written. PlaylistStatus.valueOf throws
	     * IllegalArgumentException for a string that is not a constant name; setStatus only ever
	     * stores name() values.
	     */
	    static PlaylistStatus readStatus(ContextWrapper context) {
	        PlaylistStatus result = PlaylistStatus.UNKNOWN;
	        SharedPreferences prefs =
	                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	        if ( prefs != null && prefs.contains(STATUS) ) {
	            String statusName = prefs.getString(STATUS,
	                    PlaylistStatus.UNKNOWN.name());
	            result = PlaylistStatus.valueOf(statusName);

	            final String logMsg = "got Status from prefs: " + result;
	            Log.d(TAG, logMsg);
	        }

	        return result;
	    }

	    /**
	     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
	     * Otherwise the status goes SAVING, then SAVED with a SAVED broadcast, or ERROR_SAVING
	     * with an error broadcast if save throws.
	     */
	    private void savePlaylist(
	        final Playlist playlist,
	        final String filename ) {

	        Log.d(TAG, "savePlaylist(), filename: " + filename);
	        Log.v(TAG, "playlist: " + playlist);

	        if ( playlist == null ||
	                filename == null || "".equals(filename) ) {
	            setStatus( PlaylistStatus.ERROR_SAVING );
	            broadcastError(filename, null);
	        }
	        else {
	            // While the status is SAVING, onDestroy leaves the serializer alone, so a stopping
	            // service does not abort a save in progress.
	            setStatus( PlaylistStatus.SAVING );

	            final String logMsg = "Saving playlist to: \"" + filename + "\"";
	            Log.d(TAG, logMsg);

	            // A serializer built from the playlist; its playlistId is logged next to the
	            // playlist's own id for comparison.
	            this.playlistSerializer = new PlaylistSerializer(playlist);
	            Log.v(TAG, "playlist ID = " + playlist.getId());
	            Log.v(TAG, "mPlaylistSerializer ID = " +
	                    playlistSerializer.playlistId);

	            if ( playlistSerializer != null ) {
	                try {
	                    playlistSerializer.
	                            save(this, filename);
	                    setStatus( PlaylistStatus.SAVED );
	                    broadcastSaved(filename);
	                } catch (IOException ioe) {
	                    ioe.printStackTrace();
	                    setStatus( PlaylistStatus.ERROR_SAVING );
	                    broadcastError(filename, null);
	                }
	            }
	        }
	    }

	    /**
	     * EXTRA_STATUS is taken from the field when the broadcast is sent, so every caller calls
	     * setStatus first to choose the reported state.
	     */
	    private void broadcastError( final String filename,
	                                   final String playlistId ) {

	        Log.v(TAG, "broadcastError(), status: " + status);

	        Intent broadcast = new Intent();
	        broadcast.setAction(BROADCAST_ACTION_ERROR);
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

	        broadcast.putExtra(EXTRA_STATUS, status.name());
	        // filename might be an empty String:
	        if ( filename != null ) {
	            broadcast.putExtra(EXTRA_FILENAME, filename);
	        }

	        // playlistId might be an empty String:
	        if ( playlistId != null ) {
	            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	        }

	        sendBroadcast(broadcast);
	    }

	    /**
	     * commit() writes synchronously, so the new status is in preferences before any broadcast
	     * that follows, and a receiver calling readStatus sees it.
	     */
	    private void setStatus( final PlaylistStatus newStatus ) {
	        this.status = newStatus;
	        SharedPreferences prefs =
	                getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	        if ( prefs != null ) {
	            SharedPreferences.Editor editor = prefs.edit();
	            if ( editor != null ) {
	                editor.putString(STATUS, newStatus.name());
	                //noinspection ResultOfMethodCallIgnored
	                editor.commit();
	            }
	        }
	    }

	    /**
	     * Sent only after save returned without an exception.
	     */
	    private void broadcastSaved( final String filename ) {

	        Log.v(TAG, "broadcastSaved(), status: " + status);

	        Intent broadcast = new Intent();
	        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast.putExtra(EXTRA_FILENAME, filename);
	        sendBroadcast(broadcast);
	    }

	    /**
	     * These checks read the persisted value. onDestroy never resets it, so the last state
	     * written stays visible after the service stops.
	     */
	    static boolean isExpanding( final ContextWrapper context ) {
	        PlaylistStatus status = readStatus(context);
	        return ( status == PlaylistStatus.EXPANDING );
	    }

	    static boolean isLoadingOrExpanding( final ContextWrapper context ) {
	        PlaylistStatus status = readStatus(context);
	        return ( status == PlaylistStatus.LOADING ||
	                status == PlaylistStatus.EXPANDING );
	    }

	    static boolean isSavingOrExpanding( final ContextWrapper context ) {
	        PlaylistStatus status = readStatus(context);
	        return ( status == PlaylistStatus.SAVING
	                || status == PlaylistStatus.EXPANDING );
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }

	    /**
	     * Runs on the main thread when the service stops, for example after stopSelf in
	     * onStartCommand. It sets the serializer's state directly but goes through cancel() for
	     * the builder.
	     */
	    @Override
	    public void onDestroy() {

	        if ( this.status != PlaylistStatus.SAVING &&
	                this.playlistSerializer != null ) {
	            // aborts any in progress I/O
	            if ( this.playlistSerializer.isRunning()
	                    || this.playlistSerializer.isPending() ) {
	                this.playlistSerializer.state=
	                        TaskState.CANCELLED;
	            }
	        }

	        if ( this.playlistBuilder != null ) {
	            // cancels any expansion in progress
	            if ( this.playlistBuilder.isRunning()
	                    || this.playlistBuilder.isPending() ) {
	                this.playlistBuilder.cancel();
	            }
	        }

	        super.onDestroy();
	    }

	    /**
	     * Runs on the worker thread, one intent at a time. Each branch first sets the in-progress
	     * status, so pollers see it even when the extras then prove invalid. Example: a LOAD with
	     * an empty filename goes LOADING, then ERROR_LOADING, and sends an error broadcast whose
	     * EXTRA_FILENAME is "".
	     */
	    @Override
	    protected void onHandleIntent(Intent intent) {
	        if (intent != null) {
	            final String action = intent.getAction();
	            Log.v(TAG, "onHandleIntent() - action: " + action);
	            if (ACTION_LOAD.equals(action)) {
	                setStatus( PlaylistStatus.LOADING );
	                final String filename =
	                    intent.getStringExtra(EXTRA_FILENAME);
	                final long maxAge =
	                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
	                            DEFAULT_MAX_AGE_MS);
	                if ( filename != null && !"".equals(filename) ) {
	                    handleLoading(filename, maxAge);
	                }
	                else {
	                    setStatus(PlaylistStatus.ERROR_LOADING);
	                    broadcastError(filename, null);
	                }
	            }
	            else {
	                if (ACTION_EXPAND.equals(action)) {
	                    setStatus(PlaylistStatus.EXPANDING);
	                    final Playlist playlist =
	                            intent.getParcelableExtra(EXTRA_PLAYLIST);
	                    if (playlist != null) {

	                        // A missing id extra is read as 0 here, but the value is only resolved
	                        // later in handleExpanding.
	                        final int filesResId =
	                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                        final int titlesResId =
	                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                        final int descriptionsResId =
	                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                        final int typesResId =
	                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

	                        String filename =
	                            intent.getStringExtra(EXTRA_FILENAME);
	                        // A null filename passes this check because "".equals(null) is false.
	                        // savePlaylist then reports ERROR_SAVING.
	                        final boolean saveAfterExpanding =
	                            (   !"".equals(filename) )
	                                &&
	                                intent.getBooleanExtra(
	                                    EXTRA_SAVE_AFTER_EXPANDING,
	                                    false);

	                        // Example: filename "" with the flag true gives false, so nothing is
	                        // saved; a non-empty filename without the flag extra also gives false.
	                        handleExpanding(
	                            playlist,
	                            filesResId, titlesResId,
	                            descriptionsResId, typesResId,
	                            filename, saveAfterExpanding );
	                    }
	                    else {
	                        // With no playlist to expand, the error broadcast carries neither a
	                        // filename nor an id.
	                        setStatus(PlaylistStatus.ERROR_EXPANDING);
	                        broadcastError(null, null);
	                    }
	                }
	                else {
	                    // savePlaylist does the null and empty checks for both extras.
	                    if (ACTION_SAVE.equals(action)) {
	                        setStatus(PlaylistStatus.SAVING);
	                        final Playlist playlist =
	                            intent.getParcelableExtra(EXTRA_PLAYLIST);
	                        final String filename =
	                            intent.getStringExtra(EXTRA_FILENAME);
	                        savePlaylist(playlist, filename);
	                    }
	                    else if (ACTION_CANCEL.equals(action)) {
	                        // no-op, cancelling is handled in onStartCommand()
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * Cancellation takes precedence over the result: even a playlist that was read in full is
	     * dropped, giving CANCELLED_LOADING. The builder check can match a builder left from an
	     * earlier EXPAND in this instance. A successful load keeps the FRESH status set in
	     * loadSavedPlaylist.
	     */
	    private void handleLoading(
	        final String filename,
	        long maxAge) {

	        final String methodName = "handleLoading";

	        Log.d(TAG, methodName + ": \"" + filename + "\", " + maxAge +
	            ", mCancelled: " + this.cancelled);

	        // might be null
	        final Playlist result = loadSavedPlaylist(filename, maxAge);
	        if ( this.cancelled ||
	                ( this.playlistSerializer != null
	                    && this.playlistSerializer.isCancelled() )
	                ||
	            ( this.playlistBuilder != null
	                && this.playlistBuilder.isCancelled() ) ) {

	            setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(filename, null);
	        }
	        else {
	            if ( result != null ) {
	                broadcastLoaded(result, filename);
	            }
	            else {
	                broadcastNotLoaded(filename);
	            }
	        }
	    }

	    /**
	     * handleLoading only calls this with a non-null playlist, so the guard does not change the
	     * result there.
	     */
	    private void broadcastLoaded(
		    Playlist playlist, String filename ) {

		    Log.v(TAG, "broadcastLoaded(), status: " + status);

		    if ( playlist != null ) {
			    Intent broadcast = new Intent();
			    broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			    broadcast.putExtra(EXTRA_FILENAME, filename);
			    sendBroadcast(broadcast);
		    }
	    }

	    /**
	     * EXTRA_STATUS reports why no playlist came back, as set in loadSavedPlaylist.
	     */
	    private void broadcastNotLoaded(String filename) {

		    Log.v(TAG, "broadcastNotLoaded(), status: " + status);

		    Intent broadcast = new Intent();
		    broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    broadcast.putExtra(EXTRA_STATUS, status.name());
		    broadcast.putExtra(EXTRA_FILENAME, filename);
		    sendBroadcast(broadcast);
	    }

	    /**
	     * Builds a new playlist that keeps the old one's id, activity class name, title,
	     * description, category and shuffle flag, and takes its tracks from the four resource
	     * arrays. It reports the outcome, then saves the result if saveAfterExpanding is set.
	     */
	    private void handleExpanding(
	        final Playlist oldPlaylist,
	        final int filesResId,
	        final int titlesResId,
	        final int descriptionsResId,
	        final int typesResId,
	        final String filename,
	        final boolean saveAfterExpanding
        ) {
	        final String methodName = "handleExpanding";

	        Playlist result = null;

	        String logMsg = methodName + ": \"" + filename +
	            "\", mCancelled: " + this.cancelled;

	        Log.d(TAG, logMsg);

	        // A cancel that arrived before this job started stops it before any resources are
	        // read.
	        if ( this.cancelled ) {
	            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
	            broadcastError(null, oldPlaylist.getId());
	            return;
	        }
	        else {
	            if ( oldPlaylist != null ) {

	                final Resources res = getResources();
	                if ( res != null ) {

	                    // Assigned to the field before the arrays are read and built, so a CANCEL
	                    // during the build can reach it through onStartCommand.
	                    this.playlistBuilder =
	                            new PlaylistBuilder(oldPlaylist.getId(),
	                                    oldPlaylist.getActivityClassName());
	                    if ( this.playlistBuilder != null ) {

                            // The four arrays are passed to addTracks in the order files, titles,
                            // descriptions, types.
                            final String[] files =
                                res.getStringArray(filesResId);
                            final String[] titles =
                                res.getStringArray(titlesResId);
                            final String[] descriptions =
                                res.getStringArray(descriptionsResId);
                            final String[] types =
                                res.getStringArray(typesResId);

                            result = this.playlistBuilder.
                                setTitle(oldPlaylist.getTitle()).
                                setDescription(oldPlaylist.getDescription()).
                                setCategory(oldPlaylist.getCategory()).
                                setShuffled(oldPlaylist.isShuffled()).
                                addTracks(files, titles, descriptions, types).build();

                            Log.v(TAG, "playlist ID = " +
                                    oldPlaylist.getId() +
                                    ", activityClassName = " +
                                    oldPlaylist.getActivityClassName());
                            Log.v(TAG, "mPlaylistBuilder ID = " +
                                    this.playlistBuilder.getId());
                            Log.v(TAG, "expandedPlaylist ID = " +
                                    result.getId() +
                                    ", activityClassName = " +
                                    oldPlaylist.getActivityClassName());
                        }

                    }

	            }
	        }

	        // Checked after the build, so a cancellation during expansion wins over a result the
	        // builder may still have returned.
	        if ( this.playlistBuilder != null && this.playlistBuilder.isCancelled() ) {
	            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
	            broadcastError(null, oldPlaylist.getId());
	        }
	        else {
                // A null result here means no build took place or the builder returned none; the
                // error carries the old playlist's id.
                if ( result == null ) {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError(null, oldPlaylist.getId());
                }
                else {
                    // EXPANDED is broadcast before the save, so receivers get the expanded
                    // playlist even when the save then fails. The status then moves on through
                    // savePlaylist to SAVING and SAVED or ERROR_SAVING.
                    setStatus( PlaylistStatus.EXPANDED );
                    broadcastExpanded(result);
                    if ( saveAfterExpanding ) {
                        savePlaylist(result, filename);
                    }
                }
	        }

	    }

	    /**
	     * Both extras come from the same playlist, so EXTRA_PLAYLIST_ID always matches the
	     * parceled playlist's id.
	     */
	    private void broadcastExpanded( Playlist playlist ) {

		    Log.v(TAG, "broadcastExpanded(), status: " + status);

		    if ( playlist != null ) {
			    Intent broadcast = new Intent();
			    broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			    sendBroadcast(broadcast);
		    }
	    }

	    /**
	     * Runs on the main thread for every start, before super queues the intent. That is why
	     * CANCEL can flag a job the worker thread is already running. stopSelf then stops the
	     * service, which leads to onDestroy.
	     */
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        if ( intent != null ) {
	            final String action = intent.getAction();
	            Log.v(TAG, "onStartCommand() - action: " + action);
	            if ( ACTION_CANCEL.equals(action) ) {
	                this.cancelled = true;
	                if ( this.playlistSerializer != null ) {
	                    // aborts any in progress I/O
	                    this.playlistSerializer.state=
	                            TaskState.CANCELLED;
	                }
	                if ( this.playlistBuilder != null ) {
	                    // cancels any expansion in progress
	                    this.playlistBuilder.cancel();
	                }
	                this.stopSelf();
	            }
	        }
	        // Every intent, CANCEL included, is still passed on, so the queue and the return value
	        // stay as IntentService defines them.
	        return super.onStartCommand(intent, flags, startId);
	    }

    /**
     * Same result as readStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper);
    }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean isBusy(ContextWrapper contextWrapper)
    {
        // Defers to the enum's own isBusy, so which states count is decided there, not by the
        // isLoadingOrExpanding or isSavingOrExpanding checks above.
        return readStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        // True only for SAVING. An expansion with save-after passes through EXPANDING and EXPANDED
        // before reaching SAVING.
        return readStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
