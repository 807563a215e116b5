/*
 * Drives SetRingtoneService directly under Robolectric: each request carries an audio item, a
 * folder and a sound type, and the outcome is read from the last broadcast. A local track, given
 * either as a file URI or as a bare path, or a remote track with a cached copy, is copied into a
 * new MediaStore audio entry, flagged for its type and made that type's default. A remote track
 * with no cached copy yields an error broadcast carrying the type, and the alarm default stays
 * unset.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RingtoneServiceTest {

    /**
     * Builds an audio item with only a title and a URL; the URL may be a file URI, a bare path or
     * a remote address.
     */
    private static AudioItem item(String url) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = "Track";
        builder.url = url;
        return builder.build();
    }

    /** Runs the request a station's row context menu sends, and returns the broadcast result. */
    private static Intent setSound(AudioItem item, int type) {
        // The extras use the service's own key strings; the folder always names Radio30865's
        // playlist, which neither test varies.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
        request.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM", item);
        request.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER", "Radio30865/playlist");
        request.putExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", type);
        // The service is created and then onHandleIntent is called directly on the test thread, so
        // the work and its broadcast finish before this line returns.
        Robolectric.buildService(SetRingtoneService.class, request).create().get().onHandleIntent(request);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is returned, since earlier requests in the same test stay in
        // the application's list.
        return sent.get(sent.size() - 1);
    }

    private static File write(File file, String content) throws IOException {
        // Parent folders are made first so the cache path mapped for a URL can be written even
        // when its directory is new.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void eachSoundTypeIsCopiedEnteredAndSet() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File track = write(new File(app.getFilesDir(), "tone.mp3"), "file track");
        String remote = "http://127.0.0.1/music/cached.mp3";
        // Writing a file where AudioCacheMap maps the remote URL makes that track count as
        // downloaded, so its copy is read from the cache.
        write(new File(new AudioCacheMap().getCachedUrl(remote)), "cached track");
        // Index 0 is a file URI, 1 the cached remote URL and 2 a bare path; types and flags line
        // up with these by index.
        AudioItem[] items = { item(Uri.fromFile(track).toString()), item(remote), item(track.getPath()) };
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { "is_ringtone", "is_notification", "is_alarm" };
        for (int i = 0; i < types.length; i++) {
            // the media store's entries are numbered from 1; the copy written to entry i + 1 is
            // caught here, as the host can't close a real descriptor on this JVM
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            Shadows.shadowOf(app.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1), copy);
            // Each request must add exactly one media store row, or the entry ids registered above
            // fall out of step with i.
            Intent result = setSound(items[i], types[i]);
            assertEquals("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET", result.getAction());

            // the default is the new media store entry, flagged for the type, with the copy
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            Cursor row = app.getContentResolver().query(set, new String[] { flags[i], "is_music" }, null, null, null);
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            // The new entry carries the flag for its own type and is never marked as music.
            assertEquals(0, row.getInt(1));
            row.close();
            assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1), set);
            // Only index 1 copies from the cache file; both local forms copy the same tone.mp3
            // content.
            assertEquals(i == 1 ? "cached track" : "file track", copy.toString("UTF-8"));
        }
    }

    @Test
    public void remoteTrackNotDownloadedBroadcastsError() {
        Application app = RuntimeEnvironment.getApplication();
        // No file exists at this URL's cache path, so the service has nothing to copy.
        Intent result = setSound(item("http://127.0.0.1/music/not-cached.mp3"), RingtoneManager.TYPE_ALARM);
        assertEquals("andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR", result.getAction());
        // The error echoes the requested type; the -1 default only marks a missing extra.
        assertEquals(RingtoneManager.TYPE_ALARM, result.getIntExtra("andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE", -1));
        // The alarm default stays null, so the failed request changed no setting.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
