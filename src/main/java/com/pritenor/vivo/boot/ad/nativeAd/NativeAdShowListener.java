/*
 * Receives show, click, error and close events for an interstitial displayed through
 * NativeInsertAdManage.showAd.
 */
package com.pritenor.vivo.boot.ad.nativeAd;

public interface NativeAdShowListener {
    public void onAdShow();

    public void onAdClicked();

    public void onError(String msg);

    public void onClose();
}
