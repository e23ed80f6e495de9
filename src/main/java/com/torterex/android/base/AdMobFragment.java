/*
 * Gives subclassed fragments a bottom banner ad. After the base view is inflated, it looks up the
 * ad view by id. Only when the layout holds one does it build a request, start loading and attach
 * a listener that shows the banner on success and hides it on failure. The pause, resume and
 * destroy callbacks forward to that same ad view, each guarded for layouts without one, so mAdView
 * is the state all lifecycle methods share.
 */
package com.torterex.android.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterex.android.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import timber.log.Timber;

/**
 * Extend this class to display AdMob Ads at the bottom of your Fragment
 * <p>
 * Make sure to add the below
 * ```<com.google.android.gms.ads.AdView
 *      android:id="@+id/ad_view"
 *      android:layout_width="wrap_content"
 *      android:layout_height="wrap_content"
 *      android:layout_gravity="center_horizontal|bottom"
 *      app:adSize="BANNER"
 *      app:adUnitId="@string/banner_ad_unit_id" />`
 *  ```
 */
public abstract class AdMobFragment extends BaseFragment {

    /**
     * Null when the inflated layout has no view with the ad id; every use below checks for that
     * first.
     */
    protected AdView mAdView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdView = view.findViewById(R.id.ad_view);
        if (mAdView != null) {
            loadAdRequest();
        }
        return view;
    }

    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("9D5D29E6E857D2421F62E7ED5A5998D4")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Timber.i("onAdLoaded");
                // A successful load makes the banner visible again, even after an earlier failure
                // hid it.
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Timber.i("onAdFailedToLoad");
                // A failed load sets GONE rather than INVISIBLE, so the empty banner takes no
                // space at the bottom of the layout.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Timber.i("onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Timber.i("onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Timber.i("onAdClosed");
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
