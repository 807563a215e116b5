/*
 * Downloads the file at a given URL to a local path, one queued request at a time on the
 * IntentService worker thread, and reports the outcome through broadcasts. onHandleIntent reads
 * and checks the request extras, then calls downloadFile, which works out the target file, holds a
 * Wi-Fi lock and passes the connection to HttpHelper with a DownloadListener. onStartCommand runs
 * on the main thread and handles cancel requests at once instead of queuing them. It shares the
 * cancelled flag, fromUri and the current listener with the worker thread. Every DOWNLOADING,
 * DOWNLOADED, CANCELLED, ERROR or PROGRESS broadcast carries the source URI.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	public static final String ACTION_CANCEL = "andromeda.galaxy.top.hindi.de.FileDownloader.action.CANCEL";

	public static final String BROADCAST_DOWNLOADED = "andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING = "andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_CANCELLED = "andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_PROGRESS = "andromeda.galaxy.top.hindi.de.FileDownloader.broadcast.PROGRESS";


	public static final String EXTRA_FROM_URI = "andromeda.galaxy.top.hindi.de.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "andromeda.galaxy.top.hindi.de.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "andromeda.galaxy.top.hindi.de.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "andromeda.galaxy.top.hindi.de.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_AUTOPLAY = "andromeda.galaxy.top.hindi.de.extra.AUTOPLAY";
	public static final String EXTRA_PROGRESS_BYTES = "andromeda.galaxy.top.hindi.de.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "andromeda.galaxy.top.hindi.de.extra.TOTAL_BYTES";
	public static final String EXTRA_OVERWRITE = "andromeda.galaxy.top.hindi.de.extra.OVERWRITE";
	public static final String EXTRA_ERROR_MESSAGE = "andromeda.galaxy.top.hindi.de.extra.ERROR_MESSAGE";

	/**
	 * Replaced for each download so that onStartCommand and onDestroy can set its cancelled flag.
	 */
	DownloadListener listener;


	/**
	 * Written on the main thread by a cancel or by onDestroy, and read on the worker thread after
	 * downloadFile returns, hence volatile.
	 */
	private volatile boolean cancelled;
    /**
     * URI of the request now being handled; cancel requests are matched against it.
     */
    private volatile String fromUri;
	public FileDownloader() {
		super("FileDownloader");

	}


	/**
	 * Returns the written file, or null when the spec or target path is null or an IOException
	 * occurs, in which case an ERROR broadcast has already gone out; the IllegalArgumentException
	 * for an unknown filename is not caught here.
	 */
	private File downloadFile(String spec, String targetPath,
			String acceptHeader, Collection unacceptableTypes, boolean overwrite) {

		if ((spec == null) || (targetPath == null)) return null;

		File targetFile = new File(targetPath);
		if (targetFile.isDirectory()) {
			// For a directory target, the name comes from the URL, so a URL ending in song.mp3
			// with target Music resolves to Music/song.mp3.
			String filename = URLUtil.guessFileName(spec, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			targetFile = new File(targetFile, filename);
		}

		// Returns without network access or a DOWNLOADING broadcast, and onHandleIntent still
		// reports DOWNLOADED for the existing file.
		if ((!overwrite) && targetFile.exists()) {
			// skip download!
			return targetFile;
		}

		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiLock lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
		try {
			if (lock != null) {
				// With reference counting off, the single release in the finally block frees the
				// lock.
				lock.setReferenceCounted(false);
				try {
					// If acquire fails, the failure is logged and the download goes on without the
					// lock.
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
            String toPath = targetFile.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADING);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FROM_URI, spec);
            intent.putExtra(EXTRA_TO_PATH, toPath);
            sendBroadcast(intent);

			// The field lets a cancel reach this listener, while the local copy keeps the one
			// passed to HttpHelper even if the field is replaced.
			listener = new DownloadListener(this, spec);
			DownloadListener currentListener = listener;
			if (spec == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpHelper.openConnection(spec, acceptHeader, null, 30000, 60000);
			// When no connection is returned, nothing is downloaded but targetFile is still
			// returned.
			if (connection != null) {
				if (unacceptableTypes != null && HttpHelper.hasUnacceptableContentType(connection, unacceptableTypes)) {
					// FileNotFoundException is an IOException, so the catch below broadcasts this
					// message as an error and returns null.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpHelper.downloadToFile(connection, targetFile, currentListener);
			}

			return targetFile;

		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(spec, e.getMessage());
			return null;

		} finally {
			// isHeld guards the case where acquire failed or was never reached.
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
	}

	private void broadcastCancelled(String uri) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String uri, String errMsg){
		Intent intent= new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errMsg);
		sendBroadcast(intent);
	}
	/**
	 * Package-visible so code outside this class can report progress; the byte counts are sent as
	 * given.
	 */
	final void broadcastProgress(String uri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PROGRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
		intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(intent);
	}

    @Override
    public void onDestroy() {
        // Flags both this service and the running listener so that an active download can stop.
        cancelled = true;
        if (listener != null) {
            listener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent request) {

		fromUri	= request.getStringExtra(EXTRA_FROM_URI);
		String toPath = request.getStringExtra(EXTRA_TO_PATH);
		String acceptHeader = request.getStringExtra(EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptableTypes = request.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		boolean overwrite = request.getBooleanExtra(EXTRA_OVERWRITE, true);

		// Nothing is downloaded; the error broadcast may carry a null URI.
		if ((fromUri == null) || (toPath == null)) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters));
			return;
		}

		File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableTypes, overwrite);
		// Checked after downloadFile returns, so a cancelled request reports CANCELLED instead of
		// DOWNLOADED.
		if (cancelled) {
			broadcastCancelled(fromUri);
			return;
		}

		// a null file means the error was already broadcast
		if (file != null) {
			Intent intent;
            // Autoplay is passed through to receivers unchanged and defaults to false.
            boolean autoplay = request.getBooleanExtra(EXTRA_AUTOPLAY, false);
            String fromUri_ = fromUri;
            String toPath_ = file.getAbsolutePath();
            intent = new Intent();
            intent.setAction(BROADCAST_DOWNLOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FROM_URI, fromUri_);
            intent.putExtra(EXTRA_TO_PATH, toPath_);
            intent.putExtra(EXTRA_AUTOPLAY, autoplay);
            sendBroadcast(intent);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String uri = intent.getStringExtra(EXTRA_FROM_URI);
				// A null URI cancels whatever is running, an empty URI matches nothing, and any
				// other URI must equal the one being downloaded, otherwise the cancel is ignored.
				if (uri == null || (uri.length() > 0 && uri.equals(fromUri))) {
					cancelled = true;
					if (listener != null) {
						listener.cancelled = true;
					}
					broadcastCancelled(fromUri);
					stopSelf();
				}
				// A cancel is not queued as a download.
				return START_NOT_STICKY;
			}
		}
		// All other intents go to IntentService, which queues them for onHandleIntent one at a
		// time.
		return super.onStartCommand(intent, flags, startId);
	}

}
