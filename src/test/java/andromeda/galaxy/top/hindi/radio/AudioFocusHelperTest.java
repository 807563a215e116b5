/*
 * Checks that AudioFocusHelper turns platform focus changes into AudioFocusCallback calls, in the
 * order they arrive.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {

    @Test
    public void grantedFocusReportsLossesAndGainToTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        // A plain list keeps the callbacks in order; every call runs on the test thread.
        final List<String> events = new ArrayList<String>();
        AudioFocusHelper helper = new AudioFocusHelper(context, new AudioFocusCallback() {
            public void onFocusLost(boolean canDuck) { events.add(canDuck ? "duck" : "lost"); }
            public void onFocusGained() { events.add("gained"); }
        });
        // Requesting focus registers the listener that the shadow exposes below.
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));

        ShadowAudioManager shadow = Shadows.shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The shadow keeps the last focus request, so the test can call its listener as the
        // platform would.
        AudioManager.OnAudioFocusChangeListener listener = shadow.getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A ducking loss maps to onFocusLost(true), a full loss to onFocusLost(false), and a gain
        // to onFocusGained.
        assertEquals("[duck, lost, gained]", events.toString());
    }
}
