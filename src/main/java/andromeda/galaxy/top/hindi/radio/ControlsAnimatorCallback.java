/*
 * Toggles the view once on each run. How fast it blinks depends on how often the animator runs it,
 * because this class does no scheduling.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

/**
 * Run by the controls animator while playback is paused: each run shows or hides the time view of
 * one Radio30872 screen, so the paused time blinks. INVISIBLE keeps the view's layout space.
 */
final class ControlsAnimatorCallback implements Runnable
{
   final Radio30872 activity;

   ControlsAnimatorCallback( Radio30872 activity )
   {
      this.activity = activity;
   }

   @Override
   public final void run()
   {
      View view = activity.currentTimeView;
      // Before the time view exists, or after it is gone, currentTimeView is null and the run does
      // nothing.
      if ( view != null )
         view.setVisibility( view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE );
   }
}
