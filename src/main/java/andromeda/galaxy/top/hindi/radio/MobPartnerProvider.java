package andromeda.galaxy.top.hindi.radio;

/**
 * Stand-in for the MobPartner banner network, which is not rebuilt here: it shows nothing (see
 * StandInAdProvider).
 */
final class MobPartnerProvider extends StandInAdProvider
{
}
