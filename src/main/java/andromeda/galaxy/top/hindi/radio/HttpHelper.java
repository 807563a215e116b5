/*
 * Gives downloads two steps. openConnection sets up a GET with timeouts and optional headers, and
 * downloadToFile runs it, copying the body while reporting progress and checking for a cancel
 * through a DownloadListener. hasUnacceptableContentType lets a caller reject a response by MIME
 * type. downloadToFile disconnects the connection in every case, so a connection must not be
 * reused after it.
 */
package andromeda.galaxy.top.hindi.radio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP requests for FileDownloader and PlaylistBuilder.
 */
final class HttpHelper {

	/**
	 * Opens a GET request for spec. A null accept header or user agent leaves that header unset.
	 */
	static HttpURLConnection openConnection(String spec, String acceptHeader, String userAgent,
			int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(spec).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
		if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
		return connection;
	}

	/**
	 * True when the response's MIME type, without its parameters, is one of types.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection types) throws IOException {
		String contentType = connection.getContentType();
		// A response with no Content-Type header is never rejected.
		if (contentType == null) return false;
		// For example, "Text/HTML; charset=UTF-8" becomes "text/html", so the entries in types
		// must be lowercase to match.
		String mimeType = contentType.split(";")[0].trim().toLowerCase();
		return types.contains(mimeType);
	}

	/**
	 * Writes the response body to target. The body goes to a ".part" file first, which is renamed
	 * to target only when complete, so a failed or cancelled download never leaves a file that
	 * looks cached. A cancel through the listener stops the copy and deletes the part file.
	 */
	static void downloadToFile(HttpURLConnection connection, File target, DownloadListener listener) throws IOException {
		try {
			int code = connection.getResponseCode();
			// Any 4xx or 5xx status stops the download before any file or directory is made,
			// carrying the code and message.
			if (code >= 400) throw new FileNotFoundException("HTTP " + code + " " + connection.getResponseMessage());
			// This is -1 when the server sends no length, which DownloadListener reads as an
			// unknown total.
			long total = connection.getContentLength();

			File parent = target.getParentFile();
			if (parent != null) parent.mkdirs();
			File part = new File(target.getPath() + ".part");

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			long written = 0;
			try {
				byte[] buffer = new byte[8192];
				int count;
				// The cancel flag is checked before each read, so a cancel takes effect after at
				// most one 8192-byte buffer, or after a blocked read returns or times out.
				while (!listener.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					written += count;
					listener.onProgress(written, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (listener.cancelled) {
				part.delete();
				return;
			}
			// renameTo may not replace an existing file, so an older target is deleted first.
			if (target.exists()) target.delete();
			if (!part.renameTo(target)) throw new IOException("Unable to rename " + part + " to " + target);
		} finally {
			connection.disconnect();
		}
	}
}
