/*
 * Chooses which ad provider fills a banner slot, keeping each provider in a static field that is
 * created lazily and shared by all instances. selectAd draws a number from 0 to 99 and compares it
 * with running cut-off sums of per-network percentages. onViewSelected instead walks a fallback
 * index that advances on each call, then swaps the given view for the chosen provider's layout.
 * Both paths set the provider's waterfall and hidden fields, and selectAd and onReset rewind the
 * index to 0. The dispatch methods forward activity lifecycle calls to each provider that exists.
 */
package andromeda.galaxy.top.hindi.radio;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdWaterfall
  implements PlaylistItemListener
{
  private static AmazonProvider amazonProvider;
  private static MillennialMediaProvider millennialProvider;
  private static LeadBoltProvider leadBoltProvider;
  private static NullPlaybackPanel adIQuityProvider;
  private static EmptyPanel samsungProvider;
  private static StaticAdProvider staticAdProvider;
  private static EmptyAdProvider appLovinProvider;
  private static AdZerkProvider adZerkProvider;
  /**
   * Walk position shared by every instance; at 0, the next onViewSelected tries index 1 first.
   */
  private static int fallbackIndex;
  /**
   * While true, the adMob slot is left out of the count, the percentage split, the cut-offs and
   * the fallback walk.
   */
  private static boolean fallbackDisabled;
  private static AdMobProvider adMobProvider;
  private static MobPartnerProvider mobPartnerProvider;
  /**
   * Constant false, so every leadBolt branch below is skipped as written.
   */
  private static final boolean leadBoltEnabled = false;
  private static final boolean percentagesEnabled = true;
  private static int adMobPercentage;
  private static int millennialPercentage;
  private static int mobPartnerPercentage;
  private static int adZerkPercentage;
  private static int staticAdPercentage;
  private static int leadBoltPercentage;
  private static int adIQuityPercentage;
  private static int amazonPercentage;
  private static int samsungPercentage;
  private static int appLovinPercentage;
  private static int adMobCutOff;
  private static int millennialCutOff;
  private static int mobPartnerCutOff;
  private static int adZerkCutOff;
  private static int leadBoltCutOff;
  private static int adIQuityCutOff;
  private static int amazonCutOff;
  private static int samsungCutOff;
  private static int appLovinCutOff;
  private static int staticAdCutOff;
  private static boolean cutOffsInitialized;
  private static final int fallbackNetworkCount;
  
  static
  {
    // -1 is below every draw from nextInt(100), so a cut-off still at -1 selects nothing, and a
    // percentage of -1 fails the total == 100 check and triggers a new split.
    adMobPercentage = -1;
    millennialPercentage = -1;
    mobPartnerPercentage = -1;
    adZerkPercentage = -1;
    staticAdPercentage = -1;
    leadBoltPercentage = -1;
    adIQuityPercentage = -1;
    amazonPercentage = -1;
    samsungPercentage = -1;
    appLovinPercentage = -1;
    adMobCutOff = -1;
    millennialCutOff = -1;
    mobPartnerCutOff = -1;
    adZerkCutOff = -1;
    leadBoltCutOff = -1;
    adIQuityCutOff = -1;
    amazonCutOff = -1;
    samsungCutOff = -1;
    appLovinCutOff = -1;
    staticAdCutOff = -1;
    cutOffsInitialized = false;
    // Evaluated once at class load, while fallbackDisabled is still false. countEnabledNetworks
    // then gives 1, so this bound is 7, the highest index onViewSelected will try.
    fallbackNetworkCount = Math.max(countEnabledNetworks(), 7);
  }
  
  /**
   * Forwards activity creation as onShown to each provider that has been created; providers still
   * null are skipped.
   */
  static void dispatchActivityCreate(Activity activity)
  {
    if (adMobProvider != null) {
      adMobProvider.onShown(activity);
    }
    if (mobPartnerProvider != null) {
      mobPartnerProvider.onShown(activity);
    }
    if (amazonProvider != null) {
      amazonProvider.onShown(activity);
    }
    if (millennialProvider != null) {
      millennialProvider.onShown(activity);
    }
    if (leadBoltProvider != null) {
      leadBoltProvider.onShown(activity);
    }
    if (adIQuityProvider != null) {
      adIQuityProvider.onShown(activity);
    }
    if (samsungProvider != null) {
      samsungProvider.onShown(activity);
    }
    if (staticAdProvider != null) {
      staticAdProvider.onShown(activity);
    }
    if (appLovinProvider != null) {
      appLovinProvider.onShown(activity);
    }
    if (adZerkProvider != null) {
      adZerkProvider.onShown(activity);
    }
  }
  
  /**
   * Cut-offs are cleared only when fallbackDisabled was set, so the next selectAd rebuilds them.
   * The flag is then cleared in every case, which brings the adMob slot back into
   * countEnabledNetworks.
   */
  static void resetCutOffs()
  {
    if (fallbackDisabled)
    {
      cutOffsInitialized = false;
      adMobCutOff = -1;
      millennialCutOff = -1;
      mobPartnerCutOff = -1;
      adZerkCutOff = -1;
      leadBoltCutOff = -1;
      adIQuityCutOff = -1;
      amazonCutOff = -1;
      samsungCutOff = -1;
      appLovinCutOff = -1;
      staticAdCutOff = -1;
    }
    fallbackDisabled = false;
  }
  
  /**
   * Forwards activity start as onHidden to each existing provider.
   */
  static void dispatchActivityStart(Activity activity)
  {
    if (adMobProvider != null) {
      adMobProvider.onHidden(activity);
    }
    if (mobPartnerProvider != null) {
      mobPartnerProvider.onHidden(activity);
    }
    if (amazonProvider != null) {
      amazonProvider.onHidden(activity);
    }
    if (millennialProvider != null) {
      millennialProvider.onHidden(activity);
    }
    if (leadBoltProvider != null) {
      leadBoltProvider.onHidden(activity);
    }
    if (adIQuityProvider != null) {
      adIQuityProvider.onHidden(activity);
    }
    if (samsungProvider != null) {
      samsungProvider.onHidden(activity);
    }
    if (staticAdProvider != null) {
      staticAdProvider.onHidden(activity);
    }
    if (appLovinProvider != null) {
      appLovinProvider.onHidden(activity);
    }
    if (adZerkProvider != null) {
      adZerkProvider.onHidden(activity);
    }
  }
  
  /**
   * Forwards activity destruction as onDestroy to each existing provider.
   */
  static void dispatchActivityDestroy(Activity activity)
  {
    if (adMobProvider != null) {
      adMobProvider.onDestroy(activity);
    }
    if (mobPartnerProvider != null) {
      mobPartnerProvider.onDestroy(activity);
    }
    if (amazonProvider != null) {
      amazonProvider.onDestroy(activity);
    }
    if (millennialProvider != null) {
      millennialProvider.onDestroy(activity);
    }
    if (leadBoltProvider != null) {
      leadBoltProvider.onDestroy(activity);
    }
    if (adIQuityProvider != null) {
      adIQuityProvider.onDestroy(activity);
    }
    if (samsungProvider != null) {
      samsungProvider.onDestroy(activity);
    }
    if (staticAdProvider != null) {
      staticAdProvider.onDestroy(activity);
    }
    if (appLovinProvider != null) {
      appLovinProvider.onDestroy(activity);
    }
    if (adZerkProvider != null) {
      adZerkProvider.onDestroy(activity);
    }
  }
  
  static void checkProvidersLoaded()
  {
  }
  
  /**
   * Counts the adMob slot unless fallbackDisabled is set, plus the leadBolt slot when enabled, so
   * the result is 0 or 1 as written.
   */
  private static int countEnabledNetworks()
  {
    int adMobCount = 0;
    if (!fallbackDisabled) {
      adMobCount = 0 + 1;
    }
    int count = adMobCount;
    if (leadBoltEnabled) {
      count = adMobCount + 1;
    }
    return count;
  }
  
  /**
   * Lazy creation; the lifecycle dispatchers reach this provider only after the first call here.
   */
  private static SlidingBannerView getAdMobProvider()
  {
    if (adMobProvider == null) {
      adMobProvider = new AdMobProvider();
    }
    return adMobProvider;
  }
  
  private static SlidingBannerView getLeadBoltProvider()
  {
    if (leadBoltProvider == null) {
      leadBoltProvider = new LeadBoltProvider();
    }
    return leadBoltProvider;
  }
  
  /**
   * Rewinds the walk so the next onViewSelected starts again at index 1.
   */
  @Override
  public final void onReset()
  {
    fallbackIndex = 0;
  }
  
  @Override
  public final void onViewSelected(View view)
  {
    if (view != null)
    {
      // The stored index advances by one per call, before the walk, and the walk's own increments
      // are not saved back. From 0, the first call tries index 1 and picks adMob. The next call
      // starts at 2, runs past 7 with leadBolt off, and leaves the view unchanged.
      int i = fallbackIndex + 1;
      fallbackIndex = i;
      SlidingBannerView provider;
      // Walk the fallback indices until a network is enabled for one of them
      for (;;)
      {
        if (i > fallbackNetworkCount)
        {
          provider = null;
          break;
        }
        if ((!fallbackDisabled) && (i == 1))
        {
          provider = getAdMobProvider();
          break;
        }
        if ((leadBoltEnabled) && (i == 4))
        {
          provider = getLeadBoltProvider();
          break;
        }
        i++;
      }
      if (provider != null)
      {
        // Links the provider back to this waterfall and unhides it before its layout replaces the
        // view.
        provider.waterfall = this;
        provider.hidden = false;
      }
      if (provider != null)
      {
        // replaceView swaps the given view for one built from the provider's layout id;
        // onViewInflated runs only when that yields a view.
        View adView = ViewUtils.replaceView(view, provider.getLayoutId());
        if (adView != null) {
          provider.onViewInflated(adView);
        }
      }
    }
  }
  
  public final SlidingBannerView selectAd()
  {
    SlidingBannerView provider;
    if (percentagesEnabled)
    {
      // With only adMob counted, the first call finds total -1, so the split gives share 100 and
      // remainder 100 % 1 = 0. adMobPercentage becomes 100, and adMobCutOff becomes 100.
      int randomValue = new Random().nextInt(100);
      int networkCount = countEnabledNetworks();
      int total = 0;
      if (!fallbackDisabled) {
        total = 0 + adMobPercentage;
      }
      if (leadBoltEnabled) {
        total = total + leadBoltPercentage;
      }
      // Split 100% evenly between the enabled networks, the first one takes the remainder
      if ((total != 100) && (networkCount > 0))
      {
        // The first enabled slot also takes the remainder, so the percentages sum to 100. For
        // example, with both slots on, each share is 50 and the remainder is 0.
        int remainder = 100 % networkCount;
        int share;
        if (networkCount != 1) {
          share = 100 / networkCount;
        } else {
          share = 100;
        }
        if (!fallbackDisabled)
        {
          adMobPercentage = (share + remainder);
          remainder = 0;
        }
        if (leadBoltEnabled) {
          leadBoltPercentage = (share + remainder);
        }
      }
      // Cut-offs are running sums. A draw below adMobCutOff picks adMob, and one from there up to
      // leadBoltCutOff picks leadBolt.
      if (!cutOffsInitialized)
      {
        int cutOff = 0;
        if (!fallbackDisabled)
        {
          adMobCutOff = (0 + adMobPercentage);
          cutOff = 0 + adMobPercentage;
        }
        if (leadBoltEnabled) {
          leadBoltCutOff = (cutOff + leadBoltPercentage);
        }
      }
      // Checked in cut-off order, so the lower range wins. If no cut-off exceeds the draw, no
      // provider is returned.
      if ((!fallbackDisabled) && (randomValue < adMobCutOff)) {
        provider = getAdMobProvider();
      } else if ((leadBoltEnabled) && (randomValue < leadBoltCutOff)) {
        provider = getLeadBoltProvider();
      } else {
        provider = null;
      }
      if (provider != null)
      {
        provider.waterfall = this;
        provider.hidden = false;
        // A direct pick rewinds the fallback walk, so a later onViewSelected starts from index 1.
        fallbackIndex = 0;
      }
    }
    else
    {
      provider = null;
    }
    return provider;
  }
}
