/*
 * Inflates the banner layout from the ad manager's application context and holds it as bannerView.
 */
package net.weltano.dictionary.free;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BannerViewHolder {

	public LinearLayout bannerView;
	AdBannerManager settings;

	public BannerViewHolder(AdBannerManager settings)  {
		this.settings = settings;

		// It is inflated with no parent, so its layout params are set by hand: full width, content
		// height.
		bannerView = (LinearLayout) LayoutInflater.from(settings.application).inflate(R.layout.layout_banner, null, false);
		bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
