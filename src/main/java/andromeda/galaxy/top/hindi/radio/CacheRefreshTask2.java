/*
 * doInBackground returns a Boolean, and onPostExecute uses it to refresh the adapter unless the
 * task was cancelled. Both loops also stop early once a cancel is requested. The radio field has
 * to be assigned before execute, because every step reads through it. When a player is bound, play
 * states are also written; without one, only the cached flags are checked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background task that walks the playlist and the audio cache service to
 *  update each entry's cache state, then refreshes the list adapter when
 *  any entry changed. */
final class CacheRefreshTask2 extends AsyncTask
{
	Radio30917 radio;

	@Override
	protected final void onPostExecute(Object result)
	{
		// The cast is safe from null because both return paths of doInBackground yield a Boolean.
		Boolean changed = (Boolean)result;
		if (this.isCancelled()) return;
		if (changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		if((this.radio.playlist != null) && (this.radio.audioCacheService != null))
		{
			// Storage and network state are read once per run, so a change during the loop is only
			// seen on the next run.
			final boolean storageAvailable = Settings.isStorageAvailable();
			final boolean connected = NetworkUtils.isConnected();
			boolean modified = false;
			if(this.radio.audioService != null)
			{
				// If the service is playing a different playlist, currentTrack is the empty item,
				// so no entry counts as current and every PLAYING or STREAMING entry drops to
				// STOPPED.
				final boolean matches = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				AudioItem currentTrack = (matches) ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				// The size is read once at the start; null items are skipped, and their keys are
				// never touched.
				for(int i = 0, count = this.radio.playlist.size(); ((i < count) && !this.isCancelled()); i++)
				{
					AudioItem item = this.radio.playlist.getItem(i);
					if(item == null) continue;
					String key = item.getUrl();
					boolean isCurrentItem = AudioItem.isSameItem(item, currentTrack);
					if(this.radio.audioCacheService.containsKey(key))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(key);
						// An entry flagged as cached is reset to uncached when storage is
						// unavailable or isAudioCached reports false for its URL.
						if((cacheItem.isCached()) && ((!storageAvailable) || (!this.radio.isAudioCached(key))))
						{
							this.radio.audioCacheService.putBoolean(key, false);
							modified = true;
						}
						CacheState state = cacheItem.getState();
						// A QUEUED entry is downloaded only while connected, and only if the item
						// is cacheable and its data is non-empty.
						if((connected) && (state == CacheState.QUEUED))
						{
							if((item.isCacheable()) && !item.getData().isEmpty())
							{
								this.radio.audioCacheService.download(item.getUrl(), false, false);
							}
						}
						else if((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
						{
							// An entry left PLAYING or STREAMING for a track that is no longer
							// current is reset to STOPPED.
							if((!matches) || (!isCurrentItem))
							{
								this.radio.audioCacheService.putEntry(key, CacheState.STOPPED);
								modified = true;
							}
						}
					}
					// The current track's entry is written from the live player state even if it
					// had no entry before. This means that while playing or paused, every run
					// reports a change and the adapter is refreshed. A stopped player leaves the
					// entry as it is.
					if(matches && isCurrentItem)
					{
						if(this.radio.audioService.isPlaying())
						{
							if(this.radio.audioService.isStreaming())
							{
								this.radio.audioCacheService.putEntry(key, CacheState.STREAMING);
								modified = true;
							}
							else
							{
								this.radio.audioCacheService.putEntry(key, CacheState.PLAYING);
								modified = true;
							}
						}
						else if(this.radio.audioService.isPaused())
						{
							this.radio.audioCacheService.putEntry(key, CacheState.PAUSED);
							modified = true;
						}
					}
				}
			}
			else
			{
				// With no bound player, only the stale cached flags are corrected; play states are
				// not examined.
				for(int i = 0, count = this.radio.playlist.size(); ((i < count) && !this.isCancelled()); i++)
				{
					AudioItem item = this.radio.playlist.getItem(i);
					if(item == null) continue;
					String key = item.getUrl();
					if(this.radio.audioCacheService.containsKey(key))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getCacheItem(key);
						if((cacheItem.isCached()) && ((!storageAvailable) || (!this.radio.isAudioCached(key))))
						{
							this.radio.audioCacheService.putBoolean(key, false);
							modified = true;
						}
					}
				}
			}
			return new Boolean(modified);
		}
		else
		{
			if (this.radio.playlist == null)
			{
			}
			else
			{
				if (this.radio.audioCacheService == null)
				{
				}
			}
			return new Boolean(false);
		}
	}
}
