/*
 * Single-method callback that ties the tag-reading tasks to the screens showing track info.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Receives the tags that MetadataLoadTask (assets) or FileLoadTask (files and addresses) read, on
 * the main thread. TrackInfo.empty() means nothing could be read; a cancelled task calls nothing.
 */
public interface TrackInfoListener2 {
	public void onTrackInfo(TrackInfo trackInfo);
}
