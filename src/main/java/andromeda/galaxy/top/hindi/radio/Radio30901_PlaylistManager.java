/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist from a file,
 * building an expanded playlist from resource string arrays, and saving a playlist to a file. Each
 * request arrives as an Intent action that onHandleIntent dispatches to a helper, which works
 * through a PlaylistSerializer or PlaylistBuilder held in fields. Results go out as broadcasts
 * carrying the filename or playlist ID so the requester can match them. Progress is kept as a
 * PlaylistStatus in a field and in private shared preferences, which the static query methods
 * read. A CANCEL request reaches the busy worker through onStartCommand, which flags the current
 * serializer and builder.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService queues start intents and hands them one at a time to onHandleIntent on a single
 * worker thread, while onStartCommand, onCreate and onDestroy run on the main thread.
 */
public class Radio30901_PlaylistManager extends IntentService {
  // Action names for Intents
  static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.action.EXPAND";
  static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.action.SAVE";
  static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.action.CANCEL";
  // Extra data keys for Intents
  static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
  private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
  // Broadcast intents
  static final String BROADCAST_PLAYLIST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String BROADCAST_PLAYLIST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String BROADCAST_PLAYLIST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.broadcast.ERROR";
  static final String BROADCAST_PLAYLIST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager.broadcast.PLAYLIST_SAVED";
  // Default max age of a saved playlist: one day
  private static final long PLAYLIST_EXPIRY_MILLISECS = 86400000L;
  /**
   * Written by the worker thread and read in onDestroy on the main thread, hence volatile;
   * broadcasts copy its name into EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private static final String PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30901.PlaylistManager";
  static final String PREF_STATUS = "STATUS";
  /**
   * Replaced by each load or save so that onStartCommand and onDestroy can flag whichever
   * serializer the worker is using.
   */
  private volatile PlaylistSerializer serializer;
  private volatile PlaylistBuilder builder;
  /**
   * Set only by a CANCEL request in onStartCommand and never reset, so it stays true for the rest
   * of this service instance.
   */
  private volatile boolean cancelled;

  public Radio30901_PlaylistManager() {
    super("Radio30901_PlaylistManager");
  }

  /** {@inheritDoc} */
  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A missing extra gives one day; a value of zero or less turns off the age check in
        // loadSavedPlaylist.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_EXPIRY_MILLISECS);
        // An empty or absent filename is reported as ERROR_LOADING, with the filename echoed only
        // if it is non-null.
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = handleLoading(filename, maxAgeMillis);
          // Checked before the result because a cancelled load also returns null; without this a
          // cancelled load would be reported as not loaded, and a playlist read just before the
          // cancel is discarded.
          if (cancelled ||
                ((serializer != null) && serializer.isCancelled()) ||
                ((builder != null) && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            broadcastLoaded(playlist, filename);
          } else {
            // The broadcast carries whatever status loadSavedPlaylist left, such as STALE or
            // NOT_FOUND, so receivers can tell the cases apart.
            broadcastNotLoaded(filename);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        if (playlist != null) {
          String playlistID = playlist.getId();
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes the empty-string test, so a save requested with no filename
          // still reaches savePlaylist, which reports ERROR_SAVING.
          final boolean saveFlag = (!"".equals(filename) &&
                                      intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
          Playlist expandedPlaylist = handleExpanding(playlist, filesResId, titlesResId,
                                                        descriptionsResId, trackTypesResId,
                                                        filename);
          // handleExpanding has already set this status and broadcast the error when cancellation
          // came first, so returning here avoids a second error broadcast.
          if (status == PlaylistStatus.CANCELLED_EXPANDING)
            return;
          // Covers a cancel that arrived while the builder was running.
          if ((builder != null) && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistID);
          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(expandedPlaylist);
            // Saving follows the EXPANDED broadcast, so receivers get the playlist first;
            // savePlaylist then moves the status to SAVING and sends its own result.
            if (saveFlag)
              savePlaylist(expandedPlaylist, filename);
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistID);
          }
        } else {
          // Reached when the intent carries no playlist; no ID is known to put in the broadcast.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Nulls and an empty filename are rejected inside savePlaylist, not here.
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // nothing to do here, cancelling is handled in onStartCommand()
      }
    }
  }

  /**
   * Loads the playlist saved under the given filename, which must not be null and not "".
   * If maxAgeMillis is positive, a playlist older than that is rejected as stale.
   * Returns null if the playlist is stale, the load was cancelled or failed, or the file
   * could not be read. Sets the status accordingly; broadcasting is left to the caller.
   */
  @SuppressWarnings("ConstantConditions") // filename checked before calling
  private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis) {
    Playlist playlist = null;
    // The serializer is stored in the field before use so a CANCEL arriving during open or read
    // can mark it cancelled.
    if (null == (this.serializer = new PlaylistSerializer()))
      return playlist;
    try {
      // Taken before open so the age is measured from when this load started.
      long nowMillis = System.currentTimeMillis();
      serializer.open(this, filename);
      if (serializer.isCancelled() || serializer.isFailed())
        return playlist;
      // Example with a one-day limit: saved at 1,000 and now 86,401,000 gives an age of
      // 86,400,000, equal to the limit and so fresh; one millisecond later it is stale. A negative
      // age, from a timestamp later than now, also counts as stale.
      long ageMillis = nowMillis - serializer.timestamp;
      if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
        setStatus(PlaylistStatus.STALE);
      }
      else {
        playlist = serializer.readPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
      }
    } catch (FileNotFoundException e) {
      Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
      setStatus(PlaylistStatus.NOT_FOUND);
      // Leave broadcasting to caller
    }
    catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      // Leave broadcasting to caller
    }
    return playlist;
  }

  /**
   * Handle action Load in the provided background thread with the provided
   * parameters. See loadSavedPlaylist().
   */
  private Playlist handleLoading(final String filename, long maxAgeMillis) {
    // Only delegates; the status is set inside loadSavedPlaylist and broadcasting happens in
    // onHandleIntent.
    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
    return playlist;
  }

  /**
   * Handle action Expand in the provided background thread with the provided
   * parameters. Broadcasts an error if already cancelled.
   * @return the expanded playlist or null if failed or cancelled.
   */
  private Playlist handleExpanding(final Playlist playlist,
                                   final int filesResId, final int titlesResId,
                                   final int descriptionsResId,
                                   final int trackTypesResId,
                                   @SuppressWarnings("unused") final String filename
  ) {
    Playlist expandedPlaylist = null;
    // A cancel seen before any work starts skips building entirely and reports the error here.
    if (cancelled) {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      broadcastError(null, playlist.getId());
    }
    else if (playlist != null) {
      final Resources resources = getResources();
      if (resources != null) {
        // Stored in the field so onStartCommand and onDestroy can cancel it while build() runs.
        builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
        if (builder != null) {
          // The four arrays come from the resource IDs in the request extras and are handed
          // together to addTracks.
          String[] files = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          // Title, description, image URL and category are copied from the incoming playlist; only
          // the tracks come from resources.
          expandedPlaylist =
            builder.setTitle(playlist.getTitle())
              .setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl()).setCategory(playlist.getCategory())
              .addTracks(files, titles, descriptions, trackTypes).build();
        }
      }
    }
    return expandedPlaylist;
  }

  /** Saves the playlist to the given file and broadcasts the result. */
  private void savePlaylist(final Playlist playlist, final String filename) {
    // Any missing input is reported as ERROR_SAVING with the filename, if any, and nothing is
    // written.
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, /* playlistID */ null);
    }
    else {
      setStatus(PlaylistStatus.SAVING);
      // onDestroy leaves this serializer running while the status is SAVING, so a write in
      // progress is not cut short when the service stops.
      this.serializer = new PlaylistSerializer(playlist);
      if (serializer == null)
        return;
      try {
        serializer.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, /* playlistID */ null);
      }
    }
  }

  /** Sets the status and saves it in shared prefs. */
  private void setStatus(final PlaylistStatus status) {
    // The field is set first so the broadcast that usually follows reads the new status.
    this.status = status;
    final SharedPreferences prefs =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_STATUS, status.name());
        // commit() writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns.
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts the current status as an error. The filename and playlistID, if given,
   * let only the initiating activity respond.
   * @param filename The source, may be null
   * @param playlistID The ID of the Playlist, may be null
   */
  private void broadcastError(String filename, String playlistID) {
    // Used for every failure and cancellation; receivers read EXTRA_STATUS to learn which one
    // occurred.
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistID != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    sendBroadcast(intent);
  }

  /** Broadcasts the filename the Playlist was saved to, so only the initiator activity responds. */
  private void broadcastSaved(String filename) {
    // Sent only after save() returned without an exception, with status already SAVED.
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(intent);
  }

  /**
   * Carries the status so receivers can distinguish a stale file from a missing or unreadable one.
   */
  private void broadcastNotLoaded(String filename) {
    final Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(intent);
  }

  /**
   * Reached only after a fresh read, when the status is FRESH.
   */
  private void broadcastLoaded(Playlist playlist, String filename) {
    if (playlist != null) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The playlist travels as a Parcelable extra, the same way it arrives in EXPAND and SAVE
      // requests.
      intent.putExtra(EXTRA_PLAYLIST, playlist);
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);
    }
  }

  private void broadcastExpanded(Playlist playlist) {
    if (playlist != null) {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_PLAYLIST, playlist);
      // The ID lets the activity that asked for this expansion recognise its result.
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
      sendBroadcast(intent);
    }
  }

  // Methods for querying the status

  static PlaylistStatus readStatus(final ContextWrapper ctx) {
    // Returns UNKNOWN when no status has ever been stored; otherwise the stored enum name is
    // converted back.
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs =
      ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains(PREF_STATUS))) {
      result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * These helpers read the persisted status rather than the field, so any component with a context
   * can query it without reaching the service.
   */
  static boolean isExpanding(final ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  @SuppressWarnings("WeakerAccess")
  static boolean isSavingOrExpanding(final ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  /** {@inheritDoc} */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
    // worker is still busy with an earlier request.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (serializer != null) {
          // The serializer's state is set directly; the worker sees it through isCancelled() after
          // open and in onHandleIntent.
          serializer.state = TaskState.CANCELLED;
        }
        if (builder != null) {
          builder.cancel();
        }
        // Stopping the service leads to onDestroy; the CANCEL intent itself still goes to super
        // below and is ignored by onHandleIntent.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate() {
    // IntentService sets up its worker thread in super.onCreate(), so that call is needed.
    super.onCreate();
  }

  @Override public void onDestroy() {
    // A serializer that is saving is left alone; only one that is pending or running a load is
    // marked cancelled.
    if ((status != PlaylistStatus.SAVING) && (serializer != null)) {
      if (serializer.isPending() || serializer.isRunning()) {
        serializer.state = TaskState.CANCELLED;
      }
    }
    if ((builder != null) && (builder.isPending() || builder.isRunning())) {
      builder.cancel();
    }
    // super.onDestroy() is called last, after the serializer and builder have been flagged.
    super.onDestroy();
  }

}
