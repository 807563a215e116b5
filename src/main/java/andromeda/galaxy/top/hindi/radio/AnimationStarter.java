/*
 * Runnable that starts an animation on a view held only weakly, so a pending task does not keep
 * the view alive.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final WeakReference viewRef;
  private final Animation animation;
  
  public AnimationStarter(View view, Animation animation)
  {
    viewRef = new WeakReference(view);
    this.animation = animation;
  }
  
  @Override
  public final void run()
  {
    View view = (View)viewRef.get();
    Animation currentAnimation = animation;
    // Does nothing if the view was collected, the animation is null or the view is GONE.
    if ((view != null) && (currentAnimation != null))
    {
      if (view.getVisibility() == View.GONE) {
        return;
      }
      view.startAnimation(currentAnimation);
    }
  }
}
