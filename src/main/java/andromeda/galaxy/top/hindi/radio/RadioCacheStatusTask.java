package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache entry in line with current settings and playback, and returns
 * whether anything changed.
 */
final class RadioCacheStatusTask extends AsyncTask
{
	Radio30909 radio;
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		boolean changed = false;
		
		// Without a playlist or a cache service nothing is touched and the result is false.
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			final boolean ep = NetworkUtils.isCachingEnabled();
			final boolean dp = NetworkUtils.isDownloadAllowed();

			if (radio.audioService != null)
			{
				// Is this the currently active playlist?
				final boolean isThisPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());

				// Get the currently loaded music (if any)
				final AudioItem currentItem = isThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				// currentItem is the empty item unless this playlist is the one loaded in the
				// service.
				final int playlistSize = radio.playlist.size();
				
				// Checks for cancel before each item, so a cancel stops mid-playlist and earlier
				// changes stay.
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.get(i);
					if (item != null)
					{
						final String key = item.getKey();
						final boolean thisItem = item.isSameAs(currentItem);

						if (radio.audioCacheService.contains(key))
						{
							final CacheItem cacheItem = radio.audioCacheService.get(key);

							// Song has been cached?
							if (cacheItem.isCached())
							{
								// Check to see if settings are correct for this song
								if (!ep || !Radio30909.access$3100(radio, key))
								{
									// A cached entry is unmarked when caching is off or
									// access$3100 returns false for its key.
									radio.audioCacheService.setCached(key, false);
									changed = true;
								}
							}
							final CacheState state = cacheItem.getState();
							// Queued items are enqueued again only if downloads are allowed, the
							// item is cacheable and its cached data is incomplete.
							if (dp && state == CacheState.QUEUED)
							{
								if (item.isCacheable())
								{
									if (!item.getCacheInfo().isComplete())
									{
										radio.audioCacheService.enqueue(item.getKey(), false, false);
									}
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark on any item other than the service's
								// current one is reset to STOPPED.
								if (!isThisPlaylist || !thisItem)
								{
									radio.audioCacheService.setState(key, CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// The current item takes its state from the service even without a cache
						// entry, so every pass while playing or paused reports a change.
						if (isThisPlaylist && thisItem)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setState(key, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.audioCacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else // No audio service
			{
				// Without an audio service only the cached flag is checked; playback states are
				// left as they are.
				final int playlistSize = radio.playlist.size();
				for (int i = 0; i < playlistSize && !isCancelled(); i++)
				{
					final AudioItem item = radio.playlist.get(i);
					if (item != null)
					{
						final String key = item.getKey();
						if (radio.audioCacheService.contains(key))
						{
							if (radio.audioCacheService.get(key).isCached() && (!ep || !Radio30909.access$3100(radio, key)))
							{
								radio.audioCacheService.setCached(key, false);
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
		// The list is redrawn only when something changed and the task was not cancelled.
		if (!isCancelled() && changed)
		{
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
	@Override protected final void onCancelled() {}
}
