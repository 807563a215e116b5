/*
 * Receives whether a file deletion succeeded; FileDeleteCallback implements it.
 */
package andromeda.galaxy.top.hindi.radio;

public interface DeleteResultCallback {
	public void onResult(boolean result);
}
