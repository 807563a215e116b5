/*
 * Background task that reconciles the cache entry of each playlist item with storage, network and
 * player state. It returns a Boolean that is true only if some entry was rewritten. On the UI
 * thread it then refreshes the list adapter when that flag is true.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask
{
	/**
	 * Has no constructor, so the caller must assign this before execute; doInBackground
	 * dereferences it without a null check.
	 */
	Radio30881 radio;
	
	@Override
	protected final Object doInBackground(Object params[])
	{
		boolean result = false;
		// Without both a playlist and a cache service, no entry is touched and the result is
		// false.
		if ( (radio.playlist != null) && (radio.cacheService != null) )
		{
			// Storage and network state are sampled once per run, so a change during the loop is
			// not seen until the next run.
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();
			if ( radio.audioService != null )
			{
				// When the player holds another playlist, currentItem is AudioItem.empty(), so no
				// item counts as current and every PLAYING or STREAMING entry is reset to STOPPED.
				boolean samePlaylist = radio.playlist.matches( radio.audioService.getPlaylist() );
				AudioItem currentItem;
				if ( samePlaylist )
				{
					currentItem = radio.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				boolean changed = false;
				int count = radio.playlist.size();
				int i = 0;
				while ( i < count ) 
				{
					// Cancellation is checked before each item; on cancel the loop breaks and the
					// result is whatever changed held at that point.
					if ( !isCancelled() )
					{
						AudioItem item = radio.playlist.getItem(i);
						if ( item != null )
						{
							String url = item.getUrl();
							boolean isCurrent = AudioItem.isSame(item, currentItem);
							if ( radio.cacheService.containsKey(url) )
							{
								CacheItem cacheItem = radio.cacheService.getCacheItem(url);
								// The cached flag is cleared when storage is unavailable or when the cache file
								// is missing.
								if ( cacheItem.isCached() && !(storageAvailable && radio.isCached(url)) )
								{
									radio.cacheService.putBoolean(url, false);
									changed = true;
								}
								CacheState state = cacheItem.getState();
								// A queued item is downloaded only while connected, and only if it is
								// cacheable and not yet downloaded.
								if (connected && (state == CacheState.QUEUED) )
								{
									if ( item.isCacheable() && !cacheItem.isCached() )
									{
										radio.cacheService.download(item.getUrl(), false, false);
									}
								}
								else if ( ( (state == CacheState.PLAYING) || (state == CacheState.STREAMING) ) && (!samePlaylist || !isCurrent) )
								{
									radio.cacheService.putEntry(url, CacheState.STOPPED);
									changed = true;
								}
							}
							// This runs whether or not the URL already had a cache entry; a
							// current item that is neither playing nor paused is left as it is.
							if ( samePlaylist && isCurrent )
							{
								if ( radio.audioService.isPlaying() )
								{
									if ( radio.audioService.isStreaming() )
									{
										radio.cacheService.putEntry(url, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										radio.cacheService.putEntry(url, CacheState.PLAYING);
										changed = true;
									}
								}
								else if ( radio.audioService.isPaused() )
								{
									radio.cacheService.putEntry(url, CacheState.PAUSED);
									changed = true;
								}
							}
						}
						i++;
					}
					else
					{
						break;
					}
				}
				
				result = changed;
			}
			else
			{
				// With no audio service, only stale cached flags are cleared and play states are
				// left as they are.
				boolean changed = false;
				int count = radio.playlist.size();
				int i = 0;
				while ( i < count ) 
				{
					if ( !isCancelled() )
					{
						AudioItem item = radio.playlist.getItem(i);
						if ( item != null )
						{
							String url = item.getUrl();
							if ( radio.cacheService.containsKey(url) )
							{
								CacheItem cacheItem = radio.cacheService.getCacheItem(url);
								if ( cacheItem.isCached() && !(storageAvailable && radio.isCached(url)) )
								{
									radio.cacheService.putBoolean(url, false);
									changed = true;
								}
							}
						}
						i++;
					}
					else
					{
						break;
					}
				}
				
				result = changed;
			}
		}
		else if (radio.playlist != null)
		{
			result = false;
		}
		return new Boolean(result);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		// The adapter is refreshed only for a run that is not cancelled and reported at least one
		// change.
		if ( !isCancelled() && changed.booleanValue() )
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}	
	}
}
