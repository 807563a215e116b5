/*
 * Posted to the dialog's ScrollView, so the offset in activity.trackInfoScrollY is read and
 * applied only when the view handles the message, after the content set before posting.
 */
package andromeda.galaxy.top.hindi.radio;

import android.widget.ScrollView;

// Restores the saved vertical offset of the track info dialog; the horizontal one is always 0.
final class Radio30872ScrollRunnable implements Runnable
{
   final Radio30872 activity;
   final ScrollView scrollView;

   Radio30872ScrollRunnable( Radio30872 activity, ScrollView scrollView )
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run()
   {
      scrollView.scrollTo( 0, activity.trackInfoScrollY );
   }
}
