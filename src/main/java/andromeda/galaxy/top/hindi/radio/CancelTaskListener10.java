/*
 * When the attached dialog is cancelled, Radio30900's currentTask is cancelled with interruption,
 * then it and trackInfoItem are cleared and dialog 3 is removed. If there is no current task,
 * nothing happens.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// OnCancelListener for progress dialog
final class CancelTaskListener10 implements DialogInterface.OnCancelListener
{
    final Radio30900 radio;
    
    CancelTaskListener10(Radio30900 radio)
	{
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) 
	{
        if (radio.currentTask != null) 
		{
		    radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
