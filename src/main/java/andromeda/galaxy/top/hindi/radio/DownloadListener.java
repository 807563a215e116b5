/*
 * The main thread writes cancelled and the download thread reads it. lastReport is used only
 * inside onProgress, on the download thread.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Follows one download of FileDownloader: HttpHelper reports the bytes written to it and stops
 * once cancelled is set.
 */
final class DownloadListener {

	/**
	 * Set from the main thread when the download is cancelled, read on the download thread.
	 */
	volatile boolean cancelled;

	private final FileDownloader downloader;
	private final String uri;
	private long lastReport;

	DownloadListener(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}

	/**
	 * Broadcasts the progress at most once a second, and always at the end. A total below zero
	 * means the length is unknown.
	 */
	final void onProgress(long bytes, long total) {
		long now = System.currentTimeMillis();
		// lastReport starts at 0, so the first call always reports. For example, at 8192 of 100000
		// bytes at time t, the next report waits until t+1000 unless bytes reaches total. With
		// total -1 only the timer triggers a report.
		if ((now - lastReport >= 1000) || (bytes == total)) {
			lastReport = now;
			downloader.broadcastProgress(uri, bytes, total);
		}
	}
}
