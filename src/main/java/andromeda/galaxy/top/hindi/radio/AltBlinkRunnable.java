package andromeda.galaxy.top.hindi.radio;

import android.view.View;

// Runnable that toggles the visibility of the time view to make it blink
final class AltBlinkRunnable implements Runnable 
{
    final Radio30901 radio;
    
    AltBlinkRunnable(Radio30901 radio) 
	{
        this.radio = radio;
    }
    
    @Override
    public final void run() 
	{
        if (radio.timeCurrentView != null) 
		{
            // timeHidden holds the blink phase: true shows the view (0), false hides it (4) and
            // keeps its space.
            if (radio.timeHidden) 
			{
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } 
			else 
			{
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeHidden = !radio.timeHidden;
        }
    }
}
