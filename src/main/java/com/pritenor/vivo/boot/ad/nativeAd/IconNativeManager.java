/*
 * Shows a vivo floating icon ad and keeps bringing it back. loadAd builds and requests the ad, and
 * onAdReady posts showAd to the main thread. A click or close destroys the icon and schedules
 * another loadAd one minute later with the same id and source, which are kept in fields for that
 * reload. The activity is held weakly, and each step is reported to AdEventReportUtils.
 */
package com.pritenor.vivo.boot.ad.nativeAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.event.report.AdEventReportUtils;
import com.pritenor.vivo.boot.ad.utils.CommUtils;
import com.pritenor.vivo.boot.ad.utils.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.xyz.network.task.TaskManager;
import com.xyz.network.task.Worker;

import java.lang.ref.WeakReference;

import org.trade.saturn.stark.core.base.Const;

public class IconNativeManager {
    /**
     * Volatile so double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static IconNativeManager mInstance;

    private IconNativeManager() {
    }

    public static IconNativeManager getInstance() {
        if (mInstance == null) {
            synchronized (IconNativeManager.class) {
                if (mInstance == null) {
                    mInstance = new IconNativeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Main-looper handler. It runs the show and the delayed reload on the UI thread, whichever
     * thread the SDK callback or the worker uses.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a closed Activity can be collected; mActivity.get() may then be null and is
     * passed on as is.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Replaced on each loadAd and set to null by destroy. The lambda posted in onAdReady reads
     * this field when it runs, not when it is posted.
     */
    private UnifiedVivoFloatIconAd vivoFloatIconAd;
    private String adId;
    private String adFrom;

    public void loadAd(Activity activity, String adId, final String adFrom) {
        this.mActivity = new WeakReference<>(activity);
        this.adId = adId;
        this.adFrom = adFrom;
        // Fields are set before destroy, so the reload in delayTimeLoadIcon reuses this id and
        // source.
        destroy();
        // The listener uses this call's adId and adFrom parameters, which match the fields set
        // above.
        vivoFloatIconAd = new UnifiedVivoFloatIconAd(mActivity.get(), new AdParams.Builder(adId).build(), new UnifiedVivoFloatIconAdListener() {
            public void onAdShow() {
                LogUtils.e(Const.getTag(IconNativeManager.class), "onAdShow");
                AdEventReportUtils.adExposedNativeAd(adId, adFrom);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                // Uses the error object's whole toString rather than only its message, so the
                // report can include more than the SDK's message text.
                String errorMsg = vivoAdError.toString();
                if (CommUtils.isEmptyStr(errorMsg)) {
                    errorMsg = "上游没有返回广告错误信息";
                }
                LogUtils.e(Const.getTag(IconNativeManager.class), "onAdFailed=" + errorMsg);
                AdEventReportUtils.requestFailNativeAd(adId, adFrom, errorMsg);
            }

            @Override
            public void onAdReady() {
                LogUtils.e(Const.getTag(IconNativeManager.class), "onAdReady");
                // Posted instead of called directly so the icon is always shown from the main
                // thread.
                mHandler.post(() -> vivoFloatIconAd.showAd(mActivity.get()));
                AdEventReportUtils.requestSuccessNativeAd(adId, adFrom);
            }

            public void onAdClick() {
                LogUtils.e(Const.getTag(IconNativeManager.class), "onAdClick");
                // The icon is torn down and a new load queued, so after a click it returns one
                // minute later.
                destroy();
                delayTimeLoadIcon();
                AdEventReportUtils.adClickNativeAd(adId, adFrom);
            }

            public void onAdClose() {
                LogUtils.e(Const.getTag(IconNativeManager.class), "onAdClose");
                destroy();
                delayTimeLoadIcon();
            }
        });
        AdEventReportUtils.requestStartNativeAd(adId, adFrom);
        vivoFloatIconAd.loadAd();
    }

    /**
     * 摧毁广告
     */
    public void destroy() {
        // If the SDK's destroy throws, the trace is printed and the null assignment is skipped, so
        // the old object stays until the next loadAd replaces it.
        try {
            if (vivoFloatIconAd != null) {
                vivoFloatIconAd.destroy();
                vivoFloatIconAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delayTimeLoadIcon() {
        // The Worker's only job is to post the delayed reload. mActivity.get() is read when the
        // reload fires, one minute later, not when it is scheduled.
        TaskManager.getInstance().run(new Worker() {
            @Override
            public void work() {
                // One minute before the icon is requested again; the reload runs on the main
                // handler.
                mHandler.postDelayed(() -> loadAd(mActivity.get(), adId, adFrom), DateUtils.MINUTE_IN_MILLIS);
            }
        });
    }
}
