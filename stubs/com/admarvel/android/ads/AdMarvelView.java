/*
 * Stand-in for the AdMarvel ad SDK's banner view. It reaches no ad network and shows no ad: a
 * requested banner is reported to the listener as received, and the view stays a plain empty view.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class AdMarvelView extends FrameLayout {

    /**
     * Callbacks of an ad request, called on the main thread.
     */
    public interface AdMarvelViewListener {
        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int event, AdMarvelUtils.ErrorReason error);

        void onClickAd(AdMarvelView adMarvelView, String landingURL);

        void onRequestAd(AdMarvelView adMarvelView);

        void onExpand(AdMarvelView adMarvelView);

        void onClose(AdMarvelView adMarvelView);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdMarvelViewListener mListener;

    public AdMarvelView(Context context, AdSize adSize) {
        super(context);
    }

    public void setListener(AdMarvelViewListener listener) {
        mListener = listener;
    }

    /**
     * Reports the request and then the (empty) banner as received to the listener.
     */
    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdMarvelViewListener listener = mListener;
                if (listener != null) {
                    listener.onRequestAd(AdMarvelView.this);
                    listener.onReceiveAd(AdMarvelView.this);
                }
            }
        });
    }

    /**
     * Drops the listener and any report not yet delivered.
     */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
