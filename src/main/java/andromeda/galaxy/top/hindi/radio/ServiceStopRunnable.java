/*
 * When run, asks the AudioService to fetch track info for the stored name.
 */
package andromeda.galaxy.top.hindi.radio;

final class ServiceStopRunnable implements Runnable {

	final AudioService service;
	final String name;
	
	ServiceStopRunnable(AudioService service, String name){
		this.service=service; this.name=name;}
	
	@Override
	public final void run() {
		this.service.fetchTrackInfo(this.name);
	}
}
