/*
 * On dialog cancel, cancels the running track-info task with interruption, clears trackInfoItem
 * and trackInfoTask, and removes dialog 3. It does nothing when no task is set.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener
{
	final Radio30881 radio;
	
	CancelTaskListener7(Radio30881 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoTask != null)
    	{
    		radio.trackInfoTask.cancel(true);
    		radio.trackInfoItem = null;
    		radio.trackInfoTask = null;
    		radio.removeDialog(3);    			
    	}
	}

}
