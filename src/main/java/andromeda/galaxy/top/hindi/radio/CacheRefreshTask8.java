package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist off the UI thread, reconciling each entry's cache state with the settings and
 * the player. The list is redrawn only if something changed.
 */
final class CacheRefreshTask8 extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // true when any cache entry changed and the list has to be redrawn
        boolean flag = false;
        // With no playlist or cache service, the result is false and nothing is redrawn.
        if(radio.playlist != null && radio.cacheService != null)
        {
            boolean flag1 = Settings.isStorageAvailable();
            boolean flag2 = NetworkUtils.isConnected();
            if(radio.audioService != null)
            {
                boolean flag3 = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                // Without a shared playlist no entry can count as current, since every use of
                // flag5 also requires flag3.
                if(flag3)
                    audioitem = radio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = radio.playlist.size();
                for(int j = 0; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = radio.playlist.getItem(j);
                    if(audioitem1 != null)
                    {
                        String s1 = audioitem1.getUrl();
                        boolean flag5 = AudioItem.isSame(audioitem1, audioitem);
                        if(radio.cacheService.containsKey(s1))
                        {
                            CacheItem cacheitem = radio.cacheService.getCacheItem(s1);
                            boolean flag9;
                            CacheState cachestate;
                            // A cached entry loses its cached mark unless keep-cached is on and
                            // this URL is kept.
                            if(cacheitem.isCached() && (!flag1 || !Radio30887.isCached(radio, s1)))
                                flag9 = true;
                            else
                                flag9 = false;
                            if(flag9)
                            {
                                radio.cacheService.putBoolean(s1, false);
                                flag = true;
                            }
                            cachestate = cacheitem.getState();
                            // With auto-cache on and the entry QUEUED, caching starts unless the
                            // item is not cacheable or is live. Otherwise a PLAYING or STREAMING
                            // entry that is not the current item is reset to STOPPED.
                            if(!flag2 || cachestate != CacheState.QUEUED)
                            {
                                if(cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                {
                                    boolean flag10;
                                    if(flag3 && flag5)
                                        flag10 = false;
                                    else
                                        flag10 = true;
                                    if(flag10)
                                    {
                                        radio.cacheService.putEntry(s1, CacheState.STOPPED);
                                        flag = true;
                                    }
                                }
                            } else
                            if(audioitem1.isCacheable() && !audioitem1.getSource().isLive())
                                radio.cacheService.download(audioitem1.getUrl(), false, false);
                        }
                        // The current item's state mirrors the player: STREAMING or PLAYING while
                        // playing, PAUSED when paused, unchanged when stopped. This also runs for
                        // URLs the cache does not contain.
                        if(flag3 && flag5)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.putEntry(s1, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.cacheService.putEntry(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.putEntry(s1, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                }

            } else
            {
                // With no audio service only cached marks are cleared, under the same keep-cached
                // rule.
                int i1 = radio.playlist.size();
                int k = 0;
                while(k < i1 && !isCancelled()) 
                {
                    AudioItem audioitem2 = radio.playlist.getItem(k);
                    if(audioitem2 != null)
                    {
                        String s2 = audioitem2.getUrl();
                        boolean flag8 = false;
                        if(radio.cacheService.containsKey(s2))
                            if(!radio.cacheService.getCacheItem(s2).isCached() || flag1 && Radio30887.isCached(radio, s2))
                                flag8 = false;
                            else
                                flag8 = true;
                        if(flag8)
                        {
                            radio.cacheService.putBoolean(s2, false);
                            flag = true;
                        }
                    }
                    k++;
                }
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task never redraws, even if it changed entries.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * No constructor sets this; it must be assigned before execute().
     */
    Radio30887 radio;
}
