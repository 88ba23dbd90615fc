/*
 * Wraps a Mobfox 320 by 50 banner for an ad slot. It builds and loads the banner, and starts it
 * hidden with the slot marked as not loaded. Load success is then forwarded to the slot's show,
 * and errors or no-fill to its dismiss. pause and resume pass straight through to the banner.
 */
package net.weltano.dictionary.free;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.banner.Banner;

public class MobfoxBannerAd {

	public Banner banner = null;
    AdBannerManager settings;	
    AdSlot statusListener = null;

    public MobfoxBannerAd(final AdBannerManager settings, final AdSlot statusListener) {
        this.settings = settings;
        this.statusListener = statusListener;

        Banner.Listener adListener = new Banner.Listener() {

        	public void onBannerLoaded(Banner banner) { // success
        		Log.i("EVOADS", "Mobfox ads received");
        		statusListener.show(); 
        	}

        	public void onBannerError(Banner banner, Exception error) { // failure
        		Log.i("EVOADS", "Mobfox ads failed");
        		statusListener.dismiss();	
        	}

        	public void onNoFill(Banner banner) { // no fill
        		Log.i("EVOADS", "Mobfox ads no fill");
        		statusListener.dismiss();	
        	}

        	public void onBannerClicked(Banner banner) {}

        	public void onBannerClosed(Banner banner) {}

        	public void onBannerFinished() {}

        };

        banner = new Banner(settings.application, 320, 50, settings.mobFoxId, adListener);
        float density = settings.application.getResources().getDisplayMetrics().density;
        // Converts 320 by 50 dp to pixels, rounding to nearest. At density 2.75 that gives 880 by
        // 138, since 137.5 plus 0.5 truncates to 138.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (320 * density + 0.5f), (int) (50 * density + 0.5f));
        banner.setLayoutParams(layoutParams);
        banner.load();
		
        // Runs right after loading starts, so the slot stays not loaded until a listener callback
        // arrives.
        banner.setVisibility(View.GONE);
        statusListener.onAdFailed();
        statusListener.adLoaded = false;

    }

    public void pause() {
        banner.onPause();
    }

    public void resume() {
        banner.onResume();
    }

    public void destroy() {
    	// no destroy function
    }

}
