/*
 * TextView that always reports itself as focused and passes only focus-gain events to its
 * superclass. Because focus loss never reaches TextView, behaviour that depends on focus, such as
 * marquee scrolling, keeps running after the view or its window loses focus.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
    public ScrollingTextView(Context context)
    {
        super( context );
    }
    
    public ScrollingTextView(Context context, AttributeSet attrs)
    {
        super( context, attrs );
    }
    
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        if ( focused )        
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
    	if ( focused )
        super.onWindowFocusChanged(focused);
    }

    /**
     * Returning true for every call makes TextView treat the view as focused even when another
     * view actually holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
