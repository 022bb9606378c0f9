// Stand-in for Google Mobile Ads' OnInitializationCompleteListener; the stand-in never calls it.
package com.google.android.gms.ads.initialization;

/**
 * Declares no method, unlike the real interface's onInitializationComplete.
 */
public interface OnInitializationCompleteListener {
}
