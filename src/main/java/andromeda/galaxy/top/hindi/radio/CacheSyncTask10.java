/*
 * Brings the cache service's per-item entries into line with the playlist and player in a
 * background thread. For each item with an entry it clears the cached flag when its file is gone,
 * re-sends incomplete queued downloads while connected, and marks non-current items STOPPED. The
 * item the service is on gets PLAYING, STREAMING or PAUSED. Without an audio service only the
 * cached-flag check runs. A true result makes onPostExecute refresh the list adapter.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// AsyncTask for cache state synchronization
final class CacheSyncTask10 extends AsyncTask<Object, Object, Object> 
{
    /**
     * This must be set before execute(), because doInBackground dereferences it without a null
     * check.
     */
    Radio30900 radio;
    
    @Override
    protected final Object doInBackground(Object[] params) 
	{
        boolean shouldRefresh = false;
        
        // With no playlist or cache service there is nothing to sync, so the result is false and
        // no refresh follows.
        if (radio.playlist == null || radio.audioCacheService == null) 
		{
            return new Boolean(shouldRefresh);
        }
        
        // Both values are read once per run, so a storage or network change during the loop is
        // only seen on the next run.
        boolean storageAvailable = Settings.isStorageAvailable();
        boolean connected = NetworkUtils.isConnected();
        
        if (radio.audioService != null) 
		{
            // isPlaying only means that the service holds a matching playlist. Whether sound is
            // running is checked later with audioService.isPlaying().
            boolean isPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = isPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int playlistSize = radio.playlist.size();
            
            // isCancelled() is checked for each item, so cancel(true) ends the scan early.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) 
			{
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;
                
                String itemKey = item.getUrl();
                boolean isCurrent = AudioItem.isSame(item, currentItem);
                
                if (radio.audioCacheService.containsKey(itemKey)) 
				{
                    CacheItem cacheItem = radio.audioCacheService.getCacheItem(itemKey);
                    // An expired entry is marked false unless storage is available and its file is
                    // still present.
                    if (cacheItem.isCached() && !(storageAvailable && radio.isCached(itemKey))) 
					{
                        radio.audioCacheService.putBoolean(itemKey, false);
                        shouldRefresh = true;
                    }
                    
                    CacheState state = cacheItem.getState();
                    // While connected, a queued item whose download is not complete is sent to
                    // download again.
                    if (connected && state == CacheState.QUEUED) 
					{
                        if (item.isCacheable() && !cacheItem.isCached()) 
						{
                            radio.audioCacheService.download(item.getUrl(), false, false);
                        }
                    } 
					else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
                               (!isPlaying || !isCurrent)) 
					{
                        // For example, an entry still marked STREAMING after playback moved to
                        // another item is reset to STOPPED.
                        radio.audioCacheService.putEntry(itemKey, CacheState.STOPPED);
                        shouldRefresh = true;
                    }
                }
                
                // The current item's entry is written whether or not containsKey was true above.
                // If the service is neither playing nor paused, the entry is left as it is.
                if (isPlaying && isCurrent) 
				{
                    if (radio.audioService.isPlaying()) 
					{
                        if (radio.audioService.isStreaming()) 
						{
                            radio.audioCacheService.putEntry(itemKey, CacheState.STREAMING);
                            shouldRefresh = true;
                        } 
						else 
						{
                            radio.audioCacheService.putEntry(itemKey, CacheState.PLAYING);
                            shouldRefresh = true;
                        }
                    } 
					else if (radio.audioService.isPaused()) 
					{
                        radio.audioCacheService.putEntry(itemKey, CacheState.PAUSED);
                        shouldRefresh = true;
                    }
                }
            }
        } 
		else 
		{
            // With no audio service nothing counts as playing, so only stale cached flags are
            // cleared.
            int playlistSize = radio.playlist.size();
            for (int i = 0; i < playlistSize && !isCancelled(); i++) 
			{
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;
                
                String itemKey = item.getUrl();
                if (radio.audioCacheService.containsKey(itemKey) && 
                    radio.audioCacheService.getCacheItem(itemKey).isCached() && 
                    !(storageAvailable && radio.isCached(itemKey))) 
				{
                    radio.audioCacheService.putBoolean(itemKey, false);
                    shouldRefresh = true;
                }
            }
        }
        
        // The boxed result goes to onPostExecute, which AsyncTask runs on the UI thread.
        return new Boolean(shouldRefresh);
    }
    
    @Override
    protected final void onCancelled() {}
    
    @Override
    protected final void onPostExecute(Object result) 
	{
        boolean needsRefresh = ((Boolean) result).booleanValue();
        // A cancelled task skips the refresh even when it found changes.
        if (!isCancelled() && needsRefresh) 
		{
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) 
			{
                adapter.notifyDataSetChanged();
            }
        }
    }
}
