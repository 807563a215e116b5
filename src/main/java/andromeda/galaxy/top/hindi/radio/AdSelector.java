/*
 * Picks the ad unit to show by drawing a number from 0 to 99 and comparing it with a cut-off built
 * from the adMob percentage. The percentage is forced to 100, so every draw selects the
 * AdMobAdUnit. That unit is created on first use and cached in a static field. The lifecycle hooks
 * such as resumeAds and pauseAds have empty bodies.
 */
package andromeda.galaxy.top.hindi.radio;

import java.util.Random;

public final class AdSelector
{
  private static AdMobAdUnit adUnit;
  private static AdEventListener adListener;
  private static int tapgagePercentage = -1;
  private static int mobPartnerPercentage = -1;
  private static int appBrainPercentage = -1;
  private static int adMobPercentage = -1;
  private static int amazonPercentage = -1;
  private static int samsungPercentage = -1;
  private static int appLovinPercentage = -1;
  private static int millennialPercentage = -1;
  private static int mobileCorePercentage = -1;
  private static int tapgageCutOff = -1;
  private static int mobPartnerCutOff = -1;
  private static int appBrainCutOff = -1;
  private static int adMobCutOff = -1;
  private static int amazonCutOff = -1;
  private static int samsungCutOff = -1;
  private static int appLovinCutOff = -1;
  private static int millennialCutOff = -1;
  private static int mobileCoreCutOff = -1;
  private static boolean cutOffsInitialized = false;
  
  public static AdUnit selectAdUnit()
  {
    AdUnit selectedAdUnit = null;
    int randomValue = new Random().nextInt(100);
    // Any stored value other than 100, including the initial -1, is replaced by 100. The cut-off
    // then becomes 100, and every value from nextInt(100), which is at most 99, passes the test
    // below.
    if (0 + adMobPercentage != 100) {
      adMobPercentage = 100;
    }
    // While cutOffsInitialized is false, the cut-off is recomputed on each call from the current
    // percentage.
    if (!cutOffsInitialized)
    {
      adMobCutOff = 0 + adMobPercentage;
    }
    if (randomValue < adMobCutOff)
    {
      // Built once and then returned on every later selection, because the field is static.
      if (adUnit == null) {
        adUnit = new AdMobAdUnit("ca-app-pub-0000000000000000/0000000000");
      }
      selectedAdUnit = adUnit;
    }
    if (selectedAdUnit != null) {
      // The ready flag is set on each selection, including repeat returns of the cached unit.
      selectedAdUnit.ready = true;
    }
    return selectedAdUnit;
  }
  
  static void resumeAds() {}
  
  static void clearAdListener()
  {
  }
  
  static void pauseAds() {}
  
  static void destroyAds() {}
  
  static void startAds() {}
  
  static void releaseAdListener()
  {
  }
}
