/*
 * Clears Radio30884.showingTrackInfo when the dialog it listens to is cancelled;
 * DialogClickListener4 does the same on a button click.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	final Radio30884 radio;
	DialogCancelListener4(Radio30884 radio) {
		this.radio = radio;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
}
