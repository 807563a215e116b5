package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the StaticAd banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class StaticAdProvider extends StandInAdProvider
{
}
