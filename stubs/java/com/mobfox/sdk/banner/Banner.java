/*
 * Stand-in for the MobFox ad SDK (an ad service, not rebuilt). The banner is a plain placeholder;
 * a load with an inventory id reports loaded later on the main thread, one without reports an error.
 */
package com.mobfox.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

	public interface Listener {
		void onBannerLoaded(Banner banner);

		void onBannerError(Banner banner, Exception error);

		void onNoFill(Banner banner);

		void onBannerClicked(Banner banner);

		void onBannerClosed(Banner banner);

		void onBannerFinished();
	}

	private final String inventoryHash;
	private final Listener listener;

	public Banner(Context context, int width, int height, String inventoryHash, Listener listener) {
		super(context);
		this.inventoryHash = inventoryHash;
		this.listener = listener;
		setText("MobFox ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff5d4037);
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (inventoryHash == null || inventoryHash.equals(""))
					listener.onBannerError(Banner.this, new IllegalStateException("no inventory id"));
				else
					listener.onBannerLoaded(Banner.this);
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
