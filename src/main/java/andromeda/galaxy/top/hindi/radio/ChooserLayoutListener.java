/*
 * On every global layout pass while the chooser view's popup is showing, dismisses the popup if
 * the view is no longer shown. Otherwise it shows the popup again and tells the provider, if any,
 * that its sub UI is visible.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView view;
	
	ChooserLayoutListener(ActivityChooserView view)
	{
		this.view = view;
	}
	
	@Override
	public final void onGlobalLayout()
	{
		if ( view.isShowingPopup() )
		{
			if ( !view.isShown() )
            {
                view.getPopup().dismiss();
            }
            else
            {
                view.getPopup().show();
                if ( view.provider != null )
                {
                    view.provider.subUiVisibilityChanged(true);
                }
            }
		}		
	}

}
