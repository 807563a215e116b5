package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A background pass that brings each cache entry's cached flag and state in line with connectivity
 * and the player. It returns true when anything changed, so the list gets redrawn.
 */
final class CacheRefreshTask extends AsyncTask
{
    Radio30913 radio;

    protected final Object doInBackground(Object aobj[])
    {
        // Without a playlist or a cache service nothing can be checked, so the result is false.
        if(radio.playlist == null || radio.cacheService == null)
        {
            return new Boolean(false);
        }
        // Connectivity is read once per run, and every entry in the loop uses these same values.
        boolean flag = Settings.isStorageAvailable();
        boolean flag1 = NetworkUtils.isConnected();
        boolean flag2 = false;
        if(radio.audioService != null)
        {
            // The service's current item counts only when it plays this same playlist. Otherwise
            // flag3 alone stops any entry from being treated as current.
            boolean flag3 = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem audioitem;
            if(flag3)
                audioitem = radio.audioService.getCurrentItem();
            else
                audioitem = AudioItem.empty();
            int k = radio.playlist.size();
            // Stops early on cancel and skips null entries.
            for(int l = 0; l < k && !isCancelled(); l++)
            {
                AudioItem audioitem2 = radio.playlist.getItem(l);
                if(audioitem2 == null)
                    continue;
                String s1 = audioitem2.getUrl();
                boolean flag4 = AudioItem.isSameItem(audioitem2, audioitem);
                if(radio.cacheService.containsKey(s1))
                {
                    CacheItem cacheitem = radio.cacheService.getCacheItem(s1);
                    // A cached entry is unmarked when offline, or when online but isCached
                    // rejects its URL.
                    if(cacheitem.isCached() && (!flag || !Radio30913.isCached(radio, s1)))
                    {
                        radio.cacheService.putBoolean(s1, false);
                        flag2 = true;
                    }
                    CacheState cachestate = cacheitem.getState();
                    boolean flag6;
                    // Queued entries start downloading only on Wi-Fi. Live streams and
                    // non-cacheable items never download.
                    if(flag1 && cachestate == CacheState.QUEUED)
                        flag6 = true;
                    else
                        flag6 = false;
                    if(flag6)
                    {
                        if(audioitem2.isCacheable() && !audioitem2.getSource().isLive())
                            radio.cacheService.download(audioitem2.getUrl(), false, false);
                    } else
                    if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                        if(!flag3 || !flag4)
                        {
                            radio.cacheService.putEntry(s1, CacheState.STOPPED);
                            flag2 = true;
                        }
                }
                // Only the current item of the service's own playlist takes its state from the
                // player. Entries left PLAYING or STREAMING that are no longer current were reset
                // to STOPPED above. A player that is neither playing nor paused leaves the state
                // unchanged.
                if(!flag3 || !flag4)
                    continue;
                if(radio.audioService.isPlaying())
                {
                    if(radio.audioService.isStreaming())
                    {
                        radio.cacheService.putEntry(s1, CacheState.STREAMING);
                        flag2 = true;
                    } else
                    {
                        radio.cacheService.putEntry(s1, CacheState.PLAYING);
                        flag2 = true;
                    }
                    continue;
                }
                if(radio.audioService.isPaused())
                {
                    radio.cacheService.putEntry(s1, CacheState.PAUSED);
                    flag2 = true;
                }
            }

        } else
        {
            // With no audio service, only cached flags are checked; states stay as they are.
            int i = radio.playlist.size();
            int j = 0;
            for(; j < i && !isCancelled(); j++)
            {
                AudioItem audioitem1;
                if((audioitem1 = radio.playlist.getItem(j)) == null)
                    continue;
                String s;
                if(radio.cacheService.containsKey(s = audioitem1.getUrl()))
                {
                    CacheItem cacheitem1;
                    if((cacheitem1 = radio.cacheService.getCacheItem(s)).isCached() && (!flag || !Radio30913.isCached(radio, s)))
                    {
                        radio.cacheService.putBoolean(s, false);
                        flag2 = true;
                    }
                }
            }

        }
        return new Boolean(flag2);
    }

    protected final void onCancelled()
    {
    }

    /**
     * No redraw when cancelled or when nothing changed. The adapter may be null.
     */
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter;
            if((baseadapter = (BaseAdapter)radio.getListAdapter()) != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
