package com.seltarex.lettersforfriends.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.activity.AbstractActivity;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * Base for screens with a MoPub banner and interstitial. Both appear only when the own user's
 * feature has ads.
 */
public abstract class AbstractAdActivity extends AbstractActivity {

    private static final String TAG = "ads";
    
    private MoPubInterstitial interstitial;
    private MoPubView banner;
    private boolean interstitialShown = false;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
    }
    
    protected void loadInterstitial() {
        // The interstitial is created once per activity. Later calls do nothing, even if the first
        // load failed.
        if(interstitial == null && isAdEnabled()) {
            interstitial = new MoPubInterstitial(this, getString(R.string.mopub_interstitial_id));
            interstitial.setTesting(false);
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) { }
                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) { }
                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) { }
                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) { }
                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    AbstractAdActivity.this.onInterstitialDismissed();
                }
            });
            interstitial.load();
        }
    }
    
    protected void onInterstitialDismissed() { }
    
    /**
     * Shows at most once per activity instance, because interstitialShown is never reset.
     */
    protected final void showInterstitialIfReady() {
        if(hasInterstitialToShow()) {
            interstitialShown = true;
            interstitial.show();
        }
    }
    
    protected final boolean hasInterstitialToShow() {
        return interstitial != null && interstitial.isReady() && isAdEnabled() && !interstitialShown;
    }
    
    protected boolean isAdEnabled() {
        OwnUser user = getOwnUser();
        // Without an own user there are no ads.
        return user != null && user.getFeature().hasAds();
    }
    
    protected final void showAd() {
        if(banner == null && isAdEnabled()) {
            // Layouts without stubAd get no banner, only a warning. Once inflated, the stub is
            // gone, so the banner field guards later calls.
            ViewStub vsAd = (ViewStub)findViewById(R.id.stubAd);
            if(vsAd != null) {
                banner = (MoPubView)vsAd.inflate();
                banner.setAdUnitId(getString(R.string.mopub_banner_id));
                banner.setTesting(false);
                banner.loadAd();
                banner.setVisibility(View.VISIBLE);
            } else {
                Log.w(TAG, "ad-view-stub not found in xml layout, not loading ads");
            }
        }
    }
    
    /**
     * Runs from onDestroy after super. The fields are not cleared afterwards.
     */
    protected final void destroyAd() {
        if(banner != null) {
            banner.destroy();
        }
        if(interstitial != null) {
            interstitial.destroy();
        }
    }
    
}
