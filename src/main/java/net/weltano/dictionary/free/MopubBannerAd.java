/*
 * Wraps a MoPub banner view for an ad slot and acts as its own listener. It picks the ad unit by
 * screen size and starts loading with the view hidden and the slot marked not loaded. It then
 * calls the slot's show on success and dismiss on failure. pause, resume and destroy do nothing.
 */
package net.weltano.dictionary.free;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBannerAd implements MoPubView.BannerAdListener {

	public MoPubView banner = null;
    AdBannerManager settings;	
    AdSlot statusListener = null;

    public MopubBannerAd(AdBannerManager settings, AdSlot statusListener) {
        this.settings = settings;
        this.statusListener = statusListener;
  
        // Mopub ad
        this.banner = new MoPubView(settings.application);
        this.banner.setAdUnitId(settings.mopubId320);
        this.banner.setBannerAdListener(this);
        // Extra-large screens get the 728 unit ID and all others the 320 one, replacing the ID set
        // just above.
        if ((settings.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            this.banner.setAdUnitId(settings.mopubId728);
        } else {
        	this.banner.setAdUnitId(settings.mopubId320);
        }
        this.banner.setVisibility(View.GONE);
        
        this.banner.loadAd();
        // The slot counts as failed while the request is pending; onBannerLoaded later switches it
        // to show.
        this.statusListener.onAdFailed();
        this.statusListener.adLoaded = false;
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
    	// no destroy function
    }

    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
        Log.i("EVOADS", "Mopub ads failed");
        statusListener.dismiss();	
    }

    @Override
    public void onBannerLoaded(MoPubView view) { // success
        Log.i("EVOADS", "Mopub ads received");
        statusListener.show(); 
    }

    @Override
    public void onBannerClicked(MoPubView view) {}

    @Override
    public void onBannerCollapsed(MoPubView view) {}

    @Override
    public void onBannerExpanded(MoPubView view) {}


}
