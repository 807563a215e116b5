/*
 * Exercises AudioService's playlist playback under Robolectric: play, pause, resume and stop, next
 * and previous under each repeat mode, shuffle, a track that cannot open, and audio focus. Media
 * players are backed by ShadowMediaPlayer entries keyed by url. Commands go in through
 * onStartCommand, and results are read from the service's state and from the broadcasts it sends.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	static final String[] URLS = { "http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3", "http://127.0.0.1/c.mp3" };

	Application app;
	AudioService service;

	/** Each track lasts 10 s; the bad one can't be opened. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		for (String url : URLS) {
			// With a duration of 10000 ms, tests that idle 10500 ms pass the end of a track.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		// Opening this url throws, so the track never reaches Preparing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/bad.mp3"), new IOException("bad"));
		service = StationLauncher.audioService();
	}

	/** Binds as a station does and hands over a playlist of the tracks. */
	AudioService bind(Playlist playlist) {
		Intent start = new Intent("andromeda.galaxy.top.hindi.de.audio.action.START", null, app, AudioService.class);
		// Player type 3 comes back as EXTRA_PLAYER_TYPE on every STATE_CHANGED broadcast, as the
		// first test checks.
		start.putExtra("andromeda.galaxy.top.hindi.de.extra.PLAYER_TYPE", 3);
		AudioService bound = (AudioService) ((ServiceBinder) service.onBind(start)).getService();
		bound.setPlaylist(playlist);
		bound.refresh();
		bound.setAutoAdvance(false);
		return bound;
	}

	static Playlist playlist(String[] urls, ShuffleMode shuffle, RepeatMode repeat) {
		String[] titles = new String[urls.length];
		for (int i = 0; i < urls.length; i++) titles[i] = "Track " + i;
		return new PlaylistBuilder("Radio30914/test", "andromeda.galaxy.top.hindi.radio.Radio30914")
				.addTracks(urls, titles, null, null).setShuffleMode(shuffle).setRepeatMode(repeat).build();
	}

	void send(String action, int trackIndex) {
		Intent intent = new Intent(action, null, app, AudioService.class);
		// A negative index means the intent carries no track index.
		if (trackIndex >= 0) intent.putExtra("andromeda.galaxy.top.hindi.de.extra.TRACK_INDEX", trackIndex);
		service.onStartCommand(intent, 0, 1);
		// Idling runs what the command posted to the main looper before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> broadcasts(String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) values.add(String.valueOf(intent.getExtras().get(extra)));
		}
		return values;
	}

	String playing() {
		return service.getCurrentItem() == null ? null : service.getCurrentItem().getUrl();
	}

	@Test
	public void playsPausesResumesAndStopsATrackOfThePlaylist() {
		AudioService bound = bind(playlist(URLS, ShuffleMode.SEQUENTIAL, RepeatMode.OFF));
		send(bound.getPlayAction(), 1);
		assertEquals(PlaybackState.Playing, bound.getState());
		assertEquals(URLS[1], playing());
		assertEquals("Track 1", bound.getNowPlayingText());
		assertEquals("Track 1", shadowOf(service).getLastForegroundNotification().extras.getString(android.app.Notification.EXTRA_TEXT));

		// The bounds 1500 and 1000 are looser than the 2000 ms idled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		int position = bound.getPosition();
		assertTrue(position >= 1500);
		List<String> positions = broadcasts(AudioService.POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION);
		assertTrue(Integer.parseInt(positions.get(positions.size() - 1)) > 1000);

		send(bound.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, bound.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// While paused, the position holds within 100 ms over another 2000 ms.
		assertEquals(position, bound.getPosition(), 100);

		// Play on the same index resumes from the held position instead of restarting.
		send(bound.getPlayAction(), 1);
		assertEquals(PlaybackState.Playing, bound.getState());
		assertEquals(position, bound.getPosition(), 100);

		send(bound.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, bound.getState());
		assertEquals(0, bound.getPosition());
		// Five state broadcasts, one per change; the now-playing text is broadcast once since it
		// never changed.
		assertEquals("[Preparing, Playing, Paused, Playing, Stopped]",
				broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_STATE).toString());
		assertEquals("[3, 3, 3, 3, 3]", broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_PLAYER_TYPE).toString());
		assertEquals("[Track 1]", broadcasts(AudioService.NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT).toString());
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist list = playlist(URLS, ShuffleMode.SEQUENTIAL, RepeatMode.OFF);
		AudioService bound = bind(list);
		send(bound.getPlayAction(), 2);
		// Past the last track nothing moves without repeat.
		send(bound.getNextAction(), -1);
		assertEquals(URLS[2], playing());
		// Under ALL_TRACKS, next wraps from index 2 to 0 and previous from 0 back to 2.
		bound.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(bound.getNextAction(), -1);
		assertEquals(URLS[0], playing());
		send(bound.getPreviousAction(), -1);
		assertEquals(URLS[2], playing());
		assertEquals(PlaybackState.Playing, bound.getState());

		// At its end a track is played again when repeating one track...
		bound.setRepeatMode(RepeatMode.ONE_TRACK);
		// 10500 ms passes the end of the 10000 ms track, so that end is handled under ONE_TRACK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals(URLS[2], playing());
		assertEquals(PlaybackState.Playing, bound.getState());
		// ...and playback stops after the last one without repeat.
		bound.setRepeatMode(RepeatMode.OFF);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		// Index 2 is the last track, so its end under OFF stops playback.
		assertEquals(PlaybackState.Stopped, bound.getState());
	}

	@Test
	public void shuffledTracksEachPlayOnceBeforeTheEnd() {
		AudioService bound = bind(playlist(URLS, ShuffleMode.SEQUENTIAL, RepeatMode.OFF));
		bound.setShuffleMode(ShuffleMode.SHUFFLE);
		// No index is sent, so the service chooses where to start.
		send(bound.getPlayAction(), -1);
		List<String> played = new ArrayList<String>();
		played.add(playing());
		// Each pass idles past one track's end, and a track is recorded only while playing. The
		// first two passes add the second and third tracks; the pass after the last track adds
		// nothing.
		for (int i = 0; i < URLS.length; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
			if (bound.isPlaying()) played.add(playing());
		}
		// Three entries holding all three urls means no track repeated and none was skipped.
		assertEquals(URLS.length, played.size());
		assertTrue(played.containsAll(java.util.Arrays.asList(URLS)));
		assertEquals(PlaybackState.Stopped, bound.getState());
	}

	@Test
	public void aTrackThatCannotPlayIsReportedAsAnError() {
		AudioService bound = bind(playlist(new String[] { "http://127.0.0.1/bad.mp3" }, ShuffleMode.SEQUENTIAL, RepeatMode.OFF));
		send(bound.getPlayAction(), 0);
		assertEquals(PlaybackState.Stopped, bound.getState());
		// The failure is reported as a broadcast message and the state goes straight to Stopped,
		// with no Preparing.
		assertEquals("[Error accessing the audio file.]",
				broadcasts(AudioService.ERROR, AudioService.EXTRA_ERROR_MESSAGE).toString());
		assertEquals("[Stopped]", broadcasts(AudioService.STATE_CHANGED, AudioService.EXTRA_STATE).toString());
	}

	@Test
	public void aLostFocusPausesAndItsReturnResumesUnlessAStationCommandCameBetween() {
		AudioService bound = bind(playlist(URLS, ShuffleMode.SEQUENTIAL, RepeatMode.OFF));
		send(bound.getPlayAction(), 0);
		// A full, non-ducking loss pauses; the matching gain resumes.
		bound.onFocusLost(false);
		assertEquals(PlaybackState.Paused, bound.getState());
		bound.onFocusGained();
		assertEquals(PlaybackState.Playing, bound.getState());

		bound.onFocusLost(false);
		// The test treats this refresh and setAutoAdvance call as a station command coming between
		// the loss and the return of focus, so the gain no longer resumes.
		bound.refresh();
		bound.setAutoAdvance(false);
		bound.onFocusGained();
		assertEquals(PlaybackState.Paused, bound.getState());
	}
}
