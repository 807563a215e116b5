/*
 * IntentService that reads the cache file on its worker thread and broadcasts the result. The file
 * holds a count, then per entry the uri, stored key, position, state name and cached flag, in the
 * order AudioCacheSaver writes them. Every broadcast carries FILENAME and the map, even ERROR,
 * where the map holds the entries read before the failure.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap from the app's private file FILENAME, as AudioCacheSaver wrote it, and
 * broadcasts LOADED with the map as AUDIO_CACHE. A file that doesn't exist yet loads as an empty
 * map; a file that can't be read gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap();
		Intent result = new Intent("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.LOADED");
		try {
			DataInputStream in = new DataInputStream(openFileInput(filename));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					String uri = in.readUTF();
					CacheItemBuilder builder = new CacheItemBuilder();
					builder.key = in.readUTF();
					builder.position = in.readInt();
					// valueOf throws IllegalArgumentException for a name not in CacheState, which
					// the second catch turns into ERROR.
					builder.state = CacheState.valueOf(in.readUTF());
					builder.cached = in.readBoolean();
					cache.items.put(uri, builder.build());
				}
			} finally {
				// Closed in finally, so a failed read still releases the file.
				in.close();
			}
		} catch (FileNotFoundException e) {
			// Nothing saved yet.
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			// Only the action changes. The broadcast below still goes out with FILENAME and the
			// partial map.
			result.setAction("andromeda.galaxy.top.hindi.de.AudioCacheLoader.broadcast.ERROR");
		}
		// With this category on the intent, a receiver's filter must list CATEGORY_DEFAULT to
		// match.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", filename);
		result.putExtra("andromeda.galaxy.top.hindi.de.extra.AUDIO_CACHE", cache);
		sendBroadcast(result);
	}
}
