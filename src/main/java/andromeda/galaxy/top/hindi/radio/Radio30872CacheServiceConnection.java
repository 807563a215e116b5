/*
 * Connects one Radio30872 screen to the cache service and copies the binding into the activity's
 * fields. The rest of the screen reads those fields to decide whether cached states can be shown.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * cacheConnected follows the binding; on connect the cache service is pointed at this screen's
 * own cache file, and the list is redrawn to show the cached states.
 */
final class Radio30872CacheServiceConnection implements ServiceConnection
{
   final Radio30872 activity;

   Radio30872CacheServiceConnection( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected( ComponentName name, IBinder binder )
   {
      // The cast needs the binder to be a ServiceBinder that wraps an AudioCacheService; any other
      // binder throws ClassCastException.
      activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
      activity.cacheConnected = true;
      activity.audioCacheService.setCacheFile( "Radio30872_cache.dat" );
      // This runs after setCacheFile, so any cache lookup made while redrawing uses this screen's
      // file.
      activity.populateList( activity.getListView() );
   }

   @Override
   public final void onServiceDisconnected( ComponentName name )
   {
      // All three fields are reset together, so code that tests audioCacheService or pendingLoader
      // for null treats the service as gone.
      activity.cacheConnected = false;
      activity.audioCacheService = null;
      activity.pendingLoader = null;
   }
}
