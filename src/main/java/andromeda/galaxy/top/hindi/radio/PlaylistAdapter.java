/*
 * Serves a station's playlist rows to a list view, reusing recycled rows through a tag holder.
 * Each row's icon is chosen in priority order: the play sign for the current track, then the cache
 * state of the track's URL in the owning activity's AudioCacheService, then no icon. setPlaylist
 * must be called with the updated playlist after its current track changes.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A station's list rows, one a track of its playlist: the title in text1, the description in
 * text2, and in the icon a play sign on the current track, else the track's state in the station's
 * audio cache (downloaded, or being downloaded).
 */
final class PlaylistAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;
	private final CacheOwner cacheOwner;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId)
	{
		// Cache icons appear only when the context implements CacheOwner; otherwise cacheIcon
		// always returns 0.
		this.cacheOwner = (context instanceof CacheOwner) ? (CacheOwner) context : null;
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	/** Shows another playlist, or the same one after its current track changed. */
	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		// Makes the list view ask for its rows again.
		notifyDataSetChanged();
	}

	void swapPlaylist(Playlist playlist) { setPlaylist(playlist); }
	void setItems(Playlist playlist) { setPlaylist(playlist); }

	@Override
	public int getCount()
	{
		// A null playlist shows no rows.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position)
	{
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so the same track at another position gets another id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ViewHolder holder;
		if(row == null)
		{
			row = inflater.inflate(rowLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) row.findViewById(android.R.id.text1);
			holder.subtitleView = (TextView) row.findViewById(android.R.id.text2);
			holder.iconView = (ImageView) row.findViewById(android.R.id.icon);
			row.setTag(holder);
		}
		else
		{
			// Relies on the holder tag set when the row was inflated; recycled rows must come from
			// this adapter's layout.
			holder = (ViewHolder) row.getTag();
		}
		final AudioItem item = getItem(position);
		if(item != null)
		{
			holder.titleView.setText(item.getTitle());
			holder.subtitleView.setText(item.getDescription());
			// The play sign wins over any cache state; otherwise the drawable is cleared so a
			// recycled row keeps no old icon.
			if(playlist.isCurrentIndex(position)) holder.iconView.setImageResource(android.R.drawable.ic_media_play);
			else if(cacheIcon(item) != 0) holder.iconView.setImageResource(cacheIcon(item));
			else holder.iconView.setImageDrawable(null);
		}
		return row;
	}

	/** The icon of the item's entry in the station's audio cache, or 0 for none. */
	private int cacheIcon(AudioItem item)
	{
		AudioCacheService cache = (cacheOwner != null) ? cacheOwner.getAudioCacheService() : null;
		// containsKey is checked first, so getCacheItem is only asked for URLs the cache holds.
		if(cache == null || !cache.containsKey(item.getUrl())) return 0;
		CacheItem entry = cache.getCacheItem(item.getUrl());
		if(entry.isCached()) return android.R.drawable.stat_sys_download_done;
		// Any other cache state, such as a failed download, gives no icon.
		if(entry.getState() == CacheState.QUEUED || entry.getState() == CacheState.DOWNLOADING) return android.R.drawable.stat_sys_download;
		return 0;
	}
}
