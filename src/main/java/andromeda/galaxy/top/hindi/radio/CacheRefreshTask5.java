/*
 * Checks each playlist item's entry in audioCacheService against storage, connectivity and what
 * audioService is doing, and reports whether any entry changed. doInBackground does the walk and
 * returns a boxed flag. onPostExecute reads that flag and refreshes the list adapter only when
 * something changed and the task was not cancelled. The radio field is read with no null check, so
 * it must be set before the task runs.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{
	Radio30870 radio;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		boolean changed = false;
		boolean storageAvailable = false;
		boolean connected = false;

		// With no playlist or no cache service, nothing is touched and false is returned.
		if (this.radio.playlist != null && this.radio.audioCacheService != null)
		{
			storageAvailable = Settings.isStorageAvailable();
			connected = NetworkUtils.isConnected();

			if (this.radio.audioService != null)
			{
				// The current item only counts when the service is playing this same playlist;
				// otherwise AudioItem.empty() stands in for the comparison.
				boolean serviceList = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				AudioItem currentItem = serviceList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.radio.playlist.size();

				// isCancelled is checked on every pass, so a cancel stops the walk between items.
				for (int i = 0; i < count && !this.isCancelled(); ++i)
				{
					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null)
						continue;

					String id = item.getUrl();
					boolean isCurrent = AudioItem.isSame(item, currentItem);

					// An item with no cache entry skips these rules, but if it is the current item
					// it still gets a state below.
					if (this.radio.audioCacheService.containsKey(id))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(id);
						if (cacheItem.isCached())
						{
							// A running download keeps its flag only for a pinned item while
							// storage is available. Every other one is cleared.
							boolean pinned = storageAvailable && this.radio.isCached(id);
							if (!pinned)
							{
								this.radio.audioCacheService.putBoolean(id, false);
								changed = true;
							}
						}
						CacheState state = cacheItem.getState();
						// A queued download starts only while connected, and only for a
						// downloadable item that is not local.
						if (connected && state == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.isLocal())
								this.radio.audioCacheService.download(item.getUrl(), false, false);
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
						{
							// A PLAYING or STREAMING mark left on an item that is no longer
							// current is reset to STOPPED.
							if (!serviceList || !isCurrent)
							{
								this.radio.audioCacheService.putEntry(id, CacheState.STOPPED);
								changed = true;
							}
						}
					}

					// Example: if the service is playing and streaming, the current item is marked
					// STREAMING; if it is paused, PAUSED; if it is stopped, nothing is set.
					if (serviceList && isCurrent)
					{
						if (this.radio.audioService.isPlaying())
						{
							if (this.radio.audioService.isStreaming())
							{
								this.radio.audioCacheService.putEntry(id, CacheState.STREAMING);
								changed = true;
							} else
							{
								this.radio.audioCacheService.putEntry(id, CacheState.PLAYING);
								changed = true;
							}
						} else if (this.radio.audioService.isPaused())
						{
							this.radio.audioCacheService.putEntry(id, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			} else
			{
				// Without the audio service, only the cached-flag cleanup runs and no playback
				// states change.
				int count = this.radio.playlist.size();
				for (int i = 0; i < count && !this.isCancelled(); ++i)
				{
					AudioItem item = this.radio.playlist.getItem(i);
					if (item == null)
						continue;

					String id = item.getUrl();
					if (this.radio.audioCacheService.containsKey(id))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(id);
						if (cacheItem.isCached())
						{
							boolean pinned = storageAvailable && this.radio.isCached(id);
							if (!pinned)
							{
								this.radio.audioCacheService.putBoolean(id, false);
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
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;
		// A cancelled task skips the adapter refresh even when entries changed.
		if (this.isCancelled())
			return;
		if (!changed.booleanValue())
			return;

		BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
