/*
 * Runs a background pass that brings each playlist entry's cache record into line with storage,
 * network state and the audio service's current playback, then redraws the list if anything
 * changed. doInBackground walks the playlist and stops early on cancel. It clears stale cached
 * marks, starts downloads for queued entries, resets stale PLAYING or STREAMING states and marks
 * the current item's live state, then returns a Boolean. onPostExecute runs on the UI thread and
 * notifies the list adapter only for a true result. No constructor sets radio, so the creator must
 * assign it before execute.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        // true when any cache entry changed and the list has to be redrawn
        boolean changed = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the list is left as is.
        if(radio.playlist != null && radio.cacheService != null)
        {
            // Storage and network state are read once per run, so a change during the loop is only
            // seen by the next run.
            boolean storageAvailable = Settings.isStorageAvailable();
            boolean connected = NetworkUtils.isConnected();
            if(radio.audioService != null)
            {
                boolean samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                // Without a shared playlist no entry can count as current, since every use of
                // isCurrent also requires samePlaylist.
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = radio.playlist.size();
                // The cancel check comes before each item, so a cancel stops the walk while
                // updates already written for earlier items stay.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String url = item.getUrl();
                        // isCurrent is worked out for every item, even one with no cache entry,
                        // because the playback marking further down does not depend on
                        // containsKey.
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if(radio.cacheService.containsKey(url))
                        {
                            CacheItem cacheItem = radio.cacheService.getCacheItem(url);
                            boolean clearCached;
                            CacheState state;
                            // A cached entry loses its cached mark unless storage is available and
                            // this URL is kept.
                            if(cacheItem.isCached() && (!storageAvailable || !Radio30887.isCached(radio, url)))
                                clearCached = true;
                            else
                                clearCached = false;
                            if(clearCached)
                            {
                                radio.cacheService.putBoolean(url, false);
                                changed = true;
                            }
                            // Example: connected with a QUEUED, cacheable, non-live item starts a
                            // download. Disconnected with a STREAMING item that is not current
                            // writes STOPPED. Starting a download does not set changed, so it
                            // alone does not redraw the list.
                            state = cacheItem.getState();
                            // While connected and with the entry QUEUED, caching starts unless the
                            // item is not cacheable or is live. Otherwise a PLAYING or STREAMING
                            // entry that is not the current item is reset to STOPPED.
                            if(!connected || state != CacheState.QUEUED)
                            {
                                if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                                {
                                    boolean resetState;
                                    if(samePlaylist && isCurrent)
                                        resetState = false;
                                    else
                                        resetState = true;
                                    if(resetState)
                                    {
                                        radio.cacheService.putEntry(url, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            } else
                            if(item.isCacheable() && !item.getSource().isLive())
                                radio.cacheService.download(item.getUrl(), false, false);
                        }
                        // This runs even when the URL has no cache entry, so it can write the
                        // first state for the current item. Playing writes STREAMING or PLAYING
                        // depending on isStreaming, and paused writes PAUSED. Any other state
                        // writes nothing and leaves changed as it was.
                        if(samePlaylist && isCurrent)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.putEntry(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.putEntry(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.putEntry(url, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // With no audio service only cached marks are cleared, under the same storage
                // rule.
                int count = radio.playlist.size();
                int i = 0;
                while(i < count && !isCancelled()) 
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String url = item.getUrl();
                        boolean clearCached = false;
                        // A URL with no cache entry keeps clearCached false and is skipped.
                        if(radio.cacheService.containsKey(url))
                            if(!radio.cacheService.getCacheItem(url).isCached() || storageAvailable && Radio30887.isCached(radio, url))
                                clearCached = false;
                            else
                                clearCached = true;
                        if(clearCached)
                        {
                            radio.cacheService.putBoolean(url, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }
        // The result is never null, so onPostExecute can unwrap it without a check.
        return new Boolean(changed);
    }

    /**
     * On cancel nothing is undone: states already written to the cache service stay, and the
     * adapter is not notified.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue())
        {
            // The list adapter must be a BaseAdapter, or this cast throws. A null adapter is
            // simply skipped.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * This is the owning screen. It is read in doInBackground on the worker thread and in
     * onPostExecute on the UI thread.
     */
    Radio30887 radio;
}
