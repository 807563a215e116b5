/*
 * Subtype of Cancelable that adds no methods of its own.
 */
package andromeda.galaxy.top.hindi.radio;

public interface CancelableAction extends Cancelable {
	
}
