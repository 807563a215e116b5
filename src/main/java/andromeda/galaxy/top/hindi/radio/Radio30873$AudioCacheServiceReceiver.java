/*
 * Redraws the list rows of the Radio30873 held in radio whenever a cache status broadcast arrives;
 * radio must be set before registration, and a missing adapter is skipped.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio30873$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio30873 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A cache entry changed: the rows show its new state.
		BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
