package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task to update the cache state of the items in the playlist.
final class CacheStateUpdateTask extends AsyncTask {
	Radio30879 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean redraw = false;
		
		// With no playlist or no cache service nothing is touched and the result is false, so the
		// list is not redrawn.
		if (radio.playlist != null && radio.cacheService != null) {
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();
			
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
					
					if (radio.cacheService.containsKey(cid)) {
						CacheItem cacheItem = radio.cacheService.getCacheItem(cid);
						
						if (cacheItem.isCached()) {
							// The cached flag is kept only for files still in the playlist
							// while storage is available.
							boolean paused;
							// isCached decides whether the cached flag survives; with
							// storage unavailable it is always cleared.
							if (storageAvailable && radio.isCached(cid)) {
								paused = false;
							} else {
								paused = true;
							}
							
							if (paused) {
								radio.cacheService.putBoolean(cid, false);
								redraw = true;
							}
						}
						
						CacheState state = cacheItem.getState();
						
						// A queued download is restarted only for cacheable items that are not
						// local.
						if (connected && state == CacheState.QUEUED) {
							// Restart the download of a queued item.
							if (audioItem.isCacheable()) {
								if (!audioItem.isLocal()) {
									radio.cacheService.download(audioItem.getUrl(), false, false);
								}
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
							// Every item except the one currently playing is marked as stopped.
							if (!playing || !identical) {
								radio.cacheService.putEntry(cid, CacheState.STOPPED);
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
								radio.cacheService.putEntry(cid, CacheState.STREAMING);
								redraw = true;
							} else {
								radio.cacheService.putEntry(cid, CacheState.PLAYING);
								redraw = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.cacheService.putEntry(cid, CacheState.PAUSED);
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
					
					if (radio.cacheService.containsKey(cid)
							&& radio.cacheService.getCacheItem(cid).isCached()
							&& !(storageAvailable && radio.isCached(cid))) {
						radio.cacheService.putBoolean(cid, false);
						redraw = true;
					}
				}
			}
		}
		
		return new Boolean(redraw);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean store = (Boolean) result;
		
		// A cancelled run skips the redraw even if entries were changed.
		if (!isCancelled() && store) {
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
