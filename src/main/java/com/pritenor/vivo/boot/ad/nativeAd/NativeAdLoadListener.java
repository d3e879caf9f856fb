/*
 * Receives the result of an interstitial load: the ready ad view for the caller to show, or a
 * failure message.
 */
package com.pritenor.vivo.boot.ad.nativeAd;

import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

public interface NativeAdLoadListener {
    public void onNativeAdLoaded(VivoNativeExpressView view);

    public void onNativeAdLoadFail(String msg);

}
