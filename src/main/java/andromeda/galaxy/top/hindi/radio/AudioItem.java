/*
 * Carries one track's fields, set once from a builder or from a Parcel, and answers questions
 * about the track from two of them: type for the live-stream and asset checks, and the url's
 * scheme for the remote checks. writeToParcel and the Parcel constructor must agree on field
 * order, so the two are changed together. Most getters are aliases that return the same few fields
 * under other names. Equality uses url, title and type, while hashCode uses url and title, so
 * equal items always hash alike.
 */
package andromeda.galaxy.top.hindi.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where to play it from, what kind of source it is and what to show for
 * it. Items are immutable; AudioItemBuilder copies one to change a field.
 */
public final class AudioItem implements Parcelable
{
	/**
	 * Parcelable demands a public static field with exactly this name; the platform reads it to
	 * rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

	final String title;
	final String url;
	final String artist;
	final PlayerMode type;
	final String album;
	final String genre;
	final String artwork;
	final int duration;
	final String description;
	final String year;

	/**
	 * Every field is copied out of the builder, so later changes to that builder leave this item
	 * as it is.
	 */
	AudioItem(AudioItemBuilder builder)
	{
		this.title = builder.title;
		this.url = builder.url;
		this.artist = builder.artist;
		this.type = builder.type;
		this.album = builder.album;
		this.genre = builder.genre;
		this.artwork = builder.artwork;
		this.duration = builder.duration;
		this.description = builder.description;
		this.year = builder.year;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; reading one out of turn
	 * would shift every later field by one.
	 */
	AudioItem(Parcel in)
	{
		this.title = in.readString();
		this.url = in.readString();
		this.artist = in.readString();
		// The type travels as its enum name; valueOf throws IllegalArgumentException for a name
		// that PlayerMode lacks.
		this.type = PlayerMode.valueOf(in.readString());
		this.album = in.readString();
		this.genre = in.readString();
		this.artwork = in.readString();
		this.duration = in.readInt();
		this.description = in.readString();
		this.year = in.readString();
	}

	@Override
	public int describeContents()
	{
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(title);
		out.writeString(url);
		out.writeString(artist);
		// Written as name() so that valueOf in the reading constructor can find the constant
		// again.
		out.writeString(type.name());
		out.writeString(album);
		out.writeString(genre);
		out.writeString(artwork);
		out.writeInt(duration);
		out.writeString(description);
		out.writeString(year);
	}

	public String getTitle()
	{
		return title;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUri() { return url; }
	public String getTrackUri() { return url; }
	public String getLocation() { return url; }
	public String getData() { return url; }

	public String getName() { return title; }
	public String getDisplayName() { return title; }

	public String getDescription()
	{
		return description;
	}


	public String getYear()
	{
		return year;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAuthor() { return artist; }
	public String getComposer() { return artist; }

	public String getAlbum()
	{
		return album;
	}

	public String getGenre()
	{
		return genre;
	}

	public int getDuration()
	{
		return duration;
	}

	public PlayerMode getType()
	{
		return type;
	}

	public PlayerMode getTrackType() { return type; }
	public PlayerMode getSource() { return type; }
	public PlayerMode getLoadType() { return type; }
	public PlayerMode getAudioRef() { return type; }
	public PlayerMode getPlayerMode() { return type; }
	public PlayerMode getFormat() { return type; }
	public PlayerMode getCachePolicy() { return type; }

	public boolean isShoutcast() { return type.isLiveStream(); }

	/** True for a file among the app's assets. */
	public boolean isAsset()
	{
		return type == PlayerMode.ASSET;
	}

	/**
	 * Local means any scheme but http or https, or none at all: an asset path such as sounds/a.mp3
	 * has no scheme and counts as local.
	 */
	public boolean isLocal() { return !isRemote(); }
	public boolean isLocalFile() { return !isRemote(); }

	/**
	 * True for a remote file that is not a live stream: only such an item can be downloaded into
	 * the audio cache or set as a ringtone.
	 */
	public boolean isCacheable()
	{
		// Example: an https address of a non-stream type gives true; the same address typed as a
		// live stream gives false.
		return isRemote() && !type.isLiveStream();
	}

	public boolean isDownloadable() { return isCacheable(); }
	public boolean isOneOff() { return isCacheable(); }

	/** True when track info can be read from the item: it is not a live stream. */
	public boolean hasTrackInfo()
	{
		return !type.isLiveStream();
	}

	/** True for an item played from an http or https address, which can be cached. */
	public boolean isRemote()
	{
		// getScheme returns null for an address without a scheme, and equalsIgnoreCase(null) is
		// false, so such an item is never remote; HTTP in capitals still matches.
		final String scheme = android.net.Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public boolean isStreaming() { return isRemote(); }
	public boolean isStreamed() { return isRemote(); }
	public boolean isLink() { return isRemote(); }
	public boolean isLinked() { return isRemote(); }
	public boolean isWebLink() { return isRemote(); }
	public boolean isWebAddress() { return isRemote(); }

	/** True when the item's address may be shown and shared with it: a remote address. */
	public boolean showsUri() { return isRemote(); }
	public boolean shouldShowUri() { return showsUri(); }
	public boolean shouldShowUrl() { return showsUri(); }
	public boolean shouldShareUri() { return showsUri(); }
	public boolean isShowingUri() { return showsUri(); }
	public boolean isUriShown() { return showsUri(); }
	public boolean isUrlVisible() { return showsUri(); }
	public boolean isUriShared() { return showsUri(); }
	public boolean isUriShareable() { return showsUri(); }
	public boolean isShareableUri() { return showsUri(); }
	public boolean isLinkShared() { return showsUri(); }
	public boolean hasPublicUri() { return showsUri(); }
	public boolean hasPublicLink() { return showsUri(); }
	public boolean hasShareableUri() { return showsUri(); }
	public boolean includesUri() { return showsUri(); }
	public boolean includesUrl() { return showsUri(); }
	public boolean includeUriInText() { return showsUri(); }
	public boolean includesUriInShare() { return showsUri(); }
	public boolean shareWithLocation() { return showsUri(); }

	/** An item with no address, compared against where no track is current. */
	public static AudioItem empty()
	{
		// Each call builds a new item from a fresh builder's defaults.
		return new AudioItemBuilder().build();
	}

	public static AudioItem none() { return empty(); }

	/** True when both are null or both play the same track. */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		// A non-null a with a null b gives false, because equals rejects null through its
		// instanceof test.
		return (a == null) ? (b == null) : a.equals(b);
	}

	public static boolean areSame(AudioItem a, AudioItem b) { return isSame(a, b); }
	public static boolean isSameItem(AudioItem a, AudioItem b) { return isSame(a, b); }
	public static boolean isSameTrack(AudioItem a, AudioItem b) { return isSame(a, b); }
	public static boolean sameItem(AudioItem a, AudioItem b) { return isSame(a, b); }
	public static boolean sameTrack(AudioItem a, AudioItem b) { return isSame(a, b); }
	public static boolean matches(AudioItem a, AudioItem b) { return isSame(a, b); }

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(!(o instanceof AudioItem)) return false;
		final AudioItem item = (AudioItem) o;
		// type is compared by identity, which is exact for enum constants.
		return url.equals(item.url) && title.equals(item.title) && (type == item.type);
	}

	@Override
	public int hashCode()
	{
		// type is left out, which still keeps the hashCode rule: items equal by url, title and
		// type share url and title.
		return url.hashCode() * 31 + title.hashCode();
	}

	@Override
	public String toString()
	{
		// Example: title Song with url a.mp3 gives Song <a.mp3>.
		return title + " <" + url + ">";
	}
}
