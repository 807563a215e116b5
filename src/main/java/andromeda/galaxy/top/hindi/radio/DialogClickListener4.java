/*
 * Clears Radio30884.showingTrackInfo when any button of the dialog is clicked; which button was
 * pressed is ignored.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
	final Radio30884 radio;
	DialogClickListener4(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
}
