/*
 * Runs in the background over the radio's playlist and brings each item's entry in the audio cache
 * service into line with storage, network and playback state. A cached flag is cleared unless
 * storage is available and radio.isCached confirms the file. Queued cacheable, non-live items
 * start downloading while connected. Stale PLAYING or STREAMING entries become STOPPED. When the
 * bound audio service is on this same playlist, its current item's entry is set to STREAMING,
 * PLAYING or PAUSED. doInBackground reports whether anything changed, and onPostExecute then
 * redraws the list adapter on the UI thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask8 extends AsyncTask
{
   // Package-private field
   Radio30892 radio;

   @Override
   protected final Object doInBackground(Object[] args)
   {
      boolean needRefresh;
      boolean hasPlaylist;
      boolean hasCacheService;
      boolean hasAudioService;
      
      // Store initial service states
      hasPlaylist = (radio.playlist != null);
      hasCacheService = (radio.audioCacheService != null);
      needRefresh = false;

      // Early exit if required services are unavailable
      if (!hasPlaylist || !hasCacheService)
      {
         // Returning false makes onPostExecute skip the adapter refresh.
         return new Boolean(needRefresh);
      }
      
      // Cache network status
      boolean storageAvailable = Settings.isStorageAvailable();
      // Storage and connection states are read once here, so a change during the scan is not seen
      // until the next run.
      boolean connected = NetworkUtils.isConnected();

      // Process logic when radio service is available
      hasAudioService = (radio.audioService != null);
      if (hasAudioService)
      {
         // Check if playlist contains current item
         AudioItem exempt;
         boolean isCurrentInPlaylist;
         
         isCurrentInPlaylist = radio.playlist.isSameAs(
                                            radio.audioService.getPlaylist());
         // The exempt value only matters when isCurrentInPlaylist is true, because both checks
         // that use isExactMatch also require it.
         exempt = isCurrentInPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
         
         int numItems = radio.playlist.size();

         // Cancellation is checked before each item, so a cancelled task stops between items.
         for (int n = 0; n < numItems && !isCancelled(); n++)
         {
            AudioItem item = radio.playlist.getItem(n);
            if (item == null)
               continue;

            String key = item.getUrl();
            
            boolean isExactMatch = AudioItem.isSame(item, exempt);

            // Stop downloads that should no longer run
            if (radio.audioCacheService.containsKey(key))
            {
               CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
               
               // Example: a cached item while storage is unavailable has its flag set false, and
               // needRefresh becomes true.
               if (cacheItem.isCached())
               {
                  // The cached flag is kept only if storage is available and the cached file
                  // exists.
                  boolean preserveItem = false;
                  if (storageAvailable)
                  {
                     if (radio.isCached(key))
                        preserveItem = true;
                  }
                  
                  // Remove if not preserved
                  if (!preserveItem)
                  {
                     radio.audioCacheService.putBoolean(key, false);
                     needRefresh = true;
                  }
               }
               
               // Handle queue items
               CacheState state = cacheItem.getState();
               // Queued items are started only while connected, and only if cacheable and not from a live
               // source.
               if (connected && state == CacheState.QUEUED)
               {
                  if (item.isCacheable() && !item.getSource().isLive())
                  {
                     // The url doubles as the cache key, so this starts the download for the same
                     // entry that was checked.
                     radio.audioCacheService.download(item.getUrl(), false, false);
                  }
               }
               else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
               {
                  // Only the item the service is currently on keeps a PLAYING or STREAMING state;
                  // every other such entry becomes STOPPED.
                  if (!isCurrentInPlaylist || !isExactMatch)
                  {
                     radio.audioCacheService.putEntry(key, CacheState.STOPPED);
                     needRefresh = true;
                  }
               }
            }

            // Update active item state
            if (isCurrentInPlaylist && isExactMatch)
            {
               // This runs after the stop step, so the current item's entry is rewritten and
               // needRefresh is set on every run while it plays or is paused; when it is neither,
               // its entry is left as it was.
               if (radio.audioService.isPlaying())
               {
                  boolean isStreaming = radio.audioService.isStreaming();
                  if (isStreaming)
                  {
                     radio.audioCacheService.putEntry(key, CacheState.STREAMING);
                     needRefresh = true;
                  }
                  else
                  {
                     radio.audioCacheService.putEntry(key, CacheState.PLAYING);
                     needRefresh = true;
                  }
               }
               else if (radio.audioService.isPaused())
               {
                  radio.audioCacheService.putEntry(key, CacheState.PAUSED);
                  needRefresh = true;
               }
            }
         }
      }
      else
      {
         // Only handle cleanup when audio service is absent
         int numItems = radio.playlist.size();

         for (int n = 0; n < numItems && !isCancelled(); n++)
         {
            AudioItem item = radio.playlist.getItem(n);
            if (item == null)
               continue;

            String key = item.getUrl();
            
            if (radio.audioCacheService.containsKey(key))
            {
               CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
               if (cacheItem.isCached())
               {
                  // Keep only flags whose cached file exists while storage is available
                  boolean shouldReset;
                  shouldReset = false;
                  if (storageAvailable)
                  {
                     boolean inCurrentPlaylist = radio.isCached(key);
                     // Here true means the flag is kept, the same rule as in the branch above.
                     shouldReset = inCurrentPlaylist ? true : false;
                  }
                  
                  if (!shouldReset)
                  {
                     radio.audioCacheService.putBoolean(key, false);
                     needRefresh = true;
                  }
               }
            }
         }
      }
      
      return new Boolean(needRefresh);
   }

   @Override
   protected final void onCancelled()
   {
      // Nothing to do here
   }

   @Override
   protected final void onPostExecute(Object result)
   {
      // A cancelled task leaves the list untouched.
      if (isCancelled())
         return;

      Boolean resultObj = (Boolean)result;
      if (!resultObj.booleanValue())
         return;

      // Trigger refresh if necessary
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      // With no adapter set there is nothing to redraw.
      if (adapter != null)
      {
         adapter.notifyDataSetChanged();
      }
   }
}
