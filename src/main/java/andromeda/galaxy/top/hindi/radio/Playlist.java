/*
 * Holds a fixed track list together with mutable playback position: currentIndex picks the track,
 * order maps play positions to item indices, and repeatMode plus the AdvanceMode passed in decide
 * how next and previous walk that order. order is computed only in setShuffleMode, or read back
 * from a parcel, so after the public constructor it always covers every item. setCurrentIndex
 * keeps currentIndex in range, and next and previous assign only values taken from order.
 * Comparison comes in two kinds: by id (isSamePlaylist) or by track content (matches).
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's list of tracks with the track being played, its shuffle order and its repeat mode.
 * It travels in intents between the stations, their PlaylistManager and AudioService, so it is
 * Parcelable; PlaylistSerializer keeps it as JSON. Built by PlaylistBuilder.
 * The id is the station's media base path, such as "Radio30865/radio_playlist_...", which also
 * names the folder of its cached and ringtone files.
 * The stations call its members under several names; the aliases are grouped under the member
 * they stand for.
 */
public final class Playlist implements Parcelable
{
	/**
	 * Used by Android to rebuild a Playlist from a Parcel; it delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>()
	{
		@Override
		public Playlist createFromParcel(Parcel in)
		{
			return new Playlist(in);
		}

		@Override
		public Playlist[] newArray(int size)
		{
			return new Playlist[size];
		}
	};

	/**
	 * Never null: the public constructor turns null into an empty string. Every identity
	 * comparison uses it.
	 */
	final String id;
	final String activityClassName;
	final String title;
	final String description;
	final String category;
	final String imageUrl;
	final ExpandMode expandMode;
	/**
	 * Unmodifiable and fixed for the playlist's life; only the position fields below change.
	 */
	final List<AudioItem> items;
	/** Indices into items in play order: identity when SEQUENTIAL, a permutation when SHUFFLE. */
	private int[] order;
	private ShuffleMode shuffleMode;
	private RepeatMode repeatMode;
	/**
	 * -1 means no current track; every other value is a valid item index.
	 */
	private int currentIndex = -1;
	private PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * Null arguments become empty strings or the default modes. items is copied, so later changes
	 * to the caller's list do not reach this playlist.
	 */
	Playlist(String id, String activityClassName, String title, String description, String category,
			String imageUrl, ExpandMode expandMode, ShuffleMode shuffleMode, RepeatMode repeatMode,
			List<AudioItem> items)
	{
		this.id = (id != null) ? id : "";
		this.activityClassName = (activityClassName != null) ? activityClassName : "";
		this.title = (title != null) ? title : "";
		this.description = (description != null) ? description : "";
		this.category = (category != null) ? category : "";
		this.imageUrl = (imageUrl != null) ? imageUrl : "";
		this.expandMode = (expandMode != null) ? expandMode : ExpandMode.AUTOMATIC;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		this.repeatMode = (repeatMode != null) ? repeatMode : RepeatMode.OFF;
		// Must come after items is set, because it builds order from items.size().
		setShuffleMode((shuffleMode != null) ? shuffleMode : ShuffleMode.SEQUENTIAL);
	}

	private Playlist(Parcel in)
	{
		// Fields are read in exactly the order writeToParcel writes them; changing one side
		// without the other misreads every later field.
		id = in.readString();
		activityClassName = in.readString();
		title = in.readString();
		description = in.readString();
		category = in.readString();
		imageUrl = in.readString();
		// valueOf throws IllegalArgumentException for a name that is not in the enum, so the enum
		// constant names are part of the parcel format.
		expandMode = ExpandMode.valueOf(in.readString());
		shuffleMode = ShuffleMode.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		// The index is taken as written, without the range check of setCurrentIndex.
		currentIndex = in.readInt();
		playbackState = PlaybackState.valueOf(in.readString());
		final List<AudioItem> list = new ArrayList<AudioItem>();
		in.readTypedList(list, AudioItem.CREATOR);
		items = Collections.unmodifiableList(list);
		// The play order is restored rather than redrawn, so a shuffled playlist keeps its order
		// across a parcel.
		order = in.createIntArray();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(activityClassName);
		out.writeString(title);
		out.writeString(description);
		out.writeString(category);
		out.writeString(imageUrl);
		// Enums travel by name; see the matching valueOf calls in the Parcel constructor.
		out.writeString(expandMode.name());
		out.writeString(shuffleMode.name());
		out.writeString(repeatMode.name());
		out.writeInt(currentIndex);
		out.writeString(playbackState.name());
		out.writeTypedList(items);
		out.writeIntArray(order);
	}

	/**
	 * True when any of the station's track types names an entry that must be fetched and
	 * expanded (a playlist type). Such stations load their saved list or expand it through their
	 * PlaylistManager; the others build theirs straight from the arrays. The files array must
	 * be as long as the types array.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int filesResId)
	{
		final Resources resources = context.getResources();
		final String[] types = resources.getStringArray(trackTypesResId);
		final String[] files = resources.getStringArray(filesResId);
		// The scan stops at the shorter array. For example, with 3 types and 2 files, the third
		// type is never checked.
		for(int i = 0; (i < types.length) && (i < files.length); i++)
		{
			if(PlayerMode.fromTypeName(types[i]).isExpandable()) return true;
		}
		return false;
	}

	/**
	 * Every alias here runs the same scan.
	 */
	public static boolean needsExpansion(Context context, int trackTypesResId, int filesResId) { return isExpandable(context, trackTypesResId, filesResId); }
	public static boolean needsExpanding(Context context, int trackTypesResId, int filesResId) { return isExpandable(context, trackTypesResId, filesResId); }
	public static boolean hasExpandableTracks(Context context, int trackTypesResId, int filesResId) { return isExpandable(context, trackTypesResId, filesResId); }
	public static boolean hasResources(Context context, int trackTypesResId, int filesResId) { return isExpandable(context, trackTypesResId, filesResId); }
	public static boolean exists(Context context, int trackTypesResId, int filesResId) { return isExpandable(context, trackTypesResId, filesResId); }

	/**
	 * The stations ask this before they compare or hand over playlists; it tells whether the
	 * debug build's extra logging is on.
	 */
	public static boolean isDebugEnabled()
	{
		// A compile-time flag of the build, not state of any playlist.
		return BuildConfig.DEBUG;
	}

	/**
	 * All of these return only the debug flag, whatever their names suggest.
	 */
	public static boolean isLoggingEnabled() { return isDebugEnabled(); }
	public static boolean isStateRestoreEnabled() { return isDebugEnabled(); }
	public static boolean prepareComparison() { return isDebugEnabled(); }
	public static boolean prepareCompare() { return isDebugEnabled(); }
	public static boolean beginCompare() { return isDebugEnabled(); }
	public static boolean beginComparison() { return isDebugEnabled(); }
	public static boolean beginSync() { return isDebugEnabled(); }
	public static boolean checkState() { return isDebugEnabled(); }
	public static boolean checkConsistency() { return isDebugEnabled(); }
	public static boolean checkInitialized() { return isDebugEnabled(); }
	public static boolean ensureInitialized() { return isDebugEnabled(); }
	public static boolean init() { return isDebugEnabled(); }
	public static boolean initialize() { return isDebugEnabled(); }
	public static boolean prepare() { return isDebugEnabled(); }
	public static boolean verifyQueue() { return isDebugEnabled(); }
	public static boolean logState() { return isDebugEnabled(); }
	public static boolean isShared() { return isDebugEnabled(); }
	public static boolean getEmpty() { return isDebugEnabled(); }
	public static boolean getTransientPlaylist() { return isDebugEnabled(); }
	public static boolean getGlobalAttributes() { return isDebugEnabled(); }
	public static boolean getActive() { return isDebugEnabled(); }

	public String getId()
	{
		return id;
	}

	/**
	 * getName returns the id, not the title.
	 */
	public String id() { return id; }
	public String getPlaylistId() { return id; }
	public String getName() { return id; }

	/** The station's media base path, under which its cached and ringtone files are kept. */
	public String getMediaBaseUri()
	{
		return id;
	}

	/**
	 * All three folders are the id itself.
	 */
	public String getFolder() { return id; }
	public String getAudioFolder() { return id; }
	public String getAssetsFolder() { return id; }

	public String getActivityClassName()
	{
		return activityClassName;
	}

	public String activityClassName() { return activityClassName; }

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getCategory()
	{
		return category;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public ExpandMode getExpandMode()
	{
		return expandMode;
	}

	public List<AudioItem> getItems()
	{
		return items;
	}


	public int size()
	{
		return items.size();
	}

	/**
	 * For example, with 3 items only 0, 1 and 2 are valid; -1 and 3 are not.
	 */
	public boolean isValidIndex(int index)
	{
		return (index >= 0) && (index < items.size());
	}

	public boolean hasIndex(int index) { return isValidIndex(index); }
	public boolean hasItemAt(int index) { return isValidIndex(index); }
	public boolean isSelectable(int index) { return isValidIndex(index); }
	public boolean isPlayable(int index) { return isValidIndex(index); }

	/** The item at index, or null when there is none. */
	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getEntry(int index) { return getItem(index); }
	public AudioItem getTrack(int index) { return getItem(index); }

	/** The address of the item at index, or null when there is none. */
	public String getItemUri(int index)
	{
		final AudioItem item = getItem(index);
		return (item != null) ? item.getUrl() : null;
	}

	public String getUri(int index) { return getItemUri(index); }
	public String getUriAt(int index) { return getItemUri(index); }
	public String getTrackUri(int index) { return getItemUri(index); }
	public String getItemLocation(int index) { return getItemUri(index); }

	public String getItemUrl(int index)
	{
		final AudioItem item = getItem(index);
		return (item != null) ? item.getUrl() : null;
	}

	public String getUrlAt(int index) { return getItemUrl(index); }
	public String getTrackPath(int index) { return getItemUrl(index); }

	/**
	 * The key under which the audio cache keeps the item at index, with the position reached in
	 * it: the item's URL, as AudioCacheService keys its entries. Null when there is no such item.
	 */
	public String getItemKey(int index)
	{
		// getItemUri, getItemUrl and getItemKey all return the item's URL, so the address and the
		// cache key are the same string.
		final AudioItem item = getItem(index);
		return (item != null) ? item.getUrl() : null;
	}

	public String getKey(int index) { return getItemKey(index); }
	public String getResumeKey(int index) { return getItemKey(index); }
	public String getPositionKey(int index) { return getItemKey(index); }
	public String getTrackKey(int index) { return getItemKey(index); }
	public String getCacheKey(int index) { return getItemKey(index); }
	public String getTrackId(int index) { return getItemKey(index); }

	/** The index of the first item equal to item, or -1. */
	public int indexOf(AudioItem item)
	{
		// Uses AudioItem equality through List.indexOf; a null item gives -1 without searching.
		return (item != null) ? items.indexOf(item) : -1;
	}

	public int indexOfItem(AudioItem item) { return indexOf(item); }

	/** The index of the first item played from url, or -1. */
	public int indexOf(String url)
	{
		if(url != null)
		{
			for(int i = 0; i < items.size(); i++)
			{
				// Comparison is exact, with no trimming or case folding; PlaylistBuilder trims
				// URLs when it builds items.
				if(url.equals(items.get(i).getUrl())) return i;
			}
		}
		return -1;
	}

	public int indexOfUrl(String url) { return indexOf(url); }

	public int indexOfUri(String uri) { return indexOf(uri); }
	public int indexOfLocation(String uri) { return indexOf(uri); }

	/** The index of the track being played, or -1 when none is. */
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public int getCurrentTrackIndex() { return currentIndex; }
	public int getIndex() { return currentIndex; }
	public int getPosition() { return currentIndex; }
	public int getPlaythrough() { return currentIndex; }
	public int getStartIndex() { return currentIndex; }
	public int getStartPosition() { return currentIndex; }
	public int getStartTrack() { return currentIndex; }

	/** Selects the track at index; an index outside the list selects none (-1). */
	public void setCurrentIndex(int index)
	{
		// For example, with 3 items, setCurrentIndex(5) leaves no track current (-1) rather than
		// keeping the old one.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public void setCurrentTrack(int index) { setCurrentIndex(index); }
	public void setCurrentTrackIndex(int index) { setCurrentIndex(index); }
	public void setIndex(int index) { setCurrentIndex(index); }
	public void selectIndex(int index) { setCurrentIndex(index); }
	public void setPlaythrough(int index) { setCurrentIndex(index); }

	public boolean isCurrentIndex(int index)
	{
		// The -1 check makes isCurrentIndex(-1) false even when no track is current.
		return (currentIndex != -1) && (index == currentIndex);
	}

	public boolean isCurrent(int index) { return isCurrentIndex(index); }
	public boolean isCurrentTrack(int index) { return isCurrentIndex(index); }
	public boolean isIndexActive(int index) { return isCurrentIndex(index); }
	public boolean isPlaying(int index) { return isCurrentIndex(index); }
	public boolean isPlayingIndex(int index) { return isCurrentIndex(index); }
	public boolean isPlaythrough(int index) { return isCurrentIndex(index); }

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public AudioItem getCurrentTrack() { return getCurrentItem(); }

	/** Forgets the current track. */
	public void reset()
	{
		// Only the position is cleared; order and the modes stay as they are.
		currentIndex = -1;
	}

	public ShuffleMode getShuffleMode()
	{
		return shuffleMode;
	}

	public ShuffleMode getShuffle() { return shuffleMode; }
	public ShuffleMode getPlaylistMode() { return shuffleMode; }
	public ShuffleMode getPlayMode() { return shuffleMode; }

	public boolean isShuffled()
	{
		return shuffleMode == ShuffleMode.SHUFFLE;
	}


	/**
	 * SHUFFLE draws a new random play order, SEQUENTIAL goes back to list order. The current track
	 * stays current either way.
	 */
	public void setShuffleMode(ShuffleMode mode)
	{
		// The order is rebuilt on every call, so setting SHUFFLE again draws a fresh order. For
		// example, with 3 items, SEQUENTIAL gives [0,1,2] and SHUFFLE might give [2,0,1].
		shuffleMode = (mode != null) ? mode : ShuffleMode.SEQUENTIAL;
		final List<Integer> indices = new ArrayList<Integer>();
		for(int i = 0; i < items.size(); i++) indices.add(i);
		if(shuffleMode == ShuffleMode.SHUFFLE) Collections.shuffle(indices, new Random());
		order = new int[indices.size()];
		for(int i = 0; i < order.length; i++) order[i] = indices.get(i);
	}

	public void setPlaylistMode(ShuffleMode mode) { setShuffleMode(mode); }

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		// Null falls back to OFF, just as in the constructor.
		repeatMode = (mode != null) ? mode : RepeatMode.OFF;
	}

	/** The playback state last stored with this playlist by the activity that plays it. */
	public PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	public PlaybackState getPlayerState() { return playbackState; }
	public PlaybackState getState() { return playbackState; }
	public PlaybackState getNowPlaying() { return playbackState; }

	public void setPlaybackState(PlaybackState state)
	{
		// Null falls back to Stopped.
		playbackState = (state != null) ? state : PlaybackState.Stopped;
	}

	public void setPlayerState(PlaybackState state) { setPlaybackState(state); }
	public void setState(PlaybackState state) { setPlaybackState(state); }

	/**
	 * Finds where the current track sits in play order by a linear search; -1 when no track is
	 * current.
	 */
	private int orderPosition()
	{
		for(int i = 0; i < order.length; i++)
		{
			if(order[i] == currentIndex) return i;
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. An AUTOMATIC move (the track ended) stays on the
	 * track when repeating one track. Past the last track the list starts again when repeating
	 * all tracks, and otherwise nothing moves. With no current track the first one in play order
	 * is taken. Returns whether a track is current afterwards.
	 */
	public boolean next(AdvanceMode mode)
	{
		if(items.isEmpty()) return false;
		// Only AUTOMATIC moves keep a repeated track; any other mode moves on even with ONE_TRACK.
		// With no current track it falls through and picks the first track.
		if((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && (currentIndex != -1))
			return true;
		final int position = orderPosition();
		// A position of -1 (no current track) gives order[0]. For example, with order [2,0,1] and
		// current 0, the position is 1 and track 1 becomes current.
		if(position + 1 < order.length)
		{
			currentIndex = order[position + 1];
			return true;
		}
		// At the last position in play order, ALL_TRACKS wraps to order[0].
		if(repeatMode == RepeatMode.ALL_TRACKS)
		{
			currentIndex = order[0];
			return true;
		}
		// Without ALL_TRACKS, the last track stays current and false is returned.
		return false;
	}

	public boolean advance(AdvanceMode mode) { return next(mode); }
	public boolean moveNext(AdvanceMode mode) { return next(mode); }
	public boolean moveToNext(AdvanceMode mode) { return next(mode); }
	public boolean nextItem(AdvanceMode mode) { return next(mode); }

	/**
	 * Moves to the previous track in play order; before the first one it goes to the last when
	 * repeating all tracks, and otherwise stays. Returns whether a track is current afterwards.
	 */
	public boolean previous()
	{
		if(items.isEmpty()) return false;
		// For example, with order [2,0,1] and current 1, the position is 2 and track 0 becomes
		// current.
		final int position = orderPosition();
		if(position > 0)
		{
			currentIndex = order[position - 1];
			return true;
		}
		// With no current track, the last track in play order becomes current whatever the repeat
		// mode; with ALL_TRACKS, the first position wraps to it.
		if((position == -1) || (repeatMode == RepeatMode.ALL_TRACKS))
		{
			currentIndex = order[order.length - 1];
			return true;
		}
		// At the first position without ALL_TRACKS, nothing moves and true is returned, since that
		// track is still current.
		return currentIndex != -1;
	}

	public boolean movePrevious() { return previous(); }
	public boolean moveToPrevious() { return previous(); }
	public boolean prevItem() { return previous(); }
	public boolean selectPrevious() { return previous(); }

	/** True when other is this station's playlist under the same id. */
	public boolean isSamePlaylist(Playlist other)
	{
		// Only the ids are compared; two playlists with the same id but different tracks still
		// count as the same.
		return (other != null) && id.equals(other.id);
	}

	/**
	 * Any non-Playlist object, including null, gives false.
	 */
	public boolean isSamePlaylist(Object other) { return (other instanceof Playlist) && isSamePlaylist((Playlist) other); }
	public boolean referencesSame(Playlist other) { return isSamePlaylist(other); }
	public boolean isSameInstance(Playlist other) { return isSamePlaylist(other); }
	public boolean sameAs(Playlist other) { return isSamePlaylist(other); }
	public boolean sameAs(Object other) { return isSamePlaylist(other); }
	public boolean isSameAs(Playlist other) { return isSamePlaylist(other); }
	public boolean isSameAs(Object other) { return isSamePlaylist(other); }
	public boolean isSame(Playlist other) { return isSamePlaylist(other); }
	public boolean isIdentical(Playlist other) { return isSamePlaylist(other); }
	public boolean isIdentical(Object other) { return isSamePlaylist(other); }
	public boolean isIdenticalTo(Playlist other) { return isSamePlaylist(other); }
	public boolean isIdenticalTo(Object other) { return isSamePlaylist(other); }
	public boolean isEqualTo(Playlist other) { return isSamePlaylist(other); }
	public boolean isEqualTo(Object other) { return isSamePlaylist(other); }
	public boolean isSameVersion(Object other) { return isSamePlaylist(other); }
	public boolean probablySameAs(Object other) { return isSamePlaylist(other); }

	/** True when other holds the same tracks in the same order. */
	public boolean matches(Playlist other)
	{
		// List.equals compares items pairwise with AudioItem.equals, so order matters and ids are
		// not looked at.
		return (other != null) && items.equals(other.items);
	}

	public boolean matches(Object other) { return (other instanceof Playlist) && matches((Playlist) other); }
	public boolean matchesPlaylist(Playlist other) { return matches(other); }
	public boolean matchesSource(Playlist other) { return matches(other); }
	public boolean hasSameTracks(Playlist other) { return matches(other); }
	public boolean hasSameItems(Playlist other) { return matches(other); }
	public boolean hasSameContent(Playlist other) { return matches(other); }
	public boolean hasSameSource(Playlist other) { return matches(other); }
	public boolean isSameContent(Playlist other) { return matches(other); }
	public boolean isSameList(Playlist other) { return matches(other); }
	public boolean contentEquals(Playlist other) { return matches(other); }
	public boolean contentEquals(Object other) { return matches(other); }
	public boolean containsAll(Playlist other) { return matches(other); }
	public boolean isCompatible(Playlist other) { return matches(other); }
	public boolean isCompatibleWith(Playlist other) { return matches(other); }
	public boolean isEquivalent(Playlist other) { return matches(other); }
	/**
	 * A null other counts as differing.
	 */
	public boolean differsFrom(Playlist other) { return !matches(other); }

	@Override
	public String toString()
	{
		return "Playlist " + id + " (" + items.size() + " tracks, current " + currentIndex + ")";
	}
}
