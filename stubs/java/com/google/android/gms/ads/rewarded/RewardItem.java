// Stand-in for Google Mobile Ads' RewardItem; no caller reads its amount or type.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
