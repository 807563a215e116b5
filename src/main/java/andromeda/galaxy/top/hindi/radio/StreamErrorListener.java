package andromeda.galaxy.top.hindi.radio;

/**
 * Shows an error when metadata is missing, the stream is offline, or the service is offline.
 * Otherwise it posts a reconnect in 100 ms, resets error tracking and reports Stopped.
 */
final class StreamErrorListener implements MetadataListener {

	final AudioService service;
	
	StreamErrorListener(AudioService service){
		this.service = service;}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		if(metadata==null || metadata==StreamMetadata.empty()){
			// Error retrieving stream metadata
			this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
		}else{
			// Stream metadata retrieved OK
			// Is the current stream online?
			if(!metadata.isOnline()){
				// No, the stream is offline/not available.
				this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
			}else{
				// Yes, the stream is online
				// Are we offline?
				if(!this.service.offline){
					this.service.handler.postDelayed(this.service.reconnectRunnable, 100);
					this.service.errorHandler.reset();
					// Change state to stopped
					this.service.playbackState = PlaybackState.Stopped;
					this.service.broadcastStopped();
				}else{
					// Yes, we are offline
					this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
				}
			}
		}
	}
}
