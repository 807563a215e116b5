/*
 * Walks the activity's playlist on a background thread and keeps its cache entries current: it
 * clears cached flags whose files are gone, starts queued downloads and matches each entry's play
 * state to the audio service. If anything changed, it then refreshes the list adapter on the UI
 * thread. doInBackground returns a Boolean that onPostExecute reads, and the radio field must be
 * set before execute. With no audio service bound, only the cached-flag check runs. Both loops
 * stop early once the task is cancelled, and onPostExecute then skips the refresh.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// ***************************************************************************
// *                                                                         *
// * Task for checking playlist items against the cache                      *
// *                                                                         *
// ***************************************************************************

final class CacheCheckTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object params[]) {
		if (radio.playlist != null && radio.cacheService != null) {
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();
			boolean list_changed = false;
			if (radio.audioService != null) {
				// in_playlist is true only when the service holds this same playlist; otherwise
				// current_item is AudioItem.empty(), which is compared against each item below.
				boolean in_playlist = radio.playlist.isSame(radio.audioService.getPlaylist());
				AudioItem current_item = in_playlist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String filename = item.getUrl();
						boolean is_current = AudioItem.isSame(item, current_item);
						if (radio.cacheService.containsKey(filename) == true) {
							CacheItem cache_item = radio.cacheService.getCacheItem(filename);
							if (cache_item.isCached()) {
								// A cached flag is kept only when caching is enabled and
								// the cached file still exists; otherwise it is cleared.
								boolean invalidate_cache = true;
								if (storageAvailable && true == new java.io.File(radio.cacheService.getCachedPath(filename)).exists())
									invalidate_cache = false;
								if (invalidate_cache) {
									radio.cacheService.putBoolean(filename, false);
									list_changed = true;
								}
							}
							CacheState state = cache_item.getState();
							// Queued items start downloading only while connected, and
							// only for remote non-stream items. Starting a download does not count
							// as a list change.
							if (connected && state == CacheState.QUEUED) {
								if (item.isRemote() && !item.getFormat().isStream()) {
									radio.cacheService.download(item.getUrl(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry that is not the service's current
								// track of this playlist is reset to STOPPED, so stale entries
								// stop showing as active.
								if (!in_playlist || !is_current) {
									radio.cacheService.putEntry(filename, CacheState.STOPPED);
									list_changed = true;
								}
							}
						}
						// For the current item the service decides the state: STREAMING or PLAYING
						// while playing, PAUSED when paused, and no change otherwise. This runs
						// whether or not containsKey found the URL above.
						if (in_playlist && is_current) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.putEntry(filename, CacheState.STREAMING);
									list_changed = true;
								} else {
									radio.cacheService.putEntry(filename, CacheState.PLAYING);
									list_changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.putEntry(filename, CacheState.PAUSED);
								list_changed = true;
							}
						}
					}
				}

			} else {
				int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String filename = item.getUrl();
						if (radio.cacheService.containsKey(filename) == true) {
							CacheItem cache_item = radio.cacheService.getCacheItem(filename);
							if (cache_item.isCached()) {
								boolean invalidate_cache = true;
								if (storageAvailable && true == new java.io.File(radio.cacheService.getCachedPath(filename)).exists())
									invalidate_cache = false;
								if (invalidate_cache) {
									radio.cacheService.putBoolean(filename, false);
									list_changed = true;
								}
							}
						}
					}
				}
			}
			// Boxed because the raw AsyncTask signature returns Object.
			return new Boolean(list_changed);
		} else {
			return new Boolean(false);
		}
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean) obj;
		if (!isCancelled()) {
			if (result.booleanValue() == true) {
				// The adapter is cast to BaseAdapter because notifyDataSetChanged is declared
				// there; a null adapter is skipped.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	Radio30890 radio;

}
