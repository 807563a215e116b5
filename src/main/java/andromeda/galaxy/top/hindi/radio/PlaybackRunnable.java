/*
 * When run, asks the AudioService to start playback.
 */
package andromeda.galaxy.top.hindi.radio;

final class PlaybackRunnable implements Runnable {
	
	final AudioService service;
	
	PlaybackRunnable(AudioService service){this.service=service;}
	
	@Override
	public final void run(){
		this.service.startPlayback();
	}
}
