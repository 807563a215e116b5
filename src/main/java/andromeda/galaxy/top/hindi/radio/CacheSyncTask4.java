/*
 * Walks radio.playlist off the UI thread, bringing each item's cache entry in line with storage,
 * network and playback, and returns whether it wrote anything. onPostExecute calls
 * notifyDataSetChanged on the list adapter only when that result is true and the task was not
 * cancelled. If an audio service is present the pass also starts queued downloads and rewrites
 * play states; otherwise it only clears cached flags that no longer hold.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4
    extends AsyncTask
{

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        // No refresh when nothing was written or the task was cancelled.
        if (!isCancelled() && ((Boolean)result).booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // With no playlist or no cache service the result is false.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean storageReady = Settings.isStorageAvailable();
            boolean downloadsAllowed = NetworkUtils.isConnected();
            if (radio.audioService != null)
            {
                boolean playlistActive = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                // Only when the service holds this same playlist is its current item used;
                // otherwise items are matched against AudioItem.empty().
                AudioItem currentItem = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The cancel check runs before every item, so a cancelled pass stops early and
                // keeps the writes already made.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }
                    String key = item.getUrl();
                    boolean isCurrent = AudioItem.isSame(item, currentItem);
                    if (radio.audioCacheService.containsKey(key))
                    {
                        CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);
                        // A cached entry is marked uncached when storage is not ready, or when
                        // no cached file is found for the key.
                        if (cacheItem.isCached() && (!storageReady || !radio.isCached(key)))
                        {
                            radio.audioCacheService.putBoolean(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A download starts only with a connection, only for a QUEUED entry, and
                        // only if the item is cacheable and not local; it leaves changed as it
                        // was.
                        if (downloadsAllowed && state == CacheState.QUEUED)
                        {
                            if (item.isCacheable() && !item.isLocal())
                            {
                                radio.audioCacheService.download(item.getUrl(), false, false);
                            }
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistActive || !isCurrent))
                        {
                            // Example: the service moved on from item 2 to item 3, so item 2,
                            // still STREAMING, becomes STOPPED.
                            radio.audioCacheService.putEntry(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Outside the containsKey test, so the current item is written even with no
                    // entry; because it is rewritten each pass while playing or paused, changed is
                    // then true every run and the list is refreshed each time.
                    if (playlistActive && isCurrent)
                    {
                        if (radio.audioService.isPlaying())
                        {
                            if (radio.audioService.isStreaming())
                            {
                                radio.audioCacheService.putEntry(key, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                radio.audioCacheService.putEntry(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (radio.audioService.isPaused())
                        {
                            radio.audioCacheService.putEntry(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else
            {
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }
                    String key = item.getUrl();
                    if (radio.audioCacheService.containsKey(key) && radio.audioCacheService.getCacheItem(key).isCached() && (!storageReady || !radio.isCached(key)))
                    {
                        radio.audioCacheService.putBoolean(key, false);
                        changed = true;
                    }
                }
            }
        } else
        {
            changed = false;
        }
        // Boxed because the AsyncTask result is an untyped Object.
        return new Boolean(changed);
    }

    Radio30877 radio;
}
