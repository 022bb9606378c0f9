/*
 * Holds default ad unit and app identifiers for several ad networks as public static strings,
 * grouped per network. ADManager reads the AdMob banner, interstitial and rewarded ids and the
 * Chartboost app id and signature when it sets up its ads.
 */
package com.renvabex.monsterstunts;

/**
 * The fields are static and not final, so code can reassign any of them at run time, and
 * ADManager's createADs reads whatever value they hold when it runs.
 */
public class ADDefaultId {
    /**
     * createADs uses these three AdMob ids unless AdMob is the first network digit and the
     * matching paraStr1, paraStr2 or paraStr3 passed to init is non-empty.
     */
    public static String gad_default_banid = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String gad_default_interid = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String gad_default_rewardid = "YOUR_ADMOB_REWARDED_UNIT_ID";

    public static String gdt_default_appid = "YOUR_GDT_APP_ID";
    public static String gdt_default_banid = "YOUR_GDT_BANNER_ID";
    public static String gdt_default_interid = "YOUR_GDT_INTERSTITIAL_ID";
    public static String gdt_default_videoid = "YOUR_GDT_VIDEO_ID";

    public static String tt_default_appid = "YOUR_TT_APP_ID";
    public static String tt_default_banid = "YOUR_TT_BANNER_ID";
    public static String tt_default_interid = "YOUR_TT_INTERSTITIAL_ID";
    public static String tt_default_videoid = "YOUR_TT_VIDEO_ID";

    public static String mi_default_appid = "YOUR_MI_APP_ID";
    public static String mi_default_banid = "YOUR_MI_BANNER_ID";
    public static String mi_default_interid = "YOUR_MI_INTERSTITIAL_ID";
    public static String mi_default_videoid = "YOUR_MI_VIDEO_ID";

    public static String oppo_default_appid = "YOUR_OPPO_APP_ID";
    public static String oppo_default_banid = "YOUR_OPPO_BANNER_ID";
    public static String oppo_default_interid = "YOUR_OPPO_INTERSTITIAL_ID";
    public static String oppo_default_videoid = "YOUR_OPPO_VIDEO_ID";

    public static String vivo_app_id = "YOUR_VIVO_APP_ID";
    public static String vivo_default_banid = "YOUR_VIVO_BANNER_ID";
    public static String vivo_default_interid = "YOUR_VIVO_INTERSTITIAL_ID";
    public static String vivo_default_mediaid = "YOUR_VIVO_MEDIA_ID";
    public static String vivo_default_videoid = "YOUR_VIVO_VIDEO_ID";

    /**
     * Chartboost is always started with this id and signature, because createADs has no override
     * path for them.
     */
    public static String cb_default_appid = "YOUR_CHARTBOOST_APP_ID";
    public static String cb_default_sign = "YOUR_CHARTBOOST_APP_SIGNATURE";

    public static String nearme_app_secret = "YOUR_NEARME_APP_SECRET";
}
