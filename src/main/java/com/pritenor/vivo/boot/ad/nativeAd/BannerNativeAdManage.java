/*
 * Loads one vivo native express ad at a time and shows it as a banner at the bottom centre of the
 * Unity player, inside a new FrameLayout. loadBannerNativeAd first tears down whatever the
 * previous load left, then sends the request. When the SDK reports the view ready, showAd attaches
 * it, and a click or close removes it again through destroy. Each request, success, failure,
 * exposure and click is reported to AdEventReportUtils with that load's id and source. setVisible
 * lets other managers hide or show the container without destroying it.
 */
package com.pritenor.vivo.boot.ad.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.boot.faker.MainActivity;
import com.event.report.AdEventReportUtils;
import com.pritenor.vivo.boot.FakerApp;
import com.pritenor.vivo.boot.ad.utils.CommUtils;
import com.pritenor.vivo.boot.ad.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * 功能描述：vivo原生加载广告
 */
public class BannerNativeAdManage {
    private static final String TAG = "BannerNativeAdManage";

    /**
     * Volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * built instance, not a partly published one.
     */
    private volatile static BannerNativeAdManage mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private UnifiedVivoNativeExpressAd mUnifiedVivoNativeExpressAd;
    /**
     * The view handed over by onAdReady. It is null before any ready callback and after destroy
     * has removed it.
     */
    private VivoNativeExpressView mVivoNativeExpressView;
    /**
     * Container added to the Unity player by showAd and cleared by destroy. While it is null
     * nothing is on screen, and setVisible does nothing.
     */
    private FrameLayout adContent;

    private BannerNativeAdManage() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each building one.
     */
    public static BannerNativeAdManage getInstance() {
        if (mInstance == null) {
            synchronized (BannerNativeAdManage.class) {
                if (mInstance == null) {
                    mInstance = new BannerNativeAdManage();
                }
            }
        }
        return mInstance;
    }

    private String adId;

    private String adFrom;

    /**
     * 加载原生横幅广告
     */
    public void loadBannerNativeAd(final Activity activity, String adId, String adFrom) {
        // Runs first so the previous banner's view and container leave the player while the fields
        // still point at them; overwriting the fields first would lose those references.
        destroy();
        mActivity = activity;
        this.adId = adId;
        this.adFrom = adFrom;

        AdParams.Builder builder = new AdParams.Builder(adId);
        builder.setVideoPolicy(2);
        // The listener captures this call's activity, adId and adFrom parameters, so its reports
        // carry the values of this load.
        mUnifiedVivoNativeExpressAd = new UnifiedVivoNativeExpressAd(activity, builder.build(),
                new UnifiedVivoNativeExpressAdListener() {
                    @Override
                    public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
                        AdEventReportUtils.requestSuccessNativeAd(adId, adFrom);
                        // Stored before showAd because showAd reads the field, not the callback
                        // argument.
                        mVivoNativeExpressView = vivoNativeExpressView;
                        showAd(activity);
                    }

                    @Override
                    public void onAdFailed(VivoAdError vivoAdError) {
                        String msg = vivoAdError.getMsg();
                        if (CommUtils.isEmptyStr(msg)) {
                            // Fallback text so the failure report never goes out with an empty
                            // message.
                            msg = "上游没有返回广告错误信息";
                        }
                        AdEventReportUtils.requestFailNativeAd(adId, adFrom, msg);
                    }

                    @Override
                    public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
                        AdEventReportUtils.adExposedNativeAd(adId, adFrom);
                    }

                    @Override
                    public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
                        AdEventReportUtils.adClickNativeAd(adId, adFrom);
                        // A click removes the banner straight away, the same as a close.
                        destroy();
                    }

                    @Override
                    public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
                        destroy();
                    }
                });
        AdEventReportUtils.requestStartNativeAd(adId, adFrom);
        mUnifiedVivoNativeExpressAd.loadAd();
    }

    /**
     * 摧毁广告
     */
    public void destroy() {
        // The view is removed and destroyed only while it still has a parent; otherwise the field
        // is left as it is and only the container branch below runs.
        if (mVivoNativeExpressView != null && mVivoNativeExpressView.getParent() != null) {
            ((ViewGroup) mVivoNativeExpressView.getParent()).removeView(mVivoNativeExpressView);
            mVivoNativeExpressView.destroy();
            mVivoNativeExpressView = null;
        }
        // Removing the container's children also detaches the ad view if the first branch skipped
        // it; the emptied container then leaves the Unity player.
        if (adContent != null) {
            adContent.removeAllViews();
            ((ViewGroup) adContent.getParent()).removeView(adContent);
            adContent = null;
        }
    }

    /**
     * Does nothing unless both the activity and a ready view exist. The activity is cast to
     * MainActivity, so any other Activity type fails with a ClassCastException.
     */
    private void showAd(Activity activity) {
        if (activity != null && mVivoNativeExpressView != null) {
            // Video callbacks only log here; they never change the banner's state.
            mVivoNativeExpressView.setMediaListener(new MediaListener() {
                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoPlay() {
                    LogUtils.e(TAG, "onVideoPlay................");
                }

                @Override
                public void onVideoError(VivoAdError vivoAdError) {
                    LogUtils.e(TAG, "onVideoError:" + vivoAdError.getCode() + "  " + vivoAdError.getMsg() + adId);
                }

                @Override
                public void onVideoCompletion() {
                    LogUtils.e(TAG, "onVideoCompletion................");
                }

                @Override
                public void onVideoCached() {
                    LogUtils.e(TAG, "onVideoCached................");
                }
            });
            // A fresh container is added to the Unity player on every show; destroy takes it out
            // again.
            adContent = new FrameLayout(activity);
            ((MainActivity) activity).getUnityPlayer().addViewToPlayer(adContent, false);

            // A view can have only one parent, and addView throws IllegalStateException if it
            // still has one, so any earlier parent lets go of it first.
            if (mVivoNativeExpressView.getParent() != null) {
                ((ViewGroup) mVivoNativeExpressView.getParent()).removeView(mVivoNativeExpressView);
            }
            // Scaling uses the view's pivot, which defaults to its centre, so the 0.8 factor
            // shrinks the banner inward on every side.
            if(FakerApp.isLoad){
                mVivoNativeExpressView.setScaleX(0.8f);
                mVivoNativeExpressView.setScaleY(0.8f);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // With FakerApp.isLoad set the margins are (0, 0, 0, -40), which pulls the
            // bottom-aligned banner 40 px below the container's bottom edge; otherwise all margins
            // are 0.
            layoutParams.setMargins(0, 0, 0, FakerApp.isLoad ? -40 : 0);
            adContent.addView(mVivoNativeExpressView, layoutParams);

        }
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the container only, so the ad stays
     * loaded. Before the first show or after destroy there is no container and nothing changes.
     */
    public void setVisible(int visibility) {
        if (adContent != null) {
            adContent.setVisibility(visibility);
        }
    }
}
