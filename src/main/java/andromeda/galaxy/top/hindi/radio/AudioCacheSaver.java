/*
 * IntentService that serializes the map on its worker thread with a DataOutputStream. The layout
 * is a count, then per entry the uri, stored key, position, state name and cached flag, and it
 * must stay in step with AudioCacheLoader's reads. The result broadcast carries only FILENAME,
 * with category DEFAULT.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AudioCacheMap it is given to the app's private file FILENAME, off the main thread,
 * and broadcasts SAVED or ERROR with the file name. AudioCacheLoader reads the file back.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("andromeda.galaxy.top.hindi.de.extra.AUDIO_CACHE");
		String action = "andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.SAVED";
		try {
			// MODE_PRIVATE truncates the file first, so a write that fails part way leaves a short
			// file, which the loader then reports as ERROR.
			DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				out.writeInt(cache.items.size());
				for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
					CacheItem item = entry.getValue();
					out.writeUTF(entry.getKey());
					// writeUTF needs a non-null string of at most 65535 encoded bytes; readUTF
					// reads it back.
					out.writeUTF(item.key);
					out.writeInt(item.position);
					// Stored by name, so a file saved before a CacheState constant is renamed
					// fails to load.
					out.writeUTF(item.state.name());
					out.writeBoolean(item.cached);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			action = "andromeda.galaxy.top.hindi.de.AudioCacheSaver.broadcast.ERROR";
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("andromeda.galaxy.top.hindi.de.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
