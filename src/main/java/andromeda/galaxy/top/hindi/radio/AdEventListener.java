package andromeda.galaxy.top.hindi.radio;

/**
 * Listener that AdSelector keeps for the ad networks' events.
 */
public interface AdEventListener
{
}
