package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the AdMob banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class AdMobProvider extends StandInAdProvider
{
}
