/*
 * Runs on the IntentService worker thread, one request at a time. onHandleIntent calls setSound
 * and then always sends one broadcast. setSound opens the source, deletes earlier rows with the
 * same name and type, inserts a media store row, copies the bytes into it and makes it the default
 * sound. An IOException or SecurityException yields ERROR; any other exception escapes with no
 * broadcast.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a playlist item as the ringtone, notification or alarm sound. The track, an asset of the
 * playlist's folder, a file or a finished download in the audio cache, is copied to the public
 * folder of external storage for that sound, entered in the media store and set through
 * RingtoneManager. Each request ends in a RINGTONE_SET or an ERROR broadcast, with the request's
 * AUDIO_ITEM and RINGTONE_TYPE.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Extra keys for both request and reply: AUDIO_ITEM is the parcelable AudioItem, AUDIO_FOLDER
	 * the asset folder, and RINGTONE_TYPE a RingtoneManager TYPE_ constant.
	 */
	public static final String AUDIO_ITEM = "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "andromeda.galaxy.top.hindi.de.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_TYPE";

	public static final String RINGTONE_SET = "andromeda.galaxy.top.hindi.de.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "andromeda.galaxy.top.hindi.de.SetRingtoneService.ERROR";

	private static final String TAG = "SetRingtoneService";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A request without a type is treated as TYPE_RINGTONE.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String result = ERROR;
		try {
			setSound(item, folder, type);
			result = RINGTONE_SET;
		} catch (IOException e) {
			Log.e(TAG, "Unable to set " + item + " as sound of type " + type, e);
		} catch (SecurityException e) {
			// no leave to write the system settings
			Log.e(TAG, "Unable to set " + item + " as sound of type " + type, e);
		}
		Intent done = new Intent(result);
		done.setPackage(getPackageName());
		done.putExtra(AUDIO_ITEM, item);
		done.putExtra(RINGTONE_TYPE, type);
		sendBroadcast(done);
	}

	private void setSound(AudioItem item, String folder, int type) throws IOException {
		// The display name is the last segment of the track URI's path; for example, a URI ending
		// in /tones/bell.mp3 gives bell.mp3.
		String name = new File(Uri.parse(item.getTrackUri()).getPath()).getName();
		// Notification and alarm get their own flag column; any other type falls back to
		// IS_RINGTONE, just as folderFor falls back to the ringtones folder.
		String flag = type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION
				: type == RingtoneManager.TYPE_ALARM ? MediaStore.Audio.AudioColumns.IS_ALARM
				: MediaStore.Audio.AudioColumns.IS_RINGTONE;
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type comes from the extension; for example, bell.mp3 gives mp3 and then
		// audio/mpeg. An unknown extension yields null.
		values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(name)));
		values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		values.put(flag, true);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		// the copy goes to the public folder of external storage for the type
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Q and later, the media store places the file itself from this relative folder.
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderFor(type));
		} else {
			File target = new File(Environment.getExternalStoragePublicDirectory(folderFor(type)), name);
			// Before Q, the absolute path goes in DATA, so the folder is created first.
			target.getParentFile().mkdirs();
			values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
		}
		// The source is opened before any row is deleted, so an unreadable source fails without
		// removing an earlier copy.
		InputStream in = open(item, folder);
		try {
			Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			ContentResolver resolver = getContentResolver();
			// the entry of an earlier copy for the same type goes first
			Cursor earlier = resolver.query(table, new String[] { BaseColumns._ID },
					MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + flag + "=1", new String[] { name }, null);
			if (earlier != null) {
				while (earlier.moveToNext()) {
					resolver.delete(ContentUris.withAppendedId(table, earlier.getLong(0)), null, null);
				}
				earlier.close();
			}
			Uri entry = resolver.insert(table, values);
			// A null insert becomes an IOException, so the request ends with the ERROR broadcast.
			if (entry == null) {
				throw new IOException("The media store did not take " + name);
			}
			OutputStream out = resolver.openOutputStream(entry);
			try {
				// Copies in 8 KB chunks until read returns -1; only count bytes are written,
				// because the last read may fill only part of the buffer.
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// The output is closed before the row is made the default, so the whole file is
				// written first.
				out.close();
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
		} finally {
			// The source is closed on every path, including a failed insert or copy.
			in.close();
		}
	}

	/**
	 * An asset is read from the playlist's folder among the app's assets, a remote track from its
	 * download in the audio cache, anything else as a file.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String location = item.getTrackUri();
		if (item.isAsset()) {
			// With a non-empty folder, the asset path is folder/location; for example, folder
			// tones and track bell.mp3 give tones/bell.mp3. A null or empty folder uses the
			// location alone.
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + location : location);
		}
		if (item.isRemote()) {
			return new FileInputStream(new AudioCacheMap().getCachedUrl(location));
		}
		return new FileInputStream(Uri.parse(location).getPath());
	}

	private static String folderFor(int type) {
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			return Environment.DIRECTORY_RINGTONES;
		}
	}
}
