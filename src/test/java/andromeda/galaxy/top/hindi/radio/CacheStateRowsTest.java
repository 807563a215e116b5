/*
 * Starts Radio30873 through the host rule and reads its list rows to see the cache state of the
 * track at index 2. Context item 11 starts a download and item 19 removes the cached file, both
 * applied to that row through StationJobsTest.contextItem. The row icon is the system download
 * icon while the download runs, download_done once it is cached, and none otherwise. File removal
 * and the cache task finish off the main thread, so both tests poll up to 500 times, 10 ms apart,
 * while idling the looper.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Radio30873's rows show the cache state of their tracks, and its cache task brings the entries in
 * line once the station is bound to the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStateRowsTest {

	@Rule
	public StationLauncher.Host host = new StationLauncher.Host();

	/** The icon resource that the list shows in the row of the track at index row, or 0 for none. */
	static int icon(Radio30873 radio, int row) {
		// Lets pending row updates run for up to 100 ms before the view is read.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// Child views exist only for visible rows, so the row index is offset by the first visible
		// position.
		ImageView view = (ImageView) radio.getListView().getChildAt(row - radio.getListView().getFirstVisiblePosition())
				.findViewById(android.R.id.icon);
		// The shadow maps the drawable back to the resource it was created from; a row with no
		// drawable gives 0.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aDownloadedTrackShowsInItsRowUntilItsFileIsDeleted() throws Exception {
		Radio30873 radio = host.start("Radio30873");
		AudioCacheService cache = host.cache();
		assertEquals(0, icon(radio, 2));

		StationJobsTest.contextItem(radio, 11, 2);
		// The row shows the downloading icon as soon as the item is chosen, before any started
		// service has run.
		assertEquals(android.R.drawable.stat_sys_download, icon(radio, 2));
		host.deliverStartedServices();
		assertEquals(android.R.drawable.stat_sys_download_done, icon(radio, 2));

		File cached = new File(cache.getCachedPath(StationJobsTest.JINGLE));
		StationJobsTest.contextItem(radio, 19, 2);
		for (int i = 0; i < 500 && cached.exists(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(cached.exists());
		assertEquals(0, icon(radio, 2));
	}

	@Test
	public void onBindingTheCacheTheTaskClearsTheFlagOfAFileThatIsGone() throws Exception {
		AudioCacheService cache = host.cache();
		// Records the jingle as cached at a path in the cache directory that was never written,
		// before the station starts, so binding finds a cached flag with no file behind it.
		cache.putString(StationJobsTest.JINGLE, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp3").getPath());
		cache.putBoolean(StationJobsTest.JINGLE, true);
		Radio30873 radio = host.start("Radio30873");
		for (int i = 0; i < 500 && cache.getCacheItem(StationJobsTest.JINGLE).isCached(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(cache.getCacheItem(StationJobsTest.JINGLE).isCached());
		assertEquals(0, icon(radio, 2));
	}
}
