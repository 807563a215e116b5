/*
 * Drives SoundboardService's commands in sequence against Robolectric's fake media player and main
 * looper clock: play, replay, rewind, pause, skip, stop, play of a given URL, and opening a page.
 * Each command goes through onStartCommand and then the looper is drained, and time passes only
 * when play advances the clock. State, position, notification text and the current item are read
 * back after each step, so every step depends on the ones before it.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

	/**
	 * Two local sample URLs; by their order in the playlist the first is Bell and the second Horn.
	 */
	static final String[] SAMPLES = { "http://127.0.0.1/bell.mp3", "http://127.0.0.1/horn.mp3" };

	Application app = RuntimeEnvironment.getApplication();
	SoundboardService service;

	void send(String action, Uri data) {
		// onStartCommand is called directly with flags 0 and start id 1, then the looper is idled
		// so any work the command posted completes.
		service.onStartCommand(new Intent(action, data, app, SoundboardService.class), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void play(long millis) {
		// Advances the fake clock, so the media player's position moves forward by about that many
		// milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void eachIntentDrivesTheSample() {
		for (String url : SAMPLES) {
			// Each sample is declared 10000 ms long with no preparation delay, so playback starts
			// once the looper idles, and 3000 ms of play stays well inside the track.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		service = StationLauncher.audioService(SoundboardService.class);
		String[] titles = { "Bell", "Horn" };
		service.setPlaylist(new PlaylistBuilder("Soundboard", "").addTracks(SAMPLES, titles, null, null).build());
		// The binder must hand back the very instance the test drives, not another one.
		assertTrue(((ServiceBinder) service.onBind(new Intent())).getService() == service);

		send(SoundboardService.PLAY, null);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Bell (playing)", shadowOf(service).getLastForegroundNotification().extras.getString(android.app.Notification.EXTRA_TEXT));
		play(3000);
		// After 3000 ms the position must be at least 2500, which leaves room for timing slack.
		assertTrue(service.getPosition() >= 2500);

		// Playing it again starts the sample over; rewinding does too.
		send(SoundboardService.PLAY, null);
		assertTrue(service.getPosition() < 500);
		play(3000);
		send(SoundboardService.REWIND, null);
		assertTrue(service.getPosition() < 500);

		send(SoundboardService.PAUSE, null);
		assertEquals(PlaybackState.Paused, service.getState());

		// Skipping while paused moves to Horn and resumes playing.
		send(SoundboardService.SKIP, null);
		assertEquals("Horn", service.getTrackTitle());
		assertEquals(PlaybackState.Playing, service.getState());

		send(SoundboardService.STOP, null);
		assertEquals(PlaybackState.Stopped, service.getState());

		// PLAY with data plays that URL, here Bell again, instead of the current Horn.
		send(SoundboardService.PLAY, Uri.parse(SAMPLES[0]));
		assertEquals(SAMPLES[0], service.getCurrentItem().getUrl());
		assertEquals(PlaybackState.Playing, service.getState());

		// URL starts a view activity for its data address.
		send(SoundboardService.URL, Uri.parse("http://127.0.0.1/about"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/about", view.getDataString());
	}
}
