package andromeda.galaxy.top.hindi.radio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The radio field must be assigned before execute, because the constructor leaves it null.
 */
final class CacheRefreshTask6 extends AsyncTask
{
	CacheRefreshTask6()
	{
	}

	// Brings the cache entry states in line with the playlist and the current playback.
	protected final Object doInBackground(Object aobj[])
	{
		boolean flag3;
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean flag1 = Settings.isStorageAvailable();
			boolean flag2 = NetworkUtils.isConnected();
			if (radio.audioService != null)
			{
				boolean flag;
				AudioItem audioitem;
				int j;
				// The current item counts only when the shown playlist is the one the service
				// plays. Otherwise an empty item matches no entry.
				flag = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				if (flag)
					audioitem = radio.audioService.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				j = radio.playlist.size();
				flag3 = false;
				// Cancellation is checked before each entry, so a cancelled run can leave later
				// entries unchanged.
				for (int i = 0; i < j && !isCancelled(); i++)
				{
					AudioItem audioitem1;
					String s;
					boolean flag5;
					audioitem1 = radio.playlist.getItem(i);
					if (audioitem1 == null)
						continue;
					s = audioitem1.getUrl();
					flag5 = AudioItem.isSame(audioitem1, audioitem);
					if (radio.audioCacheService.containsKey(s))
					{
						CacheItem cacheitem = radio.audioCacheService.getCacheItem(s);
						// The flag is cleared when caching is off or the key is no longer in use.
						if (cacheitem.isCached() && (!flag1 || !radio.isCached(s)))
						{
							radio.audioCacheService.putBoolean(s, false);
							flag3 = true;
						}
						CacheState cachestate = cacheitem.getState();
						if (flag2 && cachestate == CacheState.QUEUED)
						{
							if (audioitem1.isDownloadable() && !audioitem1.isLocal())
							{
								radio.audioCacheService.download(audioitem1.getUrl(), false, false);
							}
						} else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
						{
							// A playing or streaming state on any entry other than the current
							// item is reset to stopped.
							if (!flag || !flag5)
							{
								radio.audioCacheService.putEntry(s, CacheState.STOPPED);
								flag3 = true;
							}
						}
					}
					// The current item's state is written after the reset above, so it wins.
					if (flag && flag5)
					{
						if (radio.audioService.isPlaying())
						{
							if (radio.audioService.isStreaming())
							{
								radio.audioCacheService.putEntry(s, CacheState.STREAMING);
								flag3 = true;
							} else
							{
								radio.audioCacheService.putEntry(s, CacheState.PLAYING);
								flag3 = true;
							}
						} else
						if (radio.audioService.isPaused())
						{
							radio.audioCacheService.putEntry(s, CacheState.PAUSED);
							flag3 = true;
						}
					}
				}
				
			} else
			{
				// Without a playback service only flags are cleared, and entry states stay as they
				// are.
				int j;
				j = radio.playlist.size();
				flag3 = false;
				for (int i = 0; i < j && !isCancelled(); i++)
				{
					AudioItem audioitem2;
					audioitem2 = radio.playlist.getItem(i);
					if (audioitem2 != null)
					{
						String s1;
						s1 = audioitem2.getUrl();
						if (radio.audioCacheService.containsKey(s1) && radio.audioCacheService.getCacheItem(s1).isCached() && (!flag1 || !radio.isCached(s1)))
						{
							radio.audioCacheService.putBoolean(s1, false);
							flag3 = true;
						}
					}
				}
			}
		} else
		{
			if (radio.playlist != null && radio.audioCacheService == null);
			flag3 = false;
		}
		// True only when some entry changed. That decides whether the list is redrawn.
		return new Boolean(flag3);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		if (!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}

	Radio30876 radio;
}
