package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the AdZerk banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class AdZerkProvider extends StandInAdProvider
{
}
