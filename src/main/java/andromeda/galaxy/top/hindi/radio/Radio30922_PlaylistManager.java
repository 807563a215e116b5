/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast. LOAD runs loadPlaylist and then broadcasts
 * loaded, not-loaded or error. EXPAND fills a PlaylistBuilder from four resource string arrays and
 * can chain into savePlaylist. SAVE calls savePlaylist directly. Every step records a
 * PlaylistStatus through setStatus into private shared preferences, which the static queries read
 * back from other components. The volatile serializer, builder and cancelled fields are shared
 * with onStartCommand and onDestroy, which run on the main thread and can cancel the worker's
 * current task.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio30922_PlaylistManager extends IntentService {
   
   /**
    * Replaced by each load or save and by each expansion; the main thread reads these to cancel
    * whatever task the worker is running.
    */
   private volatile PlaylistSerializer serializer;
   private volatile PlaylistBuilder builder;   
   
   /**
    * Set only by a CANCEL intent and never reset here, so every later job handled by this instance
    * sees it as true.
    */
   private volatile boolean cancelled;
   /**
    * In-memory copy of the last status; setStatus keeps it in step with the preference that
    * getStatus reads.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   public Radio30922_PlaylistManager() {
      super("Radio30922_PlaylistManager");
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }
   
   /**
    * Cancel any pending serializer or builder work
    */
   @Override
   public void onDestroy() {
      
      // While the status is SAVING, the serializer is not marked cancelled.
      if (status != PlaylistStatus.SAVING &&
          serializer != null && (serializer.isPending() || serializer.isRunning())) {
         
         // A save in progress is left to complete.
         
         serializer.state = TaskState.CANCELLED;
      }
      if (builder != null && (builder.isPending() || builder.isRunning())) {
         
         builder.cancel();
      }
      
      super.onDestroy();
   }
   
   /**
    * A cancel request is handled here, before it is queued behind running work
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {      
      // onStartCommand runs on the main thread, so a cancel flag set here reaches the worker even
      // while an earlier intent is still in onHandleIntent.
      if (intent != null) {
         final String action = intent.getAction();
         
         if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.CANCEL".equals(action)) {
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
      // The CANCEL intent is still queued by the superclass and later reaches the empty CANCEL
      // branch in onHandleIntent.
      return super.onStartCommand(intent, flags, startId);
   }
   
   /*
   // ================================================================================
   // ===== Handle Intents
   // ================================================================================
   */
      
   @Override
   protected void onHandleIntent(Intent intent) {
      
      // IntentService can deliver a null intent, for example when the service is restarted, so
      // there is nothing to handle.
      if (intent == null) { return; }
      
      final String action = intent.getAction();
      
      /*
       * Loading of a playlist from file
       */
      if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.LOAD".equals(action)) {
         
         setStatus(PlaylistStatus.LOADING);
         
         final String FILENAME = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
         // A missing extra gives a one-day limit; a value of zero or less turns the age check in
         // loadPlaylist off.
         final long MAX_AGE = intent.getLongExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS); 
         
         if (FILENAME != null && !"".equals(FILENAME)) {
            
            final Playlist playlist = loadPlaylist(FILENAME, MAX_AGE);
            
            // Cancellation is checked after loading, because onStartCommand may have flagged it or
            // marked the serializer while the worker was reading the file.
            if (!cancelled &&
                (serializer == null || !serializer.isCancelled()) &&
                (builder == null || !builder.isCancelled())) {
               
               if (playlist != null) {
                  broadcastLoaded(playlist, FILENAME);      
               } else {
                  // A null playlist covers not-found, stale, I/O error and a failed open; the
                  // status sent with the broadcast tells which.
                  broadcastNotLoaded(FILENAME);
               }
            } else {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(FILENAME, null);
            }
         } else {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(FILENAME, null);
         }
      
      /*
       * Expansion of the Playlist object
       */
      } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.EXPAND".equals(action)) {
         
         setStatus(PlaylistStatus.EXPANDING);
         
         final Playlist PLAYLIST = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
         
         if (PLAYLIST != null) {
            
            final String playlistId = PLAYLIST.getId();
         
            // A missing id stays 0, and getStringArray throws Resources.NotFoundException for it,
            // so all four resource ids must be supplied.
            final int FILES_RES_ID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILES_RES_ID", 0);
            final int TITLES_RES_ID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int DESCRIPTIONS_RES_ID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int TRACK_TYPES_RES_ID = intent.getIntExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String FILENAME = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
            
           // A null FILENAME passes the empty-string test, so the flag then depends only on the
           // extra, and savePlaylist rejects the null name with ERROR_SAVING.
           final boolean SAVE_AFTER_EXPANSION = !("".equals(FILENAME)) && 
           intent.getBooleanExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            
            Playlist expandedPlaylist = null;
            
            // A cancel that arrived before expansion starts ends the job without creating a
            // builder.
            if (cancelled) {
               
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, PLAYLIST.getId());
               return;
               
            } else if (PLAYLIST != null) {
               
               final Resources resources = getResources();
               if (resources != null) {
                  
                  // Stored in the field before building so that onStartCommand or onDestroy can
                  // cancel this builder mid-build.
                  builder = new PlaylistBuilder(PLAYLIST.getId(), PLAYLIST.getActivityClassName());
                  
                  if (builder != null) {
                     
                     final String[] FILES = resources.getStringArray(FILES_RES_ID);
                     final String[] TITLES = resources.getStringArray(TITLES_RES_ID);
                     final String[] DESCRIPTIONS = resources.getStringArray(DESCRIPTIONS_RES_ID);
                     final String[] TRACK_TYPES = resources.getStringArray(TRACK_TYPES_RES_ID);
                     
                     // Start index and the play, repeat and shuffle modes are copied from the
                     // incoming playlist; only the tracks come from the resource arrays.
                     expandedPlaylist = builder
                                        .setStartIndex(PLAYLIST.getStartIndex())
                                        .setPlayMode(PLAYLIST.getPlayMode())
                                        .setRepeatMode(PLAYLIST.getRepeatMode())
                                        .setShuffleMode(PLAYLIST.getShuffleMode())
                                        .setTracks(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES)
                                        .build();
                  }                      
               } 
            }
            
            // A builder cancelled during build reports CANCELLED_EXPANDING even if build returned
            // a playlist.
            if (builder != null && builder.isCancelled()) {
               
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlistId);
               
            } else {
               
               if (expandedPlaylist != null) {
                  
                  setStatus(PlaylistStatus.EXPANDED);
                  broadcastExpanded(expandedPlaylist);
                  
                  if (SAVE_AFTER_EXPANSION) {
                     
                     // The expanded playlist is broadcast before saving, so listeners get it even
                     // if the save fails; savePlaylist then moves the status on from EXPANDED to
                     // SAVED or ERROR_SAVING.
                     savePlaylist(expandedPlaylist, FILENAME);
                  }
               } else {
                  
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
         } else {
            
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
         }
      
   
      } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.SAVE".equals(action)) {
         
         setStatus(PlaylistStatus.SAVING);
         
         final Playlist PLAYLIST = intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST");
         final String FILENAME = intent.getStringExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME");
            
         // Null or empty inputs are left to savePlaylist, which broadcasts the error.
         savePlaylist(PLAYLIST, FILENAME);
         
      } else if ("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.action.CANCEL".equals(action)) {

         // Cancellation is handled in onStartCommand()
      }
   }
   
   /**
    * Attempt to load saved playlist file.
    * @param FILENAME
    * @param MAX_AGE maximum age in milliseconds, no limit if not positive
    * @return loaded Playlist object or null
    */
   private Playlist loadPlaylist(final String FILENAME, final long MAX_AGE) {
      Playlist loadedPlaylist = null;
      
      // Each load gets a fresh serializer, which also becomes the one a cancel request acts on.
      serializer = new PlaylistSerializer();
                        
      if (serializer != null) {         
         
         try {               
            // The time is taken before opening, so the time spent opening the file does not count
            // toward its age.
            final long MILLISECS_NOW = System.currentTimeMillis();               
            serializer.open(this, FILENAME);
            
            // If the open was cancelled or failed, no playlist is read and the status stays
            // LOADING unless a cancel check in onHandleIntent changes it.
            if (!serializer.isCancelled() && !serializer.isFailed()) {
               
               // Example: now 1,000,000 and timestamp 900,000 give an age of 100,000 ms, well
               // under the default 86,400,000, so the file is read. A timestamp later than now
               // gives a negative age, which is treated as stale.
               long fileAge = MILLISECS_NOW - serializer.timestamp;
               if (MAX_AGE > 0 &&
                  (fileAge < 0 || fileAge > MAX_AGE)) {

                  // A stale file is not read; loadedPlaylist stays null, so the caller broadcasts
                  // not-loaded with status STALE.
                  setStatus(PlaylistStatus.STALE);
                  
                  
               } else {
                  
                  loadedPlaylist = serializer.readPlaylist(this);
                  
                  setStatus(PlaylistStatus.FRESH);
                  
               }               
            } 

         } catch (FileNotFoundException fnfe) {

            final String MESSAGE = "File not found, VAVAVOOM: " + FILENAME;
            Log.w("PlaylistManager", MESSAGE);
            setStatus(PlaylistStatus.NOT_FOUND);

         } catch (IOException ioe) {

            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         } 
      }
      return loadedPlaylist;
   }
   
   /**
    * Broadcast error message with FILENAME and/or PLAYLIST_ID as additional info
    * @param FILENAME (may be null)
    * @param PLAYLIST_ID (may be null)
    */
   private void broadcastError(final String FILENAME, final String PLAYLIST_ID) {

      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.ERROR");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

      // Carries the status most recently set by the caller, so receivers can tell a cancel from an
      // error.
      broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());

      if (FILENAME != null) {
         broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", FILENAME);
      }
      if (PLAYLIST_ID != null) {
         broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", PLAYLIST_ID);
      }
      sendBroadcast(broadcastIntent);
   }
   

   /**
    * Serialize Playlist
    * @param PLAYLIST (may be null, in which case error is broadcast)
    * @param FILENAME (may be null or empty in which case error is broadcast)
    */
   private void savePlaylist(final Playlist PLAYLIST, final String FILENAME) {
      // A null or empty name and a null playlist all fall through to the ERROR_SAVING path at the
      // end.
      if (PLAYLIST != null && FILENAME != null && !"".equals(FILENAME)) {
         
         setStatus(PlaylistStatus.SAVING);
         
         // Stored in the field so that onDestroy can see the save; it leaves a save alone while
         // the status is SAVING.
         serializer = new PlaylistSerializer(PLAYLIST);

         if (serializer != null) {
            
            try {
               serializer.save(this, FILENAME);
               setStatus(PlaylistStatus.SAVED);

               final Intent BROADCAST_INTENT = new Intent();
               BROADCAST_INTENT.setAction("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_SAVED");
               BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
               
               BROADCAST_INTENT.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", FILENAME);
               
               sendBroadcast(BROADCAST_INTENT);
               // Returning here skips the error status and broadcast that follow.
               return;
               
            } catch (IOException ioe) {
               
               ioe.printStackTrace();              
            }
         }
      }
      // Reached on invalid input or when save throws IOException.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(FILENAME, null);      
   }
   
   /**
    * Broadcast playlist was not loaded from file
    * @param FILENAME
    */
   private void broadcastNotLoaded(final String FILENAME) {
      final Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status is STALE, NOT_FOUND, ERROR_LOADING or LOADING, depending on why nothing was
      // loaded.
      broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.STATUS", status.name());
      broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", FILENAME);
      sendBroadcast(broadcastIntent);
   }
   
   /**
    * Broadcast loaded playlist
    * @param playlist
    * @param FILENAME
    */
   private void broadcastLoaded(final Playlist playlist, final String FILENAME) {
      // onHandleIntent only calls this with a non-null playlist, so the check only matters for
      // other callers.
      if (playlist != null) {
         
         final Intent broadcastIntent = new Intent();
         broadcastIntent.setAction("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_LOADED");
         broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
         
         broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", playlist);
         broadcastIntent.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.FILENAME", FILENAME);
         
         sendBroadcast(broadcastIntent);
      }
   }
   
   /**
    * Broadcast expanded playlist
    * @param PLAYLIST
    */
   private void broadcastExpanded(final Playlist PLAYLIST) {
      if (PLAYLIST != null) {
         
         final Intent BROADCAST_INTENT = new Intent();
         BROADCAST_INTENT.setAction("andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         BROADCAST_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
         
         BROADCAST_INTENT.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST", PLAYLIST);
         // The id is sent separately so receivers can match the result to the playlist they asked
         // to expand.
         BROADCAST_INTENT.putExtra("andromeda.galaxy.top.hindi.de.PlaylistManager.extra.PLAYLIST_ID", PLAYLIST.getId());
         
         sendBroadcast(BROADCAST_INTENT);
      }
   }
   
   /*
    * Set current status and save in PlaylistManager preferences.
    * Can only be used from within the service.
    */
   private void setStatus(final PlaylistStatus val) {      
      // Updated before the preference write so that broadcasts sent right after this call report
      // the new value.
      status = val;
      // Save the status
      final SharedPreferences STATUS_PREFERENCES = getSharedPreferences(
                  "andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager", Context.MODE_PRIVATE);
      if (STATUS_PREFERENCES != null) {         
         SharedPreferences.Editor editPrefs = STATUS_PREFERENCES.edit();               
         if (editPrefs != null) {               
            editPrefs.putString("STATUS", val.name());
            // commit writes synchronously, so a getStatus call made right after this returns sees
            // the new value.
            editPrefs.commit();               
         }
      }
   }

   
   /**
    * Reads the last status written by setStatus and returns UNKNOWN when none has been stored.
    */
   static PlaylistStatus getStatus(final ContextWrapper CONTEXT_WRAPPER) {
      
      PlaylistStatus rStatus = PlaylistStatus.UNKNOWN;

      final SharedPreferences STATUS_PREFERENCES = CONTEXT_WRAPPER.getSharedPreferences(
                  "andromeda.galaxy.top.hindi.de.Radio30922.PlaylistManager", Context.MODE_PRIVATE);
      if (STATUS_PREFERENCES != null &&
          STATUS_PREFERENCES.contains("STATUS")) {
         
         // Enum.valueOf throws IllegalArgumentException for a name that is not a constant;
         // setStatus only stores name() values, so stored strings match.
         rStatus = PlaylistStatus.valueOf(STATUS_PREFERENCES.
                  getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return rStatus;
   }
   
   /**
    * @param CONTEXT_WRAPPER
    * @return true if a playlist is currently being expanded
    */
   static boolean isExpanding(final ContextWrapper CONTEXT_WRAPPER) {
      return (getStatus(CONTEXT_WRAPPER) == PlaylistStatus.EXPANDING);
   }
   
   /**
    * @param CONTEXT_WRAPPER
    * @return true if a playlist is currently being loaded or expanded
    */
   static boolean isLoading(final ContextWrapper CONTEXT_WRAPPER) {
      // EXPANDING counts as loading because an expansion can be followed by a save.
      final PlaylistStatus CURRENT_STATUS = getStatus(CONTEXT_WRAPPER);
      return (CURRENT_STATUS == PlaylistStatus.LOADING || 
              CURRENT_STATUS == PlaylistStatus.EXPANDING);
   }
   
   /**
    * @param CONTEXT_WRAPPER
    * @return true if a playlist is currently being saved or expanded
    */
   static boolean isSaving(final ContextWrapper CONTEXT_WRAPPER) {
      // EXPANDING counts because an expansion may be followed by a save.
      final PlaylistStatus CURRENT_STATUS = getStatus(CONTEXT_WRAPPER);
      return (CURRENT_STATUS == PlaylistStatus.SAVING || 
              CURRENT_STATUS == PlaylistStatus.EXPANDING);
   }

    /** True while a load, expand or save job is under way, as kept in the preferences. */
    static boolean hasSavedPlaylist(ContextWrapper contextWrapper)
    {
        // Depends only on the stored status through isBusy, not on whether any playlist file
        // exists.
        return getStatus(contextWrapper).isBusy();
    }

    /** True while a save is under way, as kept in the preferences. */
    static boolean isUpToDate(ContextWrapper contextWrapper)
    {
        // Compares only the stored status; a finished save, stored as SAVED, returns false.
        return getStatus(contextWrapper) == PlaylistStatus.SAVING;
    }
}
