/*
 * Walks the activity's playlist on a background thread and rewrites audio cache service entries so
 * each cached flag and playback state matches storage availability, the per-file cache check and
 * what the playback service is doing. doInBackground returns whether any entry was written, and
 * onPostExecute uses that Boolean to refresh the list adapter on the UI thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task used to synchronize cache flags with audio cache service.
 */
final class CacheSyncTask7 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Reference to main activity.
	 */
	Radio30888 radio;
	
	/**
	 * The constructor leaves radio unset, so it has to be assigned before execute, because
	 * doInBackground reads it at once.
	 */
	CacheSyncTask7()
	{
		super();
	}
	
	@Override
	protected Object doInBackground(final Object...args)
	{
		boolean changed = false;
		// Without both a playlist and a cache service, nothing is synced and the result is false.
		if ((this.radio.playlist != null) &&
				(this.radio.audioCacheService != null))
		{
			final boolean storageAvailable = Settings.isStorageAvailable();
			final boolean connected = NetworkUtils.isConnected();
			// With a bound playback service, stale flags and playing states are both reconciled;
			// without one, the else branch checks only the cached flags.
			if (this.radio.audioService != null)
			{
				final Playlist liveList = this.radio.audioService.getPlaylist();
				final boolean liveListPlaying = 
					this.radio.playlist.isSameList(liveList);
				AudioItem playingItem = null;
				// When the service plays a different list, the empty item is compared against
				// instead. Since liveListPlaying is then false, no entry is marked playing or
				// paused, and any PLAYING or STREAMING entry is set to STOPPED.
				if (liveListPlaying)
				{
					playingItem = this.radio.audioService.getCurrentItem();
				}
				else
				{
					playingItem = AudioItem.empty();
				}
				final int count = this.radio.playlist.size();
				// Cancellation is checked before each item, so a cancelled task stops mid-list and
				// returns only the changes made so far.
				for (int i = 0;
						(i < count) && (this.isCancelled() == false);
						++i)
				{
					final AudioItem item = this.radio.playlist.getItem(i);
					if (item != null)
					{
						final String file = item.getUrl();
						final boolean playing = AudioItem.isSameItem(item, playingItem);
						if (this.radio.audioCacheService.containsKey(file))
						{
							final CacheItem cacheItem = 
								this.radio.audioCacheService.getCacheItem(file);
							if (cacheItem.isCached())
							{
								// A set cache flag is cleared when storage is not available or the
								// file may no longer be flagged.
								if ((storageAvailable == false) || 
									(this.radio.isCached(file) == false))
								{
									this.radio.audioCacheService.
										putBoolean(file, false);
									changed = true;
								}
							}
							final CacheState state = cacheItem.getState();
							// Queued items start downloading only while connected and
							// their download is incomplete.
							if (connected && (state == CacheState.QUEUED))
							{
								if (item.isDownloadable() == true)
								{
									if (cacheItem.isCached() == false)
									{
										this.radio.audioCacheService.
											download(item.getUrl(), false, false);
									}
								}
							}
							else if ((state == CacheState.PLAYING) || 
								(state == CacheState.STREAMING))
							{
								if ((liveListPlaying == false) ||
									(playing == false))
								{
									this.radio.audioCacheService.
										putEntry(file, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This runs even for files with no cache entry. It writes a state on every
						// pass while the live item plays or is paused, so changed is true and the
						// adapter refreshes on each run in that case.
						if (liveListPlaying && playing)
						{
							if (this.radio.audioService.isPlaying() == true)
							{
								if (this.radio.audioService.isStreaming() == true)
								{
									this.radio.audioCacheService.
										putEntry(file, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									this.radio.audioCacheService.
									putEntry(file, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (this.radio.audioService.isPaused() == true)
							{
								this.radio.audioCacheService.
									putEntry(file, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Queued, playing and streaming states are left untouched here.
				final int count = this.radio.playlist.size();
				for (int i = 0; 
						(i < count) && (this.isCancelled() == false);
						++i)
				{
					final AudioItem item = this.radio.playlist.getItem(i);
					if (item != null)
					{
						final String file = item.getUrl();
						if (this.radio.audioCacheService.containsKey(file))
						{
							final CacheItem cacheItem = 
								this.radio.audioCacheService.getCacheItem(file);
							if (cacheItem.isCached())
							{
								if ((storageAvailable == false) ||
										(this.radio.isCached(file) == false))
								{
									this.radio.audioCacheService.
										putBoolean(file, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected void onCancelled()
	{
	}
	
	@Override
	protected void onPostExecute(final Object result)
	{	
		final Boolean changed = (Boolean)result;
		// A cancelled task skips the refresh even if entries were already written.
		if (this.isCancelled() == false)
		{
			if (changed.booleanValue() == true)
			{
				final BaseAdapter adapter = 
					(BaseAdapter)radio.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}	
}
