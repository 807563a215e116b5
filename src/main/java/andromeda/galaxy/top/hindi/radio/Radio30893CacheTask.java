/*
 * Reconciles each playlist entry's cache record with storage, network and playback state on a
 * background thread, then redraws the list on the UI thread if anything changed. doInBackground
 * walks radio.playlist by index. It clears the cached flag of entries the activity no longer
 * keeps, starts downloads for queued links, and rewrites PLAYING, STREAMING or PAUSED records to
 * match the audio service. The Boolean it returns tells onPostExecute whether to call
 * notifyDataSetChanged.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio30893CacheTask extends AsyncTask
{
	/**
	 * No constructor sets this field, so it has to be assigned before the task executes;
	 * doInBackground and onPostExecute read it without a null check.
	 */
	Radio30893 radio;
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Set whenever a cache record is rewritten, so the list is redrawn only when something
		// shown may have changed.
		boolean changed = false;
		
		if (radio.playlist != null && radio.cacheService != null)
		{
			// Read once per run, so every entry in the loop is judged against the same storage and
			// network snapshot.
			boolean storageAvailable = Settings.isStorageAvailable();
			boolean connected = NetworkUtils.isConnected();				
			
			if (radio.audioService != null)
			{
				// When the service is playing another playlist, no entry here counts as current,
				// so any PLAYING or STREAMING record found below is reset to STOPPED.
				boolean playingMe = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				
				AudioItem current = null;
				if (playingMe)
				{
					current = radio.audioService.getCurrentItem();
				}
				else
				{
					current = AudioItem.empty();
				}
				
				int cnt = radio.playlist.size();
				for (int i = 0; i < cnt; ++i)
				{
					// Checked before each entry so that cancel() stops the walk early; records
					// already rewritten stay rewritten.
					if (isCancelled())
						break;
					
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						// The item URL is the cache key, so entries with the same URL share one
						// record.
						String cacheName = item.getUrl();
						boolean isCurrent = AudioItem.isSame(item, current);
						
						if (radio.cacheService.containsKey(cacheName))
						{
							CacheItem cacheItem = radio.cacheService.getCacheItem(cacheName);
							
							if (cacheItem.isCached())
							{
								// An entry stays reserved only while storage is available and the
								// activity preserves that name.
								if (!storageAvailable || !radio.isCached(cacheName))
								{
									// Not reserved
									radio.cacheService.putBoolean(cacheName, false);
									changed = true;
								}							
							}
							
							CacheState state = cacheItem.getState();
							// A queued entry starts downloading only while connected and for a
							// link that is not yet complete.
							if (connected && state == CacheState.QUEUED)
							{
								if (item.isCacheable())
								{
									if (item.isLocal())
									{
										// Already complete
									}
									else
									{
										radio.cacheService.download(item.getUrl(), false, false);
									}
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A playing or streaming record keeps its state only for the
								// service's current item in this same playlist; for example, a
								// STREAMING record for an item the service has moved past becomes
								// STOPPED.
								if (!playingMe || !isCurrent)
								{
									radio.cacheService.putEntry(cacheName, CacheState.STOPPED);
									changed = true;
								}
							}//else
						}//if				
						
						// This runs even when containsKey was false, so the current item's record
						// is written from the service state: STREAMING, PLAYING or PAUSED, and
						// untouched if the service is none of these.
						if (playingMe && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.putEntry(cacheName, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									radio.cacheService.putEntry(cacheName, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.putEntry(cacheName, CacheState.PAUSED);
								changed = true;
							}
						}
					}//if
				}//for
			}
			else
			{
				// Without an audio service nothing is current, so only the cached-flag cleanup
				// runs.
				int cnt = radio.playlist.size();
				
				for (int i = 0; i < cnt; ++i)
				{
					if (isCancelled())
						break;
					
					AudioItem item = radio.playlist.getItem(i);
					if (item != null)
					{
						String cacheName = item.getUrl();
						
						if (radio.cacheService.containsKey(cacheName))
						{
							CacheItem cacheItem = radio.cacheService.getCacheItem(cacheName);
							
							if (cacheItem.isCached())
							{
								if (!storageAvailable || !radio.isCached(cacheName))
								{
									// Not reserved
									radio.cacheService.putBoolean(cacheName, false);
									changed = true;
								}							
							}					
						}//if
					}//if
				}//for
			} //else		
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
		Boolean changed = (Boolean)result;
		
		// Redraws only when the run changed something; a null adapter is skipped.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
