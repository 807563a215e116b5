/*
 * Contract for a named cache keyed by strings. Typed values and CacheState entries go in through
 * the put methods, and stored items, paths, strings and URLs come out by key. Presence and expiry
 * checks are also offered, and CacheListener instances are registered through addListener.
 */
package andromeda.galaxy.top.hindi.radio;

public abstract interface CacheStore
{
  public abstract CacheItem getCacheItem(String key);
  
  public abstract String getCacheName();
  
  public abstract void addListener(CacheListener listener);
  
  public abstract void putInt(String key, int value);
  
  public abstract void putEntryWithFlag(String key, int position, CacheState state);
  
  public abstract void putEntry(String key, CacheState state);
  
  public abstract void putString(String key, String value);
  
  public abstract void putBoolean(String key, boolean value);
  
  public abstract boolean containsKey(String key);
  
  public abstract boolean isExpired(String key);
  
  public abstract CacheState getEntry(String key);
  
  public abstract String getCachedPath(String key);
  
  public abstract String getCachedString(String key);
  
  public abstract String getCachedUrl(String key);
}
