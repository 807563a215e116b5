/*
 * When run, asks the AudioService to fetch stream metadata for the stored name.
 */
package andromeda.galaxy.top.hindi.radio;

final class ServiceStartRunnable implements Runnable {

	final AudioService service;
	final String name;
	
	ServiceStartRunnable(AudioService service, String name){
		this.service=service; this.name=name;}
	
	@Override
	public final void run() {
		this.service.fetchStreamMetadata(this.name);
	}
}
