/*
 * LoadListener implements this to put the status into Radio30875's track info dialog.
 */
package andromeda.galaxy.top.hindi.radio;

/**
 * Receives a Shoutcast stream's status that UrlLoadTask read, on the main thread.
 * StreamMetadata.empty() means the server could not be reached or gave no status; a cancelled
 * task calls nothing.
 */
public interface MetadataListener {
	public void onMetadata(StreamMetadata metadata);
}
