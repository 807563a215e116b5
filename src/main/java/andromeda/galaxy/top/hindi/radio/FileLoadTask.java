/*
 * readTags does the work on a background thread, taking the first execute parameter as text, and
 * onPostExecute hands the TrackInfo to the listener on the main thread. A cancel drops the
 * listener in onCancelled, and onPostExecute also checks isCancelled, so a cancelled task never
 * reports. readTags is static and blocking, so any caller must keep it off the main thread.
 */
package andromeda.galaxy.top.hindi.radio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track given by its file path or its http address, as MetadataLoadTask does
 * for an asset. A read failure gives TrackInfo.empty().
 */
public final class FileLoadTask
  extends AsyncTask
  implements CancelableAction
{
  private TrackInfoListener2 callback;

  public FileLoadTask(TrackInfoListener2 listener)
  {
    callback = listener;
  }

  static TrackInfo readTags(String location)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      // An http or https location uses the overload that takes a header map and treats it as a
      // URL. Any other location is opened as a file path.
      if (location.startsWith("http://") || location.startsWith("https://")) {
        // The header map is empty, so the request adds no extra headers.
        retriever.setDataSource(location, new HashMap<String, String>());
      } else {
        retriever.setDataSource(location);
      }
      // The same keys as MetadataLoadTask: artist falls back to album artist.
      return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
          .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
              ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
              : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
          .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
          .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
          .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
          .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
          .setUrl(location)
          .build();
    }
    catch (RuntimeException e)
    {
      // setDataSource throws IllegalArgumentException for a source it cannot open or read
      e.printStackTrace();
      return TrackInfo.empty();
    }
    finally
    {
      // release runs after success and after failure alike. Its own exception is swallowed so it
      // cannot replace the value being returned.
      try
      {
        retriever.release();
      }
      catch (Exception e) {}
    }
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    // Callers pass the track's location as a String or a Uri.
    return readTags(String.valueOf(params[0]));
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener means a late onPostExecute has nothing to call, and the task no longer
    // holds the listener's screen.
    callback = null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // The cast is sound because doInBackground returns only TrackInfo values.
    if ((!isCancelled()) && (callback != null)) {
      callback.onTrackInfo((TrackInfo)result);
    }
  }
}
