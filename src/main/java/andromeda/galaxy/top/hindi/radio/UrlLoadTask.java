/*
 * Fetches a Shoutcast server's status line in the background and hands it to a MetadataListener on
 * the main thread. doInBackground runs readStatus, which opens a socket and sends a minimal
 * HTTP/1.0 request. readBody then cuts the page body out, and readStatus splits it into
 * StreamMetadata. A cancel before delivery drops the listener, so nothing is reported.
 */
package andromeda.galaxy.top.hindi.radio;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Reads a Shoutcast stream's status from its server's /7.html page, whose body is one line:
 * current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and
 * the song title. The server answers with its status page only to a browser-like User-Agent, and
 * some reply with an "ICY 200 OK" status line, so the request goes over a plain socket. An
 * unreachable server or a page without that line gives StreamMetadata.empty().
 */
public final class UrlLoadTask
  extends AsyncTask
  implements CancelableAction
{
  /**
   * Used both for connecting and, through setSoTimeout, for each blocking read.
   */
  private static final int TIMEOUT_MS = 15000;
  // The body holds one short line; a longer reply is not a status page.
  private static final int MAX_BODY_CHARS = 4096;

  private MetadataListener callback;

  public UrlLoadTask(MetadataListener listener)
  {
    callback = listener;
  }

  static StreamMetadata readStatus(String streamUrl)
  {
    // Created outside the try so the finally block can close it on every path, early returns
    // included.
    Socket socket = new Socket();
    try
    {
      Uri uri = Uri.parse(streamUrl);
      String host = uri.getHost();
      // A stream address without a port means the HTTP default, 80.
      int port = uri.getPort() != -1 ? uri.getPort() : 80;
      if (host == null) {
        return StreamMetadata.empty();
      }
      socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
      socket.setSoTimeout(TIMEOUT_MS);
      OutputStream out = socket.getOutputStream();
      // Connection: close makes the server end the stream after the page, so reads reach end of
      // input instead of waiting for the timeout.
      out.write(("GET /7.html HTTP/1.0\r\nHost: " + host + ":" + port
          + "\r\nUser-Agent: Mozilla/5.0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
      out.flush();
      String body = readBody(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")));
      if (body == null) {
        return StreamMetadata.empty();
      }
      // The song title is last and may itself hold commas.
      String[] fields = body.trim().split(",", 7);
      if (fields.length < 7) {
        return StreamMetadata.empty();
      }
      // For 3,1,9,100,7,128,Song, live the split yields seven fields, the last being "Song, live".
      // The numeric fields are trimmed before parsing; the title is not.
      return new StreamMetadata(fields[6], Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
          Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
          Integer.parseInt(fields[5].trim()), streamUrl);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (RuntimeException e)
    {
      // A malformed address or a count that is not a number
      e.printStackTrace();
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (IOException e) {}
    }
    return StreamMetadata.empty();
  }

  /**
   * Skips the headers and markup up to "<body>" and returns what stands before "</body>", matching
   * the tags in any case. Null when the reply has no such body.
   */
  private static String readBody(Reader in)
    throws IOException
  {
    CharRingBuffer recent = new CharRingBuffer(8);
    int c;
    while ((c = in.read()) != -1)
    {
      // Lowercasing before buffering lets <BODY> match too. The eight-char buffer holds the
      // longest tag, </body>, plus one.
      recent.addLast(Character.toLowerCase((char)c));
      if (recent.endsWithSequence("<body>")) {
        break;
      }
    }
    if (c == -1) {
      return null;
    }
    StringBuilder body = new StringBuilder();
    // Reading stops once 4096 chars are gathered without </body>, which yields null.
    while (((c = in.read()) != -1) && (body.length() < MAX_BODY_CHARS))
    {
      body.append((char)c);
      recent.addLast(Character.toLowerCase((char)c));
      if (recent.endsWithSequence("</body>")) {
        // The closing tag has already been appended, so its seven chars are cut off the end.
        return body.substring(0, body.length() - "</body>".length());
      }
    }
    return null;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // Callers pass the stream's address as a String or a Uri.
    return readStatus(String.valueOf(params[0]));
  }

  @Override
  protected final void onCancelled()
  {
    // With the listener dropped, even a late onPostExecute has nobody to call.
    callback = null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    if ((!isCancelled()) && (callback != null)) {
      callback.onMetadata((StreamMetadata)result);
    }
  }
}
