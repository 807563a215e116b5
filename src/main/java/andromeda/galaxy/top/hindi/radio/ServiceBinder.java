/*
 * Binder that holds the Service that created it. A caller in the same process casts the IBinder it
 * receives to this class and calls getService, then casts the result to the concrete service.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService, SoundboardService and AudioCacheService hand to the activities
 * bound in the same process; the activities take the service itself from it.
 */
public final class ServiceBinder extends Binder {

	/**
	 * Set once in the constructor and returned unchanged.
	 */
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
