package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio30873 started from its launcher intent. The static helpers serve the tests of
 * Radio30874 to Radio30880 too.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio30873Test {

	/** The AudioService that a station's bindService reaches; its cache bind reaches an AudioCacheService. */
	static AudioService bindableAudioService() {
		Application app = RuntimeEnvironment.getApplication();
		AudioService service = StationLauncher.audioService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
		return service;
	}

	/**
	 * Hands each request that the station started to the service it names, as the system does:
	 * the playlist manager handles its own; the others are returned.
	 */
	static List<Intent> runStartedServices(Class<? extends IntentService> manager) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> others = new ArrayList<Intent>();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() != null && manager.getName().equals(next.getComponent().getClassName())) {
				IntentService service = Robolectric.buildService(manager, next).create().get();
				Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, next);
			} else {
				others.add(next);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return others;
	}

	/** The started request with the action, or null. */
	static Intent find(List<Intent> intents, String action) {
		for (Intent intent : intents) {
			if (action.equals(intent.getAction())) return intent;
		}
		return null;
	}

	/**
	 * Starts the station as the launcher does, shows its rows, clicks play and hands the play
	 * request to the AudioService, which then plays the station's current track.
	 */
	static Activity startShowRowsAndPlay(String station, Class<? extends IntentService> manager) throws Exception {
		AudioService service = bindableAudioService();
		Activity activity = StationLauncher.launch(station).get();
		runStartedServices(manager);
		String rows = StationLauncher.rows(activity);
		assertTrue(station + " shows no rows", rows.split("\n").length >= 2);

		activity.findViewById(R.id.play).performClick();
		Intent play = find(runStartedServices(manager), service.getPlayAction());
		assertNotNull(station + " sent no play request", play);
		Playlist playlist = service.getPlaylist();
		assertNotNull(station + " handed the service no playlist", playlist);
		for (int i = 0; i < playlist.size(); i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playlist.getItem(i).getUrl()),
					new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		service.onStartCommand(play, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlaybackState.Playing, service.getPlaybackState());
		assertTrue(rows.contains(service.getCurrentItem().getTitle()));
		return activity;
	}

	/**
	 * The repeat box steps the playlist from off to one track, all tracks and off again, and the
	 * shuffle box turns shuffle on and off, each kept in the preferences.
	 */
	static void cyclesRepeatAndShuffle(String station, Class<? extends IntentService> manager) throws Exception {
		bindableAudioService();
		Activity activity = StationLauncher.launch(station).get();
		runStartedServices(manager);
		Playlist playlist = (Playlist) activity.getClass().getDeclaredField("playlist").get(activity);
		View repeat = activity.findViewById(R.id.indicator_repeat_box);
		View shuffle = activity.findViewById(R.id.indicator_shuffle_box);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			repeat.performClick();
			seen.add(playlist.getRepeatMode().name());
		}
		shuffle.performClick();
		seen.add(playlist.getShuffleMode().name());
		shuffle.performClick();
		seen.add(playlist.getShuffleMode().name());
		assertEquals("[ONE_TRACK, ALL_TRACKS, OFF, SHUFFLE, SEQUENTIAL]", seen.toString());
		android.content.SharedPreferences prefs = activity.getSharedPreferences("andromeda.galaxy.top.hindi.de.AudioActivity", 0);
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
	}

	@Test
	public void startsShowsItsRowsAndPlays() throws Exception {
		startShowRowsAndPlay("Radio30873", Radio30873_PlaylistManager.class);
	}

	@Test
	public void repeatAndShuffleBoxesFollowTheCurrentModes() throws Exception {
		cyclesRepeatAndShuffle("Radio30873", Radio30873_PlaylistManager.class);
	}
}
