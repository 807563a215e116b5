/*
 * Holds an item's title, artist, album, url and tracks, all starting empty. The byte argument of
 * the reachable constructor is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import java.util.ArrayList;
import java.util.List;

final class ItemData {

	String title;
	String artist;
	String album;
	String url;
	List tracks;
	
	final ItemOwner owner;

	private ItemData(ItemOwner owner){
		this.owner = owner;
		this.title	= "";
		this.artist = "";
		this.album 	= "";
		this.url = "";
		this.tracks = new ArrayList();
	}
	
	ItemData(ItemOwner owner, byte unused){
		this(owner);}
}
