/*
 * Any button click clears showingTrackInfo. whichButton is ignored, so every button acts the same.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.DialogInterface;

final class TrackInfoClickListener implements DialogInterface.OnClickListener {
	
	final Radio30869 radio;
	
	TrackInfoClickListener(Radio30869 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		radio.showingTrackInfo = false;
	}
}
