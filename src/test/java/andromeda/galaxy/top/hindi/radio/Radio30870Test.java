package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Radio30870Test {

	/** Started as the launcher starts it, the station shows its rows and a play click reaches the audio service. */
	@Test
	public void showsRowsAndPlays() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
				service.onBind(new Intent()));
		Radio30870 activity = StationLauncher.<Radio30870>launch("Radio30870").get();
		String rows = StationLauncher.rows(activity);
		assertTrue("no rows", rows.length() > 0);
		activity.findViewById(R.id.play).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (started != null && !service.getPlayAction().equals(started.getAction())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(service.getPlayAction(), started == null ? null : started.getAction());
	}
}
