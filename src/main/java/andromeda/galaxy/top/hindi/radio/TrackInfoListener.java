/*
 * Applies a track info result to AudioService. A non-empty result replaces the current item's URL,
 * refreshes the status text and saves the item. Listeners are notified whether or not a result
 * arrived.
 */
package andromeda.galaxy.top.hindi.radio;

final class TrackInfoListener implements TrackInfoListener2 {
	
	final AudioService service;
	
	TrackInfoListener(AudioService service){this.service=service;}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Got track info
		if(trackInfo!=null && trackInfo!=TrackInfo.empty()){
			// Update item url
			AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
			builder.url = trackInfo.getUrl();
			this.service.currentItem = builder.build();
			this.service.updateStatus(this.service.getStatusText());
			// Persist item info
			this.service.saveCurrentItem();
		}
		// Notify listeners
		this.service.notifyTrackInfoLoaded();
	}
}
