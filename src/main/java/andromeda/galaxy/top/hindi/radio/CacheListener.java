/*
 * Callback that receives the key and state when a cache entry is put.
 */
package andromeda.galaxy.top.hindi.radio;

public abstract interface CacheListener
{
  public abstract void onEntryPut(String key, CacheState state);
}
