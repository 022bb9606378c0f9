// Stand-in for the Chartboost SDK's error kinds; the stand-in's loads do not fail.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError { INTERNAL, NO_AD_FOUND }
}
