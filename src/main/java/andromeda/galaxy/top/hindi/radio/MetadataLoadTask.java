/*
 * Reads track metadata on a background thread from the first AssetFileDescriptor passed to
 * execute. It builds a TrackInfo from title, artist, album, year, duration and genre, then hands
 * it to the TrackInfoListener2 on the main thread. A null descriptor or a failed read yields
 * TrackInfo.empty(). Cancelling drops the listener, so no result is delivered.
 */
package andromeda.galaxy.top.hindi.radio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask
  extends AsyncTask
  implements CancelableAction
{
  private TrackInfoListener2 callback;
  
  public MetadataLoadTask(TrackInfoListener2 listener)
  {
    callback = listener;
  }
  
  private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors)
  {
    // release() may declare a checked IOException; it is passed on unchecked
    try
    {
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      // Only the first descriptor is read, so at least one must be passed to execute.
      if (descriptors[0] != null)
      {
        try
        {
          AssetFileDescriptor descriptor = descriptors[0];
          // Offset and length limit reading to the asset's slice of the underlying file.
          retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
          // Artist falls back to the album artist when the track has no artist tag.
          return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
              .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
              .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
              .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
              .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
              .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
              .build();
        }
        catch (IllegalArgumentException e)
        {
          // Setting the source or extracting can throw; the trace is printed, and control falls
          // through to TrackInfo.empty() after release.
          e.printStackTrace();
        }
        catch (RuntimeException e)
        {
          e.printStackTrace();
        }
        finally
        {
          // Runs whether building the result returned or threw, so the retriever is released on
          // both paths.
          retriever.release();
        }
      }
      return TrackInfo.empty();
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    // A raw execute(descriptor) passes an Object[], so the descriptors are copied into a typed array.
    return extractMetadata(java.util.Arrays.copyOf(params, params.length, AssetFileDescriptor[].class));
  }
  
  @Override
  protected final void onCancelled()
  {
    // Clearing the listener means a result finishing after cancellation reaches no one.
    callback = null;
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    TrackInfo trackInfo = (TrackInfo)result;
    // Both checks are needed: isCancelled covers a cancel that has not yet cleared the callback.
    if ((!isCancelled()) && (callback != null)) {
      callback.onTrackInfo(trackInfo);
    }
  }
  
  /**
   * The unchecked cast to T lets a checked throwable leave a method that declares none. The
   * RuntimeException return type only lets callers write throw sneakyThrow(...).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
