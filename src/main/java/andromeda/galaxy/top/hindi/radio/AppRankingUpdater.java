/*
 * Ranks ScoredApp entries by usage. dispatch first zeroes each weight and indexes the apps by
 * package name in a reused map. It then walks the history from its last entry to its first, adding
 * decayed usage weights to matched apps, and finally sorts the list by the apps' natural order.
 */
package andromeda.galaxy.top.hindi.radio;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRankingUpdater implements PlaylistsCallback {
   final AppResolver resolver;
   /**
    * Maps package name to app. It is cleared at the start of each dispatch, so apps from an
    * earlier call never receive weight.
    */
   private final Map scores;

   private AppRankingUpdater(AppResolver resolver) {
      this.resolver = resolver;
      this.scores = new HashMap();
   }

   AppRankingUpdater(AppResolver resolver, byte unused) {
      this(resolver);
   }

   // Weights each app by its usage history, newer entries counting more, then sorts.
   @Override
   public final void dispatch(List apps, List history) {
      Map byPackage = this.scores;
      byPackage.clear();
      int size = apps.size();

      int i;
      ScoredApp app;
      for(i = 0; i < size; ++i) {
         app = (ScoredApp)apps.get(i);
         app.weight = 0.0F;
         byPackage.put(app.resolveInfo.activityInfo.packageName, app);
      }

      size = history.size() - 1;
      float factor = 1.0F;

      for(i = size; i >= 0; --i) {
         AppUsage usage = (AppUsage)history.get(i);
         app = (ScoredApp)byPackage.get(usage.component.getPackageName());
         if(app != null) {
            app.weight += usage.weight * factor;
            // The decay advances only on matched entries. For example, two matched usages of
            // weight 2 at the end of the history give 2*1 + 2*0.95 = 3.9; unmatched entries
            // between them do not shrink the factor.
            factor *= 0.95F;
         }
      }

      Collections.sort(apps);
   }
}
