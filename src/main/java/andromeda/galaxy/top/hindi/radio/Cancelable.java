/*
 * Cancellation contract, which FileDeleteTask meets through the cancel(boolean) method inherited
 * from AsyncTask.
 */
package andromeda.galaxy.top.hindi.radio;

public interface Cancelable {
	public boolean cancel(boolean mayInterruptIfRunning);
}
