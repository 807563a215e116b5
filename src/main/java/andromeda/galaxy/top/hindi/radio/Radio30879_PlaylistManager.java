/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a broadcast carrying the filename, the playlist id or the status name. Each step
 * records a PlaylistStatus twice: in a field and in private shared preferences under the key
 * "STATUS". The static helpers can therefore ask from any ContextWrapper whether work is in
 * progress. Loading reads a serialized file and rejects it when it is too old, and expanding
 * builds a new playlist from four string-array resources and can chain into a save. A cancel
 * request goes through onStartCommand, which sets a flag and cancels the current serializer or
 * builder while the worker thread is busy.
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
 * Each action maps to one branch of onHandleIntent; the base class queues intents so those
 * branches run one after another on a single worker thread, while onStartCommand and onDestroy run
 * on the main thread.
 */
public class Radio30879_PlaylistManager extends IntentService
{
  /** Action for loading a playlist. */
  public static final String ACTION_LOAD = "andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.LOAD";
  /** Action for expanding a playlist. */
  public static final String ACTION_EXPAND = "andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.EXPAND";
  /** Action for saving a playlist. */
  public static final String ACTION_SAVE = "andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.SAVE";
  /** Action for cancelling this service and any operation it is running. */
  public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.action.CANCEL";
  
  /** Extra for the files array resource. */
  public static final String EXTRA_FILES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID";
  /** Extra for the titles array resource. */
  public static final String EXTRA_TITLES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID";
  /** Extra for the descriptions array resource. */
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  /** Extra for the track types array resource. */
  public static final String EXTRA_TRACK_TYPES_RES_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  /** Extra for a playlist. */
  public static final String EXTRA_PLAYLIST = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST";
  /** Extra for a playlist's Id. */
  public static final String EXTRA_PLAYLIST_ID = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID";
  /** Extra for a playlist filename. */
  public static final String EXTRA_FILENAME = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME";
  /** Extra for the maximum age of a playlist file. */
  public static final String EXTRA_MAX_AGE_MILLISECS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /** Extra for a boolean value specifying to save playlist after expanding. */
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /** Extra for the status name. */
  public static final String EXTRA_STATUS = "andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS";
    
  /**
   * Hold the task most recently started so the main thread can cancel it; volatile makes the
   * worker thread's new assignments visible there.
   */
  private volatile PlaylistSerializer serializer;
  private volatile PlaylistBuilder builder;
  /**
   * Only ever set to true, so after a cancel any later load or expand handled by this same
   * instance reports a cancelled status.
   */
  private volatile boolean cancelled;
  /**
   * Mirrors the stored preference value; broadcastError and the not-loaded broadcast read it for
   * EXTRA_STATUS.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Radio30879_PlaylistManager()
  {
    // The simple class name becomes the name of the IntentService worker thread.
    super(Radio30879_PlaylistManager.class.getSimpleName());
  }
  
  /**
   * Returns a playlist only when the serializer opened the file without being cancelled or failing
   * and the file passed the age check; otherwise it returns null with status STALE, NOT_FOUND or
   * ERROR_LOADING, or with LOADING left as it was when the serializer was cancelled or failed.
   */
  private Playlist loadSavedPlaylist(String filename, long maxAge)
  {
    Playlist savedPlaylist = null;

    serializer = new PlaylistSerializer();
    if (serializer == null)
    {
      return savedPlaylist;
    }

    try
    {
      // Captured before opening, so the age is measured from when this load started rather than
      // after the file is read.
      long processingStarted = System.currentTimeMillis();

      serializer.open(this, filename);  // file may not exist
      if (!serializer.isCancelled() && !serializer.isFailed())
      {
        long age = processingStarted - serializer.timestamp;
        // A maxAge of zero or less turns the check off. With the 86400000 default and a timestamp
        // 90000000 ms before the start, age exceeds maxAge and the file is stale; a negative age,
        // meaning a timestamp in the future, is treated as stale too.
        if ((maxAge > 0) && (age < 0 || age > maxAge))
        {
          setStatus(PlaylistStatus.STALE);
          savedPlaylist = null;
        }
        else
        {
          // readPlaylist can still throw IOException, which lands in the catch below as
          // ERROR_LOADING.
          savedPlaylist = serializer.readPlaylist(this); // file does exist

          setStatus(PlaylistStatus.FRESH);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is caught ahead of IOException because it is a subclass, so a
      // missing file is reported as NOT_FOUND and not as a loading error.
      Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }

    return savedPlaylist;
  }

  /**
   * Reads the status stored in the shared preferences.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    // Stays UNKNOWN when the preferences or the key are missing; the stored text is the name()
    // written by setStatus, turned back into the enum by valueOf.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences settings = wrapper.getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager", Context.MODE_PRIVATE);
    if ((settings != null) && settings.contains("STATUS"))
    {
      status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    
    return status;
  }

  /**
   * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast without
   * touching the file; otherwise the status moves to SAVING, then to SAVED with a saved broadcast
   * or to ERROR_SAVING with an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // Set before the write so that onDestroy sees SAVING and leaves this serializer running rather
    // than cancelling a half-written file.
    setStatus(PlaylistStatus.SAVING);

    serializer = new PlaylistSerializer(playlist);

    if (serializer == null)
    {
      return;
    }
    
    try
    {
      serializer.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  private void broadcastSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(broadcastIntent);
  }
  
  private void setStatus(PlaylistStatus newStatus)
  {
    // The field is updated first, then the preference; commit writes synchronously, so a
    // readStatus call right after returns the new value.
    status = newStatus;

    SharedPreferences settings = getSharedPreferences("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager", Context.MODE_PRIVATE);
    if (settings == null)
      return;
    
    SharedPreferences.Editor editor = settings.edit();
    if (editor == null)
      return;
    
    editor.putString("STATUS", newStatus.name());
    
    editor.commit();
  }
  
  /**
   * Sends the current status name, so callers must call setStatus before this; filename and
   * playlist id are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null)
    {
    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  /**
   * Checks the status stored in the shared preferences.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    // Reads the stored preference rather than the field, so it works from any component without a
    // reference to the running service.
    PlaylistStatus status = readStatus(wrapper);
    
    return status == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Checks the status stored in the shared preferences.
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = readStatus(wrapper);
    
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Checks the status stored in the shared preferences.
   */
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = readStatus(wrapper);
    
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  @Override
  public void onDestroy()
  {
    // During a save the serializer is left alone so the file can finish; in any other state a
    // running serializer is marked cancelled.
    if (status != PlaylistStatus.SAVING)  // otherwise, wait for save operation to complete
    {
      if ((serializer != null) && (serializer.isRunning() || serializer.isRunning()))
      {
        serializer.state = TaskState.CANCELLED;
      }
    }

    if ((builder != null) && (builder.isRunning() || builder.isDone()))
    {
      builder.cancel();
    }
    
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Each branch sets a starting status first, so the static helpers report work in progress for
    // the whole time the branch runs.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // default maximum age: 24 hours
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);
          
          // Cancellation is checked before the result, so a cancel that arrives during the load
          // wins even when a playlist was read.
          if (cancelled || ((serializer != null) && serializer.isCancelled()) || ((builder != null) && builder.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (loadedPlaylist != null)
          {
            if (loadedPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              broadcastIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastIntent);
            }
          }
          else
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why nothing loaded, e.g. STALE, NOT_FOUND or
            // ERROR_LOADING.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
          }
        }
      }
      else if(ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        
        Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        if (playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String)null, (String)null);
          return;
        }
        String playlistId = playlist.getId();
        
        // A missing extra gives resource id 0, which is passed as-is to getStringArray.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean saveAfterExpanding = false;
        // The save flag is read only when the filename is not empty; a null filename passes this
        // check, and savePlaylist then rejects it with ERROR_SAVING.
        if (!"".equals(filename))
        {
          saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        }

        Playlist expandedPlaylist = null;

        // Checked before any builder is created, so an instance that has already been cancelled
        // does no resource work.
        if (cancelled)
        {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, playlist.getId());
            return;
        }
        else if (playlist != null)
        {
          Resources res = getResources();
          if (res != null)
          {
            builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
            if (builder != null)
            {
              final String[] files = res.getStringArray(filesResId);
              final String[] titles = res.getStringArray(titlesResId);
              final String[] descriptions = res.getStringArray(descriptionsResId);
              final String[] trackTypes = res.getStringArray(trackTypesResId);

              // Title, description, category and image URL are copied from the incoming playlist,
              // and the four resource arrays are handed together to addTracks to form the tracks.
              expandedPlaylist = builder
                  .setTitle(playlist.getTitle())
                  .setDescription(playlist.getDescription())
                  .setCategory(playlist.getCategory())
                  .setImageUrl(playlist.getImageUrl())
                  .addTracks(files, titles, descriptions, trackTypes)
                  .build();

            }
          }
        }
        
        // The builder may have been cancelled from onStartCommand while build ran, so this is
        // checked before the result is trusted.
        if ((builder != null) && builder.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError((String)null, playlistId);
        }
        else if (expandedPlaylist != null)
        {
          // The expanded broadcast goes out before any save, so receivers get the playlist even if
          // the save fails; savePlaylist then moves the status on to SAVED or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          
          if (expandedPlaylist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            sendBroadcast(broadcastIntent);
          }

          if ((expandedPlaylist != null) && saveAfterExpanding)
          {
            savePlaylist(expandedPlaylist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String)null, playlistId);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // Set here and again inside savePlaylist, so a rejected save still passes through SAVING
        // before ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        
        final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // handled in onStartCommand()
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a cancel takes effect while the
    // worker thread is still busy with an earlier request.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action))
      {
        cancelled = true;

        if (serializer != null)
        {
          // Sets the serializer's state field directly; the load path checks isCancelled after the
          // serializer returns.
          serializer.state = TaskState.CANCELLED;
        }

        if (builder != null)
        {
          builder.cancel();
        }
        
        // stopSelf ends the service after the queued work, and onDestroy then cancels whatever is
        // still running unless a save is under way.
        stopSelf();
      }
    }
    
    // The base class still queues the cancel intent, and onHandleIntent takes no action for it.
    return super.onStartCommand(intent, flags, startId);
  }
}
