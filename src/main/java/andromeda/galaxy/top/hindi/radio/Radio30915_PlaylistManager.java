/*
 * Runs playlist work on the IntentService worker thread: it loads a serialized playlist from a
 * file with a freshness check, saves one, or expands a playlist with tracks from string-array
 * resources and can save the result. Each action reports its outcome as a broadcast intent. Each
 * status change is stored in a field and also in private SharedPreferences, so the static helpers
 * such as isLoading can check progress from any ContextWrapper without holding the service.
 * Cancellation arrives through onStartCommand on the main thread, which flags this instance and
 * the current serializer or builder; the worker checks those flags after loading and after
 * building.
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

public class Radio30915_PlaylistManager extends IntentService {

  /**
   * Name of the SharedPreferences file that holds the persisted status; getStatusFromPrefs and
   * setStatus must both use it.
   */
  public static final String PREFS_KEY = "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager";
  public static final String PREFS_STATUS_KEY = "STATUS";

  /**
   * A LOAD intent reads EXTRA_FILENAME and the optional EXTRA_MAX_AGE_MILLISECS.
   */
  public static final String ACTION_LOAD =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.LOAD";
  public static final String EXTRA_FILENAME =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * A SAVE intent carries the playlist as a Parcelable in EXTRA_PLAYLIST and the target file in
   * EXTRA_FILENAME.
   */
  public static final String ACTION_SAVE =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.SAVE";
  public static final String EXTRA_PLAYLIST =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";

  /**
   * An EXPAND intent carries EXTRA_PLAYLIST, the four resource ids below, and optionally
   * EXTRA_FILENAME plus EXTRA_SAVE_AFTER_EXPANDING.
   */
  public static final String ACTION_EXPAND =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.EXPAND";
  public static final String EXTRA_FILES_RES_ID =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  public static final String ACTION_CANCEL =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.action.CANCEL";

  public static final String BROADCAST_PLAYLIST_SAVED =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_SAVED";

  public static final String BROADCAST_PLAYLIST_LOADED =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

  /**
   * Carries a PlaylistStatus name on error and not-loaded broadcasts, so receivers can tell STALE,
   * NOT_FOUND and ERROR_LOADING apart.
   */
  public static final String EXTRA_STATUS =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";

  public static final String BROADCAST_PLAYLIST_EXPANDED =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  public static final String EXTRA_PLAYLIST_ID =
    "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

  public static final String BROADCAST_ERROR =
    "andromeda.galaxy.top.hindi.de.Radio30915.PlaylistManager.broadcast.ERROR";

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
   * once set, it stays set for this instance.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced on every load or save, and the builder on every expand, so that a cancel request
   * reaches the object currently doing the work.
   */
  private volatile PlaylistSerializer serializer;
  private volatile PlaylistBuilder builder;

  /**
   * The name passed to IntentService names its worker thread.
   */
  public Radio30915_PlaylistManager() {
    super("Radio30915_PlaylistManager");
  }

  /**
   * Load a playlist from a file, checking whether it's stale.
   *
   * @param filename file to load from
   * @param maxAgeMilliseconds maximum accepted age; zero or less accepts any age
   * @return Playlist object, if don't exist, not within age limit, or on error: null
   */
  private Playlist loadSavedPlaylist(final String filename, final long maxAgeMilliseconds) {
    String statusMessage = "";
    Playlist result = null;
    statusMessage = "Checking for playlist: " + filename;
    // The serializer is stored in the field before opening, so a cancel that arrives during open
    // can mark it cancelled.
    this.serializer = new PlaylistSerializer();
    if (null != this.serializer) {
      try {
        final long now = System.currentTimeMillis();
        this.serializer.open(this, filename);
        // nothing is done when loading was cancelled or failed
        if (!this.serializer.isCancelled() && !this.serializer.isFailed()) {
          final long age = now - this.serializer.timestamp;
          // Example: with the default limit of 86,400,000 ms and a file timestamp two days old,
          // age is 172,800,000, which exceeds the limit, so the file is rejected. A negative age,
          // from a timestamp later than now, is also rejected, while a limit of zero or less skips
          // the check.
          if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds))) {
            // loaded, but not "new"
            statusMessage = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
            this.setStatus(PlaylistStatus.STALE);
          } else {
            // rehydrate playlist from serializer data
            result = this.serializer.readPlaylist(this);
            statusMessage = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
            this.setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException e) {
        statusMessage = "File not found, VAVAVOOM: " + filename;
        Log.w("PlaylistManager", statusMessage);
        this.setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        // Returns null like the other failure paths; the caller then sends a not-loaded broadcast
        // that carries ERROR_LOADING.
        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  /**
   * Reads the status that setStatus last stored, or UNKNOWN if none was ever stored. The stored
   * string is turned back into an enum constant with valueOf, so it must be the name of a
   * PlaylistStatus constant.
   */
  static PlaylistStatus getStatusFromPrefs(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs =
      context.getSharedPreferences(
        PREFS_KEY,
        Context.MODE_PRIVATE
      );
    if ((null != prefs) && prefs.contains(PREFS_STATUS_KEY)) {
      result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * Changes the in-memory status and the persisted one together. commit writes synchronously, so a
   * static helper called right after sees the new value.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    this.status = newStatus;
    final SharedPreferences prefs =
      this.getSharedPreferences(
        PREFS_KEY,
        Context.MODE_PRIVATE
      );
    if (null != prefs) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (null != editor) {
        editor.putString(PREFS_STATUS_KEY, newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * The status name is always included; the filename and playlist id are added only when the
   * caller has them.
   */
  private void broadcastError(final String filename, final String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (null != filename) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (null != playlistId) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    this.sendBroadcast(broadcastIntent);
  }

  /**
   * Save a playlist to a file.
   *
   * @param playlist to save
   * @param filename to save in
   */
  private void savePlaylist(final Playlist playlist, final String filename) {
    // A null playlist, a null filename or an empty filename are each reported as ERROR_SAVING
    // without touching the serializer.
    if (null == playlist || null == filename || "".equals(filename)) {
      // bad args
      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(filename, null);
    } else {
      this.setStatus(PlaylistStatus.SAVING);
      this.serializer = new PlaylistSerializer(playlist);
      if (null != this.serializer) {
        try {
          this.serializer.save(this, filename);
          this.setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        }
        catch (IOException e) {
          e.printStackTrace();
          this.setStatus(PlaylistStatus.ERROR_SAVING);
          this.broadcastError(filename, null);
        }
      }
    }
  }

  private void broadcastSaved(final String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    this.sendBroadcast(broadcastIntent);
  }

  /**
   * True only during an expansion; isLoading and isSaving below also count EXPANDING as busy,
   * because an expansion may end with a save.
   */
  static boolean isExpanding(ContextWrapper context) {
    boolean result = false;
    final PlaylistStatus status = getStatusFromPrefs(context);
    result = (status == PlaylistStatus.EXPANDING);
    return result;
  }

  static boolean isLoading(ContextWrapper context) {
    boolean result = false;
    final PlaylistStatus status = getStatusFromPrefs(context);
    result = (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    return result;
  }

  static boolean isSaving(ContextWrapper context) {
    boolean result = false;
    final PlaylistStatus status = getStatusFromPrefs(context);
    result = (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Runs on the main thread before IntentService queues the intent, so a cancel request takes
   * effect even while the worker is busy with an earlier intent. The cancel intent is still passed
   * to super afterwards, and onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        this.cancelled = true;
        if (null != this.serializer) {
          this.serializer.state = TaskState.CANCELLED;
        }
        if (null != this.builder) {
          this.builder.cancel();
        }
        // Asks for the service to stop, which leads to onDestroy once the service shuts down.
        this.stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A save that is under way is left to finish, so the file is not left half written; a pending
    // or running load is marked cancelled.
    if (this.status != PlaylistStatus.SAVING) {
      // Don't cancel a save operation
      if (null != this.serializer) {
        if (this.serializer.isRunning() || this.serializer.isPending()) {
          this.serializer.state = TaskState.CANCELLED;
        }
      }
    }
    if (null != this.builder && (this.builder.isRunning() || this.builder.isPending())) {
      this.builder.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null != intent) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, which is one day.
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
        if( (null == filename) || "".equals(filename)) {
          // bad args
          this.setStatus(PlaylistStatus.ERROR_LOADING);
          this.broadcastError(filename, null);
        } else {
          final Playlist playlist = this.loadSavedPlaylist(filename, maxAge);
          // The cancellation check runs after the load returns, so a load cancelled partway
          // reports CANCELLED_LOADING rather than not-loaded, even if a playlist came back.
          if (this.cancelled || (null != this.serializer && this.serializer.isCancelled()) ||  (null != this.builder && this.builder.isCancelled())) {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            this.broadcastError(filename, null);
          }
          else {
            if (null != playlist) {
              broadcastLoaded(playlist, filename);
            } else {
              // Covers the stale, missing, failed and IO-error cases; the status inside the
              // broadcast says which one happened.
              this.broadcastNotLoaded(filename);
            }
          }
        }
      } else if(ACTION_EXPAND.equals(action)) {
        this.setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        if (null == playlist) {
          // error: bad args
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        } else {
          final String playlistId = playlist.getId();
          // Each of the four ids must name a string-array resource; the default 0 is not a valid
          // resource id.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Only an empty string turns saving off here. A null filename with the flag set gives
          // true, and savePlaylist then reports ERROR_SAVING after the expanded broadcast has been
          // sent.
          final boolean saveAfterExpanding =
            !"".equals(filename) &&
              intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
          ;
          Playlist expandedPlaylist = null;
          // A cancel received before this intent started stops the expansion before any resources
          // are read.
          if (this.cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlist.getId());
            return;
          } else if (null != playlist) {
            final Resources resources = this.getResources();
            if (null != resources) {
              // The new builder is stored in the field before building starts, so a cancel that
              // arrives during addTracks or build can reach it.
              this.builder = new PlaylistBuilder(
                playlist.getId(),
                playlist.getActivityClassName()
              );
              if (null != this.builder) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The expanded playlist keeps the id, activity class name, title, image,
                // description and category of the incoming playlist; only the tracks come from the
                // resource arrays.
                expandedPlaylist = this.builder
                  .setTitle(playlist.getTitle())
                  .setImageUrl(playlist.getImageUrl())
                  .setDescription(playlist.getDescription())
                  .setCategory(playlist.getCategory())
                  .addTracks(files, titles, descriptions, trackTypes)
                  .build();
              }
            }
          }
          // A cancelled builder is checked first, so a partly built result is never broadcast or
          // saved.
          if ((null != this.builder && this.builder.isCancelled())) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
          }
          else {
            if (null != expandedPlaylist) {
              // EXPANDED is set and broadcast before any save, so the status then moves on to
              // SAVING and SAVED, or to ERROR_SAVING.
              this.setStatus(PlaylistStatus.EXPANDED);
              if (null != expandedPlaylist) {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                this.sendBroadcast(broadcastIntent);
              }
              if (saveAfterExpanding) {
                this.savePlaylist(expandedPlaylist, filename);
              }
            } else {
              this.setStatus(PlaylistStatus.ERROR_EXPANDING);
              this.broadcastError(null, playlistId);
            }
          }
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again, or it sets ERROR_SAVING if the arguments are bad.
        this.setStatus(PlaylistStatus.SAVING);
        final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        this.savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
          // cancelling is handled in onStartCommand()
      }                 
    }
  }

  /**
   * Includes the current status so receivers learn why no playlist came back.
   */
  private void broadcastNotLoaded(final String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    this.sendBroadcast(broadcastIntent);
  }

  /**
   * Sends nothing when the playlist is null; onHandleIntent only calls it with a non-null
   * playlist.
   */
  private void broadcastLoaded(final Playlist playlist, final String filename) {
    if (null != playlist) {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
      this.sendBroadcast(broadcastIntent);
    }
  }

}
