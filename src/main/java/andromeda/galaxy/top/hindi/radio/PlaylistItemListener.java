/*
 * Receives a chosen view through onViewSelected and a reset signal through onReset.
 */
package andromeda.galaxy.top.hindi.radio;

import android.view.View;

public interface PlaylistItemListener {

	void onViewSelected(View view);

	void onReset();
}
