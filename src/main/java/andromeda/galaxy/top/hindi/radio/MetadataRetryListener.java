/*
 * Handles a stream URL lookup for AudioService. A usable primary URL replaces the current item's
 * URL if it differs, and then onStreamUrlResolved runs. Otherwise a usable, different fallback URL
 * is applied, retryCount grows and a longer delay is chosen. Both paths clear the pending track
 * info request, schedule another lookup while retryCount stays below the limit for the network
 * speed, and notify listeners.
 */
package andromeda.galaxy.top.hindi.radio;

final class MetadataRetryListener implements StreamUrlListener {

	final AudioService service;
	
	MetadataRetryListener(AudioService service){this.service=service;}
	
	@Override
	public final void onMetadataResult(String primaryUrl, 
	                                   String fallbackUrl) {
		final boolean fastNetwork = NetworkUtils.isFastNetwork(this.service);
		long metaDataRetryMS = fastNetwork ?
			AudioService.METADATA_RETRY_DELAY_FAST : AudioService.METADATA_RETRY_DELAY_SLOW;
		// The normal delay has a floor of 10 s, so a 5000 ms constant becomes 10000 while 15000
		// passes unchanged.
		if(metaDataRetryMS<10000) metaDataRetryMS=10000;
		// Make sure we got a valid stream URL and it is different from current...
		if(primaryUrl!=null && !"".equals(primaryUrl) && !"unspecified".equalsIgnoreCase(primaryUrl)){
			if(this.service.currentItem==null || !primaryUrl.equals(this.service.currentItem.getUrl())){
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.url = primaryUrl;
				this.service.currentItem = builder.build();
				this.service.updateStatus(this.service.getStatusText());
				this.service.saveCurrentItem();
			}
			this.service.onStreamUrlResolved();
		}else{
			// Check fallback URL
			if(fallbackUrl!=null && !"".equals(fallbackUrl) && !"unspecified".equalsIgnoreCase(fallbackUrl)
					&& (this.service.currentItem==null || !fallbackUrl.equals(this.service.currentItem.getUrl()))){
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.url = fallbackUrl;
				this.service.currentItem = builder.build();
				this.service.updateStatus(this.service.getStatusText());
				this.service.saveCurrentItem();
			}
			// Increase number of retries performed
			this.service.retryCount++;
			// Use extended delay before retry
			metaDataRetryMS = fastNetwork ?
				AudioService.METADATA_EXTENDED_RETRY_DELAY_FAST : AudioService.METADATA_EXTENDED_RETRY_DELAY_SLOW;
			// This reassignment discards the 10 s floor and applies only a 60 s cap, so a 90000 ms
			// constant becomes 60000.
			if(metaDataRetryMS>60000) metaDataRetryMS=60000;
		}
		this.service.clearTrackInfoRequest();
		final int maxRetries = fastNetwork ?
			AudioService.MAX_METADATA_RETRIES_FAST : AudioService.MAX_METADATA_RETRIES_SLOW;
		// Attempt to update metadata again in a short while
		if(this.service.retryCount<maxRetries)
			this.service.scheduleTrackInfo(this.service.currentItem.getUrl(), metaDataRetryMS);
		// Notify listeners
		this.service.notifyTrackInfoUpdated();
	}
}
