/*
 * For a Radio30890, resets showingTrackInfo to false on any click in its dialog; the button index
 * is not checked.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
	OkDialogListener(Radio30890 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	private final Radio30890 radio;
}
