package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class CancelDialogListener implements DialogInterface.OnCancelListener {
	CancelDialogListener(Radio30890 radio30890) {
		radio = radio30890;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Both cancel and OK clear this flag, so either way out ends the track info state.
		radio.showingTrackInfo = false;
	}

	private final Radio30890 radio;
}
