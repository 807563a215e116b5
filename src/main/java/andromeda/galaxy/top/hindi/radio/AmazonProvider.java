package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the Amazon banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class AmazonProvider extends StandInAdProvider
{
}
