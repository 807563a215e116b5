/*
 * LinearLayout that reads an animation duration from its styled attributes at construction, loads
 * the fade animation, and creates an end listener that holds a reference to this panel.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout

{
    private int duration = 300;
    private boolean open = false;
    private Animation animation = null;

    public SlidingPanel(Context context, AttributeSet attributeSet)
    {
        super( context, attributeSet );
        TypedArray a = context.obtainStyledAttributes( attributeSet, Styleables.SlidingPanel, 0, 0 );
        // Index 0 of Styleables.SlidingPanel, defaulting to 300 ms when the attribute is absent;
        // recycle() must follow once the value has been read.
        duration = a.getInt( 0, 300 );
        a.recycle();        
        animation = AnimationUtils.loadAnimation( context, R.anim.fade );
    }
    
    Animation.AnimationListener animationListener = new AnimationEndListener(this);
}
