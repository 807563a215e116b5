package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility methods for view manipulation.
 *
 */
public final class ViewUtils
{
   /**
    * Replaces a view in a view group with another view using a layout resource.
    *
    * @param view View in group to replace
    * @param layoutId ID of resource for new layout to inflate and replace view with
    * @return New layout view
    */
   public static View replaceView(View view, int layoutId)
   {
      // A null view or a missing inflater returns null instead of throwing.
      if (view == null)
         return null;

      // Get a layout inflater
      LayoutInflater layoutInflater =
         (LayoutInflater)view.getContext().
         getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (layoutInflater == null)
         return null;

      // Replace in this view
      ViewGroup parent = (ViewGroup)view.getParent();
      // Save the existing index
      int index = parent.indexOfChild(view);
      // Remove the existing view
      parent.removeView(view);
      // Replace the view
      View replacementView = layoutInflater.inflate(layoutId, parent, false);
      // Inserting at the saved index keeps the new view in the old one's position. The view must
      // have a ViewGroup parent, or the cast fails.
      parent.addView(replacementView, index);

      return replacementView;
   }
}
