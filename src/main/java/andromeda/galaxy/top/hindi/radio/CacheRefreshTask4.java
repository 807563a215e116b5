/*
 * Runs in the background to reconcile the cache entry of each track in the Radio30867 playlist
 * with storage, network and playback state. It returns Boolean true when any entry changed, so
 * that onPostExecute refreshes the list adapter. With an audio service attached, it also starts
 * downloads for queued tracks, stops stale playing entries and marks the current track as
 * streaming, playing or paused. Without one, it only clears cached flags. Both loops stop early
 * once the task is cancelled.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
   Radio30867 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // Without a playlist or a cache service, nothing is checked and the result is false.
      if(this.radio.playlist != null && this.radio.cacheService != null) {
         boolean cacheEnabled = Settings.isStorageAvailable();
         boolean queueEnabled = NetworkUtils.isConnected();
         boolean samePlaylist;
         int count;
         if(this.radio.audioService != null) {
            // isCurrent is acted on only together with samePlaylist. On another playlist, current
            // is AudioItem.empty() and every playing or streaming entry is stopped.
            samePlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem current;
            if(samePlaylist) {
               current = this.radio.audioService.getCurrentItem();
            } else {
               current = AudioItem.empty();
            }

            count = this.radio.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.radio.playlist.getItem(i);
               if(track != null) {
                  // The track URL is the key for every lookup and update in the cache service.
                  String id = track.getUrl();
                  boolean isCurrent = AudioItem.isSame(track, current);
                  if(this.radio.cacheService.containsKey(id)) {
                     CacheItem cacheItem = this.radio.cacheService.getCacheItem(id);
                     boolean fileKept;
                     if(cacheItem.isCached()) {
                        // The cached flag is cleared when caching is off or when isTrackCached
                        // returns false for the id.
                        if(cacheEnabled && this.radio.isTrackCached(id)) {
                           fileKept = true;
                        } else {
                           fileKept = false;
                        }

                        if(!fileKept) {
                           this.radio.cacheService.putBoolean(id, false);
                           changed = true;
                        }
                     }

                     CacheState state = cacheItem.getState();
                     boolean dequeue;
                     // Queued tracks start downloading only while the network is connected and the
                     // track is downloadable and not local.
                     if(queueEnabled && state == CacheState.QUEUED) {
                        if(track.isDownloadable() && !track.isLocal()) {
                           dequeue = true;
                        } else {
                           dequeue = false;
                        }

                        if(dequeue) {
                           this.radio.cacheService.download(track.getUrl(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.radio.cacheService.putEntry(id, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The live service state overwrites the current track's entry even when the
                  // cache had no entry for that id. A service that is neither playing nor paused
                  // leaves the entry as it was set above.
                  if(samePlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.cacheService.putEntry(id, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.cacheService.putEntry(id, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.cacheService.putEntry(id, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service, stored playback states are left untouched and only the
            // cached flag is checked.
            count = this.radio.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem track = this.radio.playlist.getItem(i);
               if(track != null) {
                  String id = track.getUrl();
                  if(this.radio.cacheService.containsKey(id) && this.radio.cacheService.getCacheItem(id).isCached()) {
                     boolean fileKept;
                     if(cacheEnabled && this.radio.isTrackCached(id)) {
                        fileKept = true;
                     } else {
                        fileKept = false;
                     }

                     if(!fileKept) {
                        this.radio.cacheService.putBoolean(id, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // The flag is boxed because AsyncTask passes its result as an Object.
      Boolean result = new Boolean(changed);
      return result;
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      Boolean result = (Boolean)resultObject;
      // A cancelled task never refreshes the adapter, even if entries changed, and a null adapter
      // is skipped.
      if(!this.isCancelled() && result.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
