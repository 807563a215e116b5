package andromeda.galaxy.top.hindi.radio;

/**
 * Missing or empty metadata, or a blank stream url, falls back to a track info lookup on
 * fallbackSource. Otherwise the item is rebuilt and saved only if the url changed. The next check
 * is then scheduled, sooner on a fast network.
 */
final class StreamInfoListener implements MetadataListener {

	final AudioService service;
	
	StreamInfoListener(AudioService service){
		this.service = service;}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.service.clearMetadataRequest();
		// Check that the stream metadata is valid...
		if(metadata==null || metadata==StreamMetadata.empty()){
			// No stream metadata, fall back to the track info lookup
			if(this.service.fallbackSource!=null)
				this.service.fetchTrackInfo(
					this.service.fallbackSource.getUrl());
		}else{
			final String streamUrl = metadata.getStreamUrl();
			if(streamUrl==null || "".equals(streamUrl)){
				// No valid stream url, fall back to the track info lookup
				if(this.service.fallbackSource!=null)
					this.service.fetchTrackInfo(
						this.service.fallbackSource.getUrl());
			}else{
				// We do have a valid stream URL. Is it the same as the one we have?
				if(this.service.currentItem==null || !streamUrl.equals(this.service.currentItem.getUrl())){
					// Update audio item with new stream url
					AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
					builder.url = streamUrl;
					this.service.currentItem = builder.build();
					this.service.updateStatus(this.service.getStatusText());
					// Persist item info
					this.service.saveCurrentItem();
				}
				// Decide when to perform next metadata check
				final long delay =
					NetworkUtils.isFastNetwork(this.service) ? AudioService.METADATA_UPDATE_INTERVAL_FAST : AudioService.METADATA_UPDATE_INTERVAL_SLOW;
				// Go ahead and schedule next stream metadata update
				this.service.scheduleStreamMetadata(this.service.currentItem.getTitle(), delay);
			}
		}
	}
}
