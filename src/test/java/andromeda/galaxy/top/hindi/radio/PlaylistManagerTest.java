/*
 * Calls onHandleIntent on Radio30865_PlaylistManager (and once on Radio30872's) directly with
 * EXPAND, LOAD, SAVE and CANCEL intents, then reads the broadcasts it sent from the shadow
 * application. The local server answers every path with the same two-entry playlist text, under
 * whatever status the code field holds, so a test can switch the fetch between success and 404.
 * With SAVE_AFTER_EXPANDING set, expand sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED, which is
 * why the expanded result is read one before the last broadcast. LOAD then reads the saved FILE
 * from the app's private files and judges it against a maximum age.
 */
package andromeda.galaxy.top.hindi.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Radio30865's PlaylistManager, driven by the intents its station sends. The station's playlist
 * entry (http://stream.example.com/...) is fetched from a server on 127.0.0.1 that the test
 * starts and names as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PKG = "andromeda.galaxy.top.hindi.de.";
    private static final String FILE = "Radio30865_playlist.json";
    private HttpServer server;
    /**
     * Volatile because the server thread reads it while the test thread changes it.
     */
    private volatile int code = 200;
    private Application app;
    private Radio30865_PlaylistManager manager;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A PLS-style body with two entries; the second has no Title line.
            byte[] body = ("[playlist]\nNumberOfEntries=2\nFile1=http://relay.example.com/a.mp3\nTitle1=Relay A\n"
                    + "File2=http://relay.example.com/b.mp3\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The proxy properties send plain HTTP requests through the local server, so the
        // example.com hosts are never contacted; tearDown clears them so other tests don't inherit
        // them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Radio30865_PlaylistManager.class).create().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private Intent expandIntent() {
        // The stub carries only the playlist id and class name; the tracks come from the resource
        // arrays named in the extras below.
        Playlist stub = new PlaylistBuilder(app).setMediaBaseUri("Radio30865/radio_playlist_263172_271569_30865")
                .setPlaylistClassName("andromeda.galaxy.top.hindi.radio.Radio30865").create();
        Intent intent = new Intent(Radio30865_PlaylistManager.ACTION_EXPAND);
        intent.putExtra(PKG + "PlaylistManager.extra.PLAYLIST", stub);
        intent.putExtra(PKG + "PlaylistManager.extra.FILES_RES_ID", R.array.Radio30865_track_files);
        intent.putExtra(PKG + "PlaylistManager.extra.TITLES_RES_ID", R.array.Radio30865_track_titles);
        intent.putExtra(PKG + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio30865_track_descriptions);
        intent.putExtra(PKG + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio30865_track_types);
        intent.putExtra(PKG + "PlaylistManager.extra.FILENAME", FILE);
        intent.putExtra(PKG + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /**
     * Handles a LOAD of FILE with the given maximum age in milliseconds and returns the last
     * broadcast, which is the load's result.
     */
    private Intent load(long maxAge) {
        Intent intent = new Intent(Radio30865_PlaylistManager.ACTION_LOAD);
        intent.putExtra(PKG + "PlaylistManager.extra.FILENAME", FILE);
        intent.putExtra(PKG + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        manager.onHandleIntent(intent);
        return lastBroadcast();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // Assumes at least one broadcast was sent; with an empty list get(-1) throws.
        return sent.get(sent.size() - 1);
    }

    private static String action(String name) {
        return PKG + "Radio30865.PlaylistManager.broadcast." + name;
    }

    /**
     * Writes the playlist into a Parcel and reads it back from position 0, so assertions run on
     * what a receiver would get.
     */
    private static Playlist parcelled(Playlist playlist) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(Playlist.class.getClassLoader());
    }

    @Test
    public void expandFetchesThePlaylistEntrySavesAndLoadsItFresh() {
        // true here means the resource arrays contain an entry that expanding replaces with
        // fetched tracks.
        assertTrue(Playlist.isExpandable(app, R.array.Radio30865_track_types, R.array.Radio30865_track_files));
        manager.onHandleIntent(expandIntent());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent expanded = sent.get(sent.size() - 2);
        assertEquals(action("PLAYLIST_EXPANDED"), expanded.getAction());
        Playlist playlist = parcelled((Playlist) expanded.getParcelableExtra(PKG + "PlaylistManager.extra.PLAYLIST"));
        // With a successful fetch there are 4 items, against 2 when the fetch fails below. Item 1
        // is the first fetched entry with its Title1. Item 2 carries the title "Radio 30865 relay"
        // and is a live stream, while item 3 is not live.
        assertEquals(4, playlist.size());
        assertEquals("http://relay.example.com/a.mp3", playlist.getItem(1).getUrl());
        assertEquals("Relay A", playlist.getItem(1).getTitle());
        assertEquals("Radio 30865 relay", playlist.getItem(2).getTitle());
        assertTrue(playlist.getItem(2).getType().isLiveStream());
        assertFalse(playlist.getItem(3).getType().isLiveStream());
        assertEquals(action("PLAYLIST_SAVED"), lastBroadcast().getAction());
        assertEquals(PlaylistStatus.SAVED, Radio30865_PlaylistManager.readStatus(app));

        // A maximum age of 86400000 ms, one day, keeps the just-saved file fresh, and the manager
        // reports it is no longer running afterwards.
        Intent loaded = load(86400000L);
        assertEquals(action("PLAYLIST_LOADED"), loaded.getAction());
        Playlist read = loaded.getParcelableExtra(PKG + "PlaylistManager.extra.PLAYLIST");
        assertTrue(read.matches(playlist));
        assertTrue(read.isSamePlaylist(playlist));
        assertEquals(PlaylistStatus.FRESH, Radio30865_PlaylistManager.readStatus(app));
        assertFalse(Radio30865_PlaylistManager.isRunning(app));
    }

    @Test
    public void loadReportsMissingStaleAndUnreadableFiles() throws Exception {
        Intent missing = load(86400000L);
        assertEquals(action("PLAYLIST_NOT_LOADED"), missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(PKG + "PlaylistManager.extra.STATUS"));

        manager.onHandleIntent(expandIntent());
        // Sleeping 20 ms makes the saved file older than the 10 ms maximum age used next, so the
        // load reports STALE.
        Thread.sleep(20);
        assertEquals("STALE", load(10L).getStringExtra(PKG + "PlaylistManager.extra.STATUS"));

        // Overwrites FILE with a JSON object that lacks its closing brace, so reading it fails
        // with ERROR_LOADING and the broadcast names the file.
        try (OutputStream out = new FileOutputStream(app.getFileStreamPath(FILE))) {
            out.write("{\"id\": \"Radio30865\"".getBytes("UTF-8"));
        }
        Intent unreadable = load(0L);
        assertEquals(action("PLAYLIST_NOT_LOADED"), unreadable.getAction());
        assertEquals("ERROR_LOADING", unreadable.getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertEquals(FILE, unreadable.getStringExtra(PKG + "PlaylistManager.extra.FILENAME"));
    }

    @Test
    public void failedFetchLeavesTheEntryOutAndCancelBroadcastsAnError() {
        // The server now answers 404, so the playlist entry can't be fetched; the result keeps 2
        // items, with the station ID at index 1.
        code = 404;
        manager.onHandleIntent(expandIntent());
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // Still read one before the last broadcast, since the save broadcast follows it.
        Playlist playlist = sent.get(sent.size() - 2).getParcelableExtra(PKG + "PlaylistManager.extra.PLAYLIST");
        assertEquals(2, playlist.size());
        assertEquals("Radio 30865 station ID", playlist.getItem(1).getTitle());

        code = 200;
        // Removing FILE lets the last assertion show that the cancelled expand saved nothing.
        app.deleteFile(FILE);
        // The cancel arrives through onStartCommand before the expand is handled. The expand then
        // ends with a single ERROR broadcast of CANCELLED_EXPANDING that carries the stub's
        // playlist id, and the manager reports it is not expanding.
        manager.onStartCommand(new Intent(Radio30865_PlaylistManager.ACTION_CANCEL), 0, 1);
        manager.onHandleIntent(expandIntent());
        Intent error = lastBroadcast();
        assertEquals(action("ERROR"), error.getAction());
        assertEquals("CANCELLED_EXPANDING", error.getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertEquals("Radio30865/radio_playlist_263172_271569_30865",
                error.getStringExtra(PKG + "PlaylistManager.extra.PLAYLIST_ID"));
        assertFalse(Radio30865_PlaylistManager.isExpanding(app));
        assertFalse(app.getFileStreamPath(FILE).exists());
    }

    /** A cancel ahead of an expand is reported once, as a cancel, and the status stays cancelled. */
    @Test
    public void cancelAheadOfAnExpandIsReportedOnce() {
        // A separate manager with its own action names; expandIntent's extras are reused with only
        // the action changed.
        Radio30872_PlaylistManager other = Robolectric.buildService(Radio30872_PlaylistManager.class).create().get();
        other.onStartCommand(new Intent(PKG + "Radio30872.PlaylistManager.action.CANCEL"), 0, 1);
        Intent expand = expandIntent().setAction(PKG + "Radio30872.PlaylistManager.action.EXPAND");
        // Counting before and after shows the expand adds exactly one broadcast, and the stored
        // status stays CANCELLED_EXPANDING.
        int sent = Shadows.shadowOf(app).getBroadcastIntents().size();
        other.onHandleIntent(expand);
        assertEquals(sent + 1, Shadows.shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio30872_PlaylistManager.getStatus(app));
    }

    @Test
    public void saveWithoutPlaylistIsAnError() {
        // A SAVE that names a file but has no PLAYLIST extra, so the error carries no playlist id.
        Intent save = new Intent(Radio30865_PlaylistManager.ACTION_SAVE);
        save.putExtra(PKG + "PlaylistManager.extra.FILENAME", FILE);
        manager.onHandleIntent(save);
        assertEquals("ERROR_SAVING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertNull(lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.PLAYLIST_ID"));
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = new PlaylistBuilder(app).setMediaBaseUri("Radio30866/list")
                .addTracks(app, R.array.Radio30866_track_files, R.array.Radio30866_track_titles,
                        R.array.Radio30866_track_descriptions, R.array.Radio30866_track_types).create();
        assertEquals(2, playlist.size());
        playlist.setCurrentIndex(1);
        // At the last of the 2 tracks and before any repeat mode is set, a MANUAL next returns
        // false.
        assertFalse(playlist.next(AdvanceMode.MANUAL));
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK with an AUTOMATIC advance returns true and keeps the index at 1.
        assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps from 1 to 0, and previous from 0 wraps back to 1.
        assertTrue(playlist.next(AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(1, playlist.getCurrentIndex());
    }
}
