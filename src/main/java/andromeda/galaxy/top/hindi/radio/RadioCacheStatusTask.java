/*
 * Reconciles the cache records of a Radio30909 playlist off the UI thread, then redraws the list
 * on the UI thread if any record changed. With an audio service bound, it unmarks cached entries
 * when storage is unavailable or the file is gone, starts downloads for queued items while
 * connected, resets stale playing or streaming marks, and sets the current item's mark from live
 * playback. Without the service, only the unmarking runs. Nothing is done unless both the playlist
 * and the cache service exist.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheStatusTask extends AsyncTask
{
	/**
	 * This is the owning screen. No constructor sets it, so the caller must assign it before
	 * execute or doInBackground throws.
	 */
	Radio30909 radio;
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		boolean changed = false;
		
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			final boolean storageAvailable = Settings.isStorageAvailable();
			final boolean connected = NetworkUtils.isConnected();

			if (radio.audioService != null)
			{
				// Is this the currently active playlist?
				final boolean isThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());

				// Get the currently loaded music (if any)
				final AudioItem currentItem = isThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				final int playlistSize = radio.playlist.size();
				
				// Cancellation is checked before each item, so a cancelled scan stops between
				// entries.
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						final String key = item.getUrl();
						final boolean thisItem = AudioItem.isSame(item, currentItem);

						if (radio.audioCacheService.containsKey(key))
						{
							final CacheItem cacheItem = radio.audioCacheService.getCacheItem(key);

							// Song has been cached?
							if (cacheItem.isCached())
							{
								// Check to see if settings are correct for this song
								if (!storageAvailable || !radio.isCached(key))
								{
									// A cached entry is unmarked when caching is off or
									// its file is not in the cache.
									radio.audioCacheService.putBoolean(key, false);
									changed = true;
								}
							}
							final CacheState state = cacheItem.getState();
							// Only queued, cacheable, uncached items are downloaded, and only
							// while connected; offline, they keep their state for a later run.
							if (connected && state == CacheState.QUEUED)
							{
								if (item.isCacheable())
								{
									if (!cacheItem.isCached())
									{
										radio.audioCacheService.download(item.getUrl(), false, false);
									}
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A playing or streaming mark on anything but the service's
								// current item in this playlist is stale and becomes STOPPED.
								if (!isThisPlaylist || !thisItem)
								{
									radio.audioCacheService.putEntry(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// Because this runs after the reset above, it rewrites the current item's
						// mark from live state; when the service is neither playing nor paused,
						// the mark is left unchanged.
						if (isThisPlaylist && thisItem)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.putEntry(key, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.audioCacheService.putEntry(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.putEntry(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else // No audio service
			{
				final int playlistSize = radio.playlist.size();
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						final String key = item.getUrl();
						if (radio.audioCacheService.containsKey(key))
						{
							if (radio.audioCacheService.getCacheItem(key).isCached() && (!storageAvailable || !radio.isCached(key)))
							{
								radio.audioCacheService.putBoolean(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		else if (radio.playlist != null && radio.audioCacheService == null)
		{
		}

		return new Boolean(changed);
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean changed = (Boolean) result;
		if (!isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
	@Override protected final void onCancelled() {}
}
