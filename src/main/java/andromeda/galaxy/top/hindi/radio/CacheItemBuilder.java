/*
 * Mutable holder for CacheItem fields. The no-arg constructor leaves state null, the copy
 * constructor copies an item, and build() creates a CacheItem.
 */
package andromeda.galaxy.top.hindi.radio;

public final class CacheItemBuilder {

	int position;
	CacheState state;
	boolean cached;
	String key;
	
	public CacheItemBuilder(){
		this.position = 0;
		this.cached = false;
		this.key = "";
	}
	
	public CacheItemBuilder(CacheItem item){
		this.key = "";
		this.position = item.position;
		this.state = item.state;
		this.cached = item.cached;
		this.key = item.key;
	}
	
	public final CacheItem build(){
		return new CacheItem(this);}
}
