/*
 * Mutable holder for AudioItem fields. The no-arg constructor gives empty strings, zero duration
 * and URI mode. The copy constructor clones an item so that a caller can change one field, such as
 * url, and build() a new item.
 */
package andromeda.galaxy.top.hindi.radio;

public final class AudioItemBuilder {

	String title;
	String url;
	String artist;
	PlayerMode type;
	String album;
	String genre;
	String artwork;
	int duration;
	String description;
	String year;
	
	public AudioItemBuilder(){
		this.title  = "";
		this.url    = "";
		this.artist = "";
		this.type   = PlayerMode.URI;
		this.album  = "";
		this.genre  = "";
		this.artwork  = "";
		this.duration = 0;
		this.description = "";
		this.year = "";
	}
	
	/**
	 * The item must be non-null, because each field read dereferences it.
	 */
	public AudioItemBuilder(AudioItem item){
		this.title    = item.title;
		this.url      = item.url;
		this.artist   = item.artist;
		this.type     = item.type;
		this.album    = item.album;
		this.genre    = item.genre;
		this.artwork  = item.artwork;
		this.duration = item.duration;
		this.description = item.description;
		this.year = item.year;
	}
	
	public final AudioItem build(){
		return new AudioItem(this);}
}
