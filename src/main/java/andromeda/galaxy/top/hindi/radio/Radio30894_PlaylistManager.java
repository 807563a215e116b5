/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome as a broadcast carrying the playlist, file name, id or status
 * name. Each step writes the current PlaylistStatus both to a field and to private
 * SharedPreferences, so other components can poll it through the static getStatus, isLoading,
 * isExpanding and isSaving helpers. Cancel requests arrive on the main thread in onStartCommand.
 * They set a volatile flag and cancel the current serializer or builder, which the worker checks
 * after loading or building. An expand request can save straight away, in the same worker call.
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
 * An {@link IntentService} that loads, expands and saves playlists on its worker thread
 * and reports the results through broadcasts.
 */
public class Radio30894_PlaylistManager extends IntentService {

  /**
   * Set on the worker thread and read from onStartCommand and onDestroy on the main thread;
   * volatile makes the newest task visible to both.
   */
  private volatile PlaylistBuilder builder;
  private volatile PlaylistSerializer serializer;
  /**
   * Only ever set to true, in onStartCommand, so once a cancel arrives every later load or expand
   * handled by this instance reports a cancelled status.
   */
  private volatile boolean cancelled;


  /**
   * Mirrors the last value written by setStatus. The broadcasts read it for EXTRA_STATUS and
   * onDestroy reads it to decide whether to cancel the serializer.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Radio30894_PlaylistManager() {
    super("Radio30894_PlaylistManager");
  }

  private static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.SAVE";

  private static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.action.CANCEL";

  private static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
  private static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * 86,400,000 ms is 24 hours; used when a load intent carries no EXTRA_MAX_AGE_MILLISECS.
   */
  private static final long default_max_age_millisecs = 86400000L;

  private static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.ERROR";
  private static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";



    private static final String BROADCAST_LOADED = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";

  private static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";


  private static final String SHARED_PREFS_NAME = "andromeda.galaxy.top.hindi.de.Radio30894.PlaylistManager";
  private static final String SHARED_PKEY_STATUS = "STATUS";


  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {

    // A serializer is left alone while a save is in progress, so destroying the service does not
    // mark that write as cancelled. Load serializers and builders still running are cancelled.
    if (status != PlaylistStatus.SAVING && serializer != null
            && (serializer.isRunning() || serializer.isPending())) {
      serializer.state = TaskState.CANCELLED;
    }
    if (builder != null && (builder.isRunning() || builder.isPending())) {
      builder.cancel();
    }

    super.onDestroy();
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {
      final String action = intent.getAction();

      // Cancel is handled here rather than in onHandleIntent because the worker handles intents
      // one at a time; a cancel queued behind a long load would only run after it finished.
      if (ACTION_CANCEL.equals(action)) {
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
    // The cancel intent is still passed on and queued, but onHandleIntent does nothing for it.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * The IntentService calls this method from the default worker thread with the intent that started the service.
   * When this method returns, IntentService stops the service, as appropriate.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      Playlist playlist = null;

      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                default_max_age_millisecs);

        // A null or empty name is reported as ERROR_LOADING without touching storage.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);

        } else {
          playlist = loadPlaylist(filename, maxAgeMillisecs);

          // The cancel check comes before the null check. A load cut short by a cancel is
          // therefore reported as CANCELLED_LOADING rather than as not loaded.
          if (cancelled || (serializer != null && serializer.isCancelled())
                  || (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);

          } else if (playlist != null) {
            broadcastLoaded(playlist, filename);

          } else {
            // Reached for a missing, stale or unreadable file. EXTRA_STATUS then carries the
            // status that loadPlaylist set (NOT_FOUND, STALE, ERROR_LOADING), or LOADING if the
            // serializer reported failure.
            broadcastNotLoaded(filename);
          }
        }

      } else if (ACTION_EXPAND.equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);

        final Playlist stubPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);

        if (stubPlaylist != null) {
          final String playlistId = stubPlaylist.getId();

          // Resource ids default to 0 when absent, and getStringArray throws
          // Resources.NotFoundException for 0. All four extras must name string-array resources.
          final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

          final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

          final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

          final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          final String filename = intent.getStringExtra(EXTRA_FILENAME);

          boolean saveAfterExpanding = false;
          final String prop = filename;
          // A null filename also passes this test, so the save flag is read whenever the name is
          // not the empty string.
          if (!"".equals(prop)) {
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                    saveAfterExpanding);
          }
          Playlist expandedPlaylist = null;

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, stubPlaylist.getId());
            return;

          } else if (stubPlaylist != null) {
            Resources res = getResources();

            if (res != null) {
              builder = new PlaylistBuilder(stubPlaylist.getId(), stubPlaylist.getActivityClassName());
              if (builder != null) {
                String[] fileNameList = res.getStringArray(filesId);
                String[] titleList = res.getStringArray(titlesId);
                String[] descriptionList = res.getStringArray(descriptionsId);
                String[] trackTypeList = res.getStringArray(trackTypesId);

                expandedPlaylist = builder.setName(stubPlaylist.getName())
                        .setImageUrl(stubPlaylist.getImageUrl()).setCategory(stubPlaylist.getCategory())
                        .setDescription(stubPlaylist.getDescription()).addTracks(fileNameList, titleList,
                                descriptionList, trackTypeList)
                        .build();
              }
            }
          }
          // The builder can be cancelled from the main thread while build() runs; that case takes
          // priority over any partly built result.
          if (builder != null && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // With saveAfterExpanding set, broadcastExpanded goes on to save on this same worker
            // call. The status then moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
            broadcastExpanded(expandedPlaylist,
                    filename,
                    saveAfterExpanding);
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }

      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

        // savePlaylist validates the playlist and name itself and reports its own errors.
        savePlaylist(playlist, filename);

      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand()
      }
    }
  }


  /**
   * Tries to read a playlist from local storage, optionally
   * deciding whether the playlist has become stale or not.
   * <p> The age is the current time minus the last saved time.
   *
   * @return matching Playlist object if found and fresh,
   * otherwise {@code null}.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

    Playlist playlist = null;
    long now = System.currentTimeMillis();
    long then = 0L, age = 0L;

    // Kept in the field so onStartCommand and onDestroy can cancel this read.
    serializer = new PlaylistSerializer();
    if (serializer != null) {
      try {
        // if playlist exists this will contain its ID
        serializer.open(this, filename);

        // If open reports cancelled or failed, no status is set here and null is returned.
        if (!serializer.isCancelled() && !serializer.isFailed()) {
          then = serializer.timestamp;
          age = now - then;

          // A max age of zero or less turns the check off. Example: maxAge 86,400,000 and a file
          // saved 90,000,000 ms ago gives age 90,000,000, which is STALE and returns null. A
          // timestamp later than now makes age negative and is also treated as stale.
          if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);

          } else {
            playlist = serializer.readPlaylist(this);

            setStatus(PlaylistStatus.FRESH);
          }
        }

      } catch (FileNotFoundException e) {
        Log.w("PlaylistManager", "File not found, VAVAVOOM: "
                + filename);
        setStatus(PlaylistStatus.NOT_FOUND);

      } catch (IOException e) {
        e.printStackTrace();

        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }


  static PlaylistStatus getStatus(ContextWrapper context) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Reads the value setStatus persisted, so it works from any component without a service
    // instance. A stored name that no longer matches an enum constant makes valueOf throw
    // IllegalArgumentException.
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(SHARED_PKEY_STATUS)) {
      String s = prefs.getString(SHARED_PKEY_STATUS, PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(s);
    }

    return status;
  }

  private void setStatus(PlaylistStatus status) {
    // The field is set before the preference write so any broadcast sent right after sees the same
    // value.
    this.status = status;
    final SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor;
    if (prefs != null && (editor = prefs.edit()) != null) {
      editor.putString(SHARED_PKEY_STATUS, status.name());

      // commit writes synchronously on the worker thread, so a getStatus call after this returns
      // sees the new status.
      editor.commit();
    }

  }

  private void savePlaylist(Playlist playlist, String filename) {

    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);

    } else {
      // Set again here because the auto-save path from broadcastExpanded reaches this method with
      // status EXPANDED rather than SAVING.
      setStatus(PlaylistStatus.SAVING);

      // Replaces any load serializer in the field. While status is SAVING, onDestroy will not
      // cancel it.
      serializer = new PlaylistSerializer(playlist);

      if (serializer == null) {
        return;
      }

      try {
        serializer.save(this, filename);
        setStatus(PlaylistStatus.SAVED);

        broadcastSaved(filename);

      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
      }
    }
  }


  private void broadcastExpanded(Playlist playlist, String filename, boolean autoSave) {

    // The playlist id is sent as its own extra so receivers can match it without unparceling the
    // playlist.
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_PLAYLIST, playlist);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

      sendBroadcast(intent);
    }
    // Runs even if playlist is null; savePlaylist then reports ERROR_SAVING.
    if (autoSave) {
      savePlaylist(playlist, filename);
    }
  }


  /**
   * Sends nothing for a null playlist; onHandleIntent only calls this with a non-null one.
   */
  private void broadcastLoaded(Playlist playlist, String filename) {

    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_PLAYLIST, playlist);
      intent.putExtra(EXTRA_FILENAME, filename);

      sendBroadcast(intent);
    }
  }

  private void broadcastNotLoaded(String filename) {

    Intent intent = new Intent();
    intent.setAction(BROADCAST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the status name so receivers can tell NOT_FOUND from STALE or ERROR_LOADING.
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);

    sendBroadcast(intent);
  }

  /**
   * Used for load, expand and save failures and cancellations alike. The status name tells
   * receivers which one happened. Filename and id extras are added only when known, so receivers
   * must allow for either being absent.
   */
  private void broadcastError(String filename, String playlistId) {

    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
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


  private void broadcastSaved(String filename) {

    Intent intent = new Intent();
    intent.setAction(BROADCAST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    sendBroadcast(intent);
  }

  /**
   * True only while an expand is in progress, judged from the persisted status, which may lag
   * behind if the service was killed mid-task.
   */
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING also counts as loading.
    return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING also counts as saving, since an expand may end in an automatic save.
    return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
  }

}
