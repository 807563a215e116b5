package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that lines up each playlist item's cache entry with the network and the playback
 * state. It returns whether any entry changed, so the list is redrawn only then.
 */
final class CacheSyncTask11 extends AsyncTask {
  Radio30901 radio;
  
  @Override
  protected final void onCancelled()
  {
    // Do nothing
  }

  @Override
  protected final Object doInBackground(Object[] arg)
  {
    boolean changed = false;
    
    // Without a playlist or a cache service nothing is touched and false is returned.
    if (radio.playlist != null && radio.audioCacheService != null) {
      final boolean storageAvailable = Settings.isStorageAvailable();
      final boolean connected = NetworkUtils.isConnected();
      
      if (radio.audioService != null) {
        final Playlist audioServicePlaylist = radio.audioService.getPlaylist();
        final boolean isServicePlaylist = radio.playlist.isSame(audioServicePlaylist);
        // If this screen's playlist is not the service's, the empty item is used as current, so no
        // entry matches it.
        final AudioItem currentItem = (isServicePlaylist)? radio.audioService.getCurrentItem() : AudioItem.empty();

        final int playlistSize = radio.playlist.size();
        for (int index = 0; index < playlistSize; ++index) {
          // Checked on every item so a cancel stops the pass early. Entries changed before that
          // stay changed.
          if (isCancelled()) {
            break;
          }

          final AudioItem currentAudioItem = radio.playlist.getItem(index);
          if (currentAudioItem == null) {
            continue;
          }
          
          final String url = currentAudioItem.getUrl();
          final boolean isCurrentItem = AudioItem.isSame(currentAudioItem, currentItem);
          
          if (radio.audioCacheService.containsKey(url)) {
            final CacheItem currentCacheData = radio.audioCacheService.getCacheItem(url);
            // Only protected entries are rechecked. Without storage, protection is always dropped.
            if (currentCacheData.isCached()) {
              // Cached item is protected, but should it be?
              // The protected status is kept only while storage is available and the item still asks for it
              final boolean keepProtected = (storageAvailable) && radio.isCached(url);
              if (!keepProtected) {
                radio.audioCacheService.putBoolean(url, false);
                changed = true;
              }
            }

            // If queueing is allowed and the current item is queued, start its download when it is cacheable and not already downloading.
            // If the current status is playing or streaming but the current item is not in the service playlist or it is not the current item then change the status to stopped.
            final CacheState currentCacheState = currentCacheData.getState();
            // Starting a download does not set changed. A queued entry never reaches the
            // playing/streaming branch below.
            if (connected && currentCacheState == CacheState.QUEUED) {
              if (currentAudioItem.isCacheable() && !currentCacheData.isCached()) {
                radio.audioCacheService.download(currentAudioItem.getUrl(), false, false);
              }
            }
            else if (currentCacheState == CacheState.PLAYING || currentCacheState == CacheState.STREAMING) {
              // A leftover playing or streaming mark is reset to stopped on every item except the
              // service's current one.
              if (!isServicePlaylist || !isCurrentItem) {
                radio.audioCacheService.putEntry(url, CacheState.STOPPED);
                changed = true;
              }
            }
          }

          // This runs whether or not the url had a cache entry above. A service that is neither
          // playing nor paused leaves the entry as it is.
          if (isServicePlaylist && isCurrentItem) {
            // If the audio item is the item in the audio service playlist then set the cache status according to the audio service status
            if (radio.audioService.isPlaying()) {
              if (radio.audioService.isStreaming()) {
                radio.audioCacheService.putEntry(url, CacheState.STREAMING);
                changed = true;
              }
              else {
                radio.audioCacheService.putEntry(url, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (radio.audioService.isPaused()) {
              radio.audioCacheService.putEntry(url, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }
      else {
        // Without an audio service only protection is rechecked. Playback states are not touched.
        final int playlistSize = radio.playlist.size();
        for (int index = 0; index < playlistSize; ++index) {
          if (isCancelled()) {
            break;
          }

          final AudioItem currentAudioItem = radio.playlist.getItem(index);
          if (currentAudioItem == null) {
            continue;
          }
          
          final String url = currentAudioItem.getUrl();
          if (radio.audioCacheService.containsKey(url)) {
            final CacheItem currentCacheData = radio.audioCacheService.getCacheItem(url);
            if (currentCacheData.isCached()) {
              // Cached item is protected, but should it be?
              // The protected status is kept only while storage is available and the item still asks for it
              final boolean keepProtected = (storageAvailable) && radio.isCached(url);
              if (!keepProtected) {
                radio.audioCacheService.putBoolean(url, false);
                changed = true;
              }
            }
          }
        }
      }
    }
    
    return new Boolean(changed);
  }

  @Override
  protected final void onPostExecute(Object data)
  {
    final Boolean dataChanged = (Boolean)data;
    
    // A cancelled task skips the adapter refresh even if entries changed.
    if (!isCancelled() && dataChanged) {
      final BaseAdapter list = (BaseAdapter)radio.getListAdapter();
      if (list != null) {
        list.notifyDataSetChanged();
      }
    }
  }
}
