package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the LeadBolt banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class LeadBoltProvider extends StandInAdProvider
{
}
