/*
 * Runs on a background thread to bring the cache service's per-URL entries in line with the
 * playlist of the Radio30876 in the radio field. It then redraws the list adapter on the UI
 * thread, but only when some entry was rewritten. The constructor does not set radio, and
 * doInBackground reads it without a null check, so radio must be assigned before execute. With no
 * audio service bound, only stale cached flags are cleared. With a service, queued items may also
 * start downloading, and playing, streaming or paused marks follow the current item.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask
{
	CacheRefreshTask6()
	{
	}

	// Brings the cache entry states in line with the playlist and the current playback.
	protected final Object doInBackground(Object params[])
	{
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the list is not redrawn.
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			// Storage and network availability are read once per run, so every item in the loop is
			// judged against the same snapshot.
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();
			if (radio.audioService != null)
			{
				boolean samePlaylist;
				AudioItem currentItem;
				int count;
				// An item can only be current when the service is playing this same playlist;
				// otherwise isCurrent compares each item with AudioItem.empty().
				samePlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				if (samePlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				count = radio.playlist.size();
				changed = false;
				// isCancelled is checked on every pass so a cancelled run stops early; entries
				// already rewritten stay rewritten, and onPostExecute is not called after a
				// cancel.
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item;
					String url;
					boolean isCurrent;
					item = radio.playlist.getItem(i);
					if (item == null)
						continue;
					url = item.getUrl();
					isCurrent = AudioItem.isSame(item, currentItem);
					if (radio.audioCacheService.containsKey(url))
					{
						CacheItem cacheItem = radio.audioCacheService.getCacheItem(url);
						// A cached flag is cleared when storage is unavailable or the activity no
						// longer reports the URL as cached.
						if (cacheItem.isCached() && (!storageAvailable || !radio.isCached(url)))
						{
							radio.audioCacheService.putBoolean(url, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// A queued entry starts a download only while connected, and only for a
						// downloadable item that is not local; this does not set changed.
						if (connected && state == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.isLocal())
							{
								radio.audioCacheService.download(item.getUrl(), false, false);
							}
						} else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
						{
							// A playing or streaming mark on anything other than the current item
							// of the same playlist is reset to STOPPED.
							if (!samePlaylist || !isCurrent)
							{
								radio.audioCacheService.putEntry(url, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// The current item gets the live state even when its URL had no entry before:
					// STREAMING or PLAYING while playing, PAUSED when paused, and no change
					// otherwise.
					if (samePlaylist && isCurrent)
					{
						if (radio.audioService.isPlaying())
						{
							if (radio.audioService.isStreaming())
							{
								radio.audioCacheService.putEntry(url, CacheState.STREAMING);
								changed = true;
							} else
							{
								radio.audioCacheService.putEntry(url, CacheState.PLAYING);
								changed = true;
							}
						} else
						if (radio.audioService.isPaused())
						{
							radio.audioCacheService.putEntry(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
				
			} else
			{
				// Without an audio service no item can be current, so only the cached-flag check
				// runs.
				int count;
				count = radio.playlist.size();
				changed = false;
				for (int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item;
					item = radio.playlist.getItem(i);
					if (item != null)
					{
						String url;
						url = item.getUrl();
						if (radio.audioCacheService.containsKey(url) && radio.audioCacheService.getCacheItem(url).isCached() && (!storageAvailable || !radio.isCached(url)))
						{
							radio.audioCacheService.putBoolean(url, false);
							changed = true;
						}
					}
				}
			}
		} else
		{
			if (radio.playlist != null && radio.audioCacheService == null);
			changed = false;
		}
		// True means at least one entry was rewritten; onPostExecute unboxes this value.
		return new Boolean(changed);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// The adapter is redrawn only when the task was not cancelled and something changed, and
		// only if an adapter is set.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Radio30876 radio;
}
