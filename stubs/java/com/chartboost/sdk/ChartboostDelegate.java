// Stand-in for the Chartboost SDK's delegate: the callbacks that the project overrides.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didInitialize() {}
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void didDismissInterstitial(String location) {}
    public void didCacheRewardedVideo(String location) {}
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
    public void didDismissRewardedVideo(String location) {}
}
