package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task to update the cache state of the items in the playlist.
final class LegacyCacheStateUpdateTask extends AsyncTask {
	Radio30880 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean redraw = false;
		
		// With no playlist or no cache service nothing is touched and the result is false, so the
		// list is not redrawn.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean reverseTripCaching = Settings.isStorageAvailable();
			boolean bulkDownloading = NetworkUtils.isConnected();
			
			if (radio.audioService != null) {
				boolean playing = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				// When this playlist is not the one the service plays, the empty item is used so
				// that no entry counts as current.
				AudioItem currentItem = playing ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = radio.playlist.size();
				
				// isCancelled is checked before each item, so a cancelled run stops between items.
				for (int n = 0; n < count && !isCancelled(); n++) {
					AudioItem audioItem = radio.playlist.getItem(n);
					
					if (audioItem == null) {
						continue;
					}
					
					// Get the cache ID for this playlist item.
					String cid = audioItem.getUrl();
					
					boolean identical = AudioItem.sameItem(audioItem, currentItem);
					
					if (radio.audioCacheService.containsKey(cid)) {
						CacheItem cacheItem = radio.audioCacheService.getCacheItem(cid);
						
						if (cacheItem.isCached()) {
							// The cached flag is kept only for files still in the playlist
							// while reverse trip caching is on.
							boolean paused;
							// isCached decides whether the cached flag survives; with
							// reverse trip caching off it is always cleared.
							if (reverseTripCaching && radio.isCached(cid)) {
								paused = false;
							} else {
								paused = true;
							}
							
							if (paused) {
								radio.audioCacheService.putBoolean(cid, false);
								redraw = true;
							}
						}
						
						CacheState state = cacheItem.getState();
						
						// A queued download is restarted only for cacheable items that are not
						// local.
						if (bulkDownloading && state == CacheState.QUEUED) {
							// Restart the download of a queued item.
							if (audioItem.isCacheable()) {
								if (!audioItem.isLocal()) {
									radio.audioCacheService.download(audioItem.getUrl(), false, false);
								}
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// Every item except the one currently playing is marked as stopped.
							if (!playing || !identical) {
								radio.audioCacheService.putEntry(cid, CacheState.STOPPED);
								redraw = true;
							}
						}
					}
					
					// Check if we are currently playing or paused on this item.
					// If so update the appropriate cache state.
					if (playing && identical) {
						// If the service is neither playing nor paused, the current item's entry
						// is left as it was.
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.putEntry(cid, CacheState.STREAMING);
								redraw = true;
							} else {
								radio.audioCacheService.putEntry(cid, CacheState.PLAYING);
								redraw = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.putEntry(cid, CacheState.PAUSED);
							redraw = true;
						}
					}
				}
			} else {
				// Without the audio service only the cached flags are updated.
				int count = radio.playlist.size();
				
				for (int n = 0; n < count && !isCancelled(); n++) {
					AudioItem audioItem = radio.playlist.getItem(n);
					
					if (audioItem == null) {
						continue;
					}
					
					String cid = audioItem.getUrl();
					
					if (radio.audioCacheService.containsKey(cid)
							&& radio.audioCacheService.getCacheItem(cid).isCached()
							&& !(reverseTripCaching && radio.isCached(cid))) {
						radio.audioCacheService.putBoolean(cid, false);
						redraw = true;
					}
				}
			}
		}
		
		return new Boolean(redraw);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean redraw = (Boolean) result;
		
		// A cancelled run skips the redraw even if entries were changed.
		if (!isCancelled() && redraw) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
