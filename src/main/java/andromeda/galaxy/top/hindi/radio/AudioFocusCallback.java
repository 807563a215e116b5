/*
 * Callback through which AudioFocusHelper reports focus loss and regain.
 */
package andromeda.galaxy.top.hindi.radio;

public interface AudioFocusCallback {

	void onFocusLost(boolean canDuck);

	void onFocusGained();
}
