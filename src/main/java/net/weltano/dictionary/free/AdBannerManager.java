/*
 * Rotates ad banners inside a container layout. Slot 0 is built first and shown on attach, and
 * more slots are added for each ad network whose preference weight and IDs are set. A repeating
 * handler task then picks a showing slot at random by weight and cross-fades to it.
 * initWithActivity must supply the activity and container before anything is shown, and
 * exitFromActivity or adjustForPaid stops the task and clears the container. The slot list,
 * currentBannerIndex and the isAnimating and isExited flags are shared by rotation, the fade
 * callbacks and the lifecycle methods; stale slots are replaced in place by fresh ones of the same
 * mode.
 */
package net.weltano.dictionary.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.Random;

public class AdBannerManager {

	Activity activity;
	RelativeLayout bannerContainer;
	/**
	 * Index 0 holds the slot built in the constructor; it is never recreated and scores 0 in
	 * rotate, so it only appears as the fallback banner.
	 */
	ArrayList<AdSlot> banners;
	
	/**
	 * Index in banners of the slot now shown; showZeroBanner and replaceBanner set it, and rotate
	 * and recreateBanner read it.
	 */
	int currentBannerIndex = 0;

	/**
	 * Read from preferences and forced to 0 when the matching ID is empty; a network with weight 0
	 * gets no slots from addWeightedBanners.
	 */
	int mopubWeight, mobFoxWeight;
	String mopubId320 = ""; String mopubId728 = "";
	String mobFoxId = "";
	
	int longRefreshMs = 600000;	// доп. чистка, когда ad не закрыта - 10 минут
	/**
	 * Thresholds in milliseconds: refreshMs and recreateMs age failed and closed slots in
	 * recreateIfExpired, rotateWaitMs ages the current slot's pausedAt in rotate, and
	 * rotateDelayMs spaces rotateTask runs.
	 */
	int refreshMs = 120000;
	int recreateMs = 120000;
	int rotateWaitMs = 14000;
	int rotateDelayMs = 15000;
	/**
	 * isExited makes rotate return at once; isAnimating blocks a second replacement while a fade
	 * runs and is cleared when the fade-in ends.
	 */
	Boolean isExited = false, isAnimating = false;
	/**
	 * Read in onConfigurationChanged; while false, mode-1 slots are rebuilt only on a switch to
	 * portrait.
	 */
	Boolean isPaidAds = false;
	
	/**
	 * Posts rotateTask on the looper of the thread that constructs the manager.
	 */
	Handler handler = new Handler();
	MyApplication application;
	
	/**
	 * loadPreferences must run before the SdkConfiguration is built, since it fills mopubId320,
	 * which initializes the MoPub SDK.
	 */
	public AdBannerManager(MyApplication application){
		this.application = application;
		banners = new ArrayList<AdSlot>();
		banners.add(new AdSlot(0, this.application, this));

		loadPreferences();
		
		SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubId320).build();
		MoPub.initializeSdk(this.application, sdkConfiguration, createInitListener());
	}	
	
	/**
	 * Acts only when the slot was clicked or is not showing. A closed slot is rebuilt once
	 * failedAt is over recreateMs old, a clicked slot still showing once shownAt is over
	 * longRefreshMs old, and any other non-showing slot once failedAt is over refreshMs old.
	 * Example: with refreshMs 120000, a slot that failed 130 s ago is rebuilt, one that failed 100
	 * s ago is kept.
	 */
	private void recreateIfExpired(int index){		
		Log.i("AndV1GT", "\u0421heckAndRecreate "+index);
		if (index == 0) return;
		
		Long currentTime = System.currentTimeMillis();
		AdSlot banner = banners.get(index); 
		
		if ((banner.adClicked)||(!banner.adShowing)) {
			if (banner.adClosed) {
				if (banner.failedAt < (currentTime-recreateMs)) {
					recreateBanner(index);
				}
			} else {
				if (banner.adShowing) {
					if (banner.shownAt < (currentTime-longRefreshMs)) {
						recreateBanner(index);
					}
				} else {
					if (banner.failedAt < (currentTime-refreshMs)) {
						recreateBanner(index);
					}
				}
			}
		}
	}		
	
	/**
	 * Adds the slot's view centered in the container at alpha 0 and fades it in over 200 ms; the
	 * end of that fade clears the isAnimating flag set by replaceBanner.
	 */
	private void showBanner(Integer index){
		Log.i("AndV1GT", "Show banner: "+index.toString());
		final AdSlot banner = banners.get(index);
		
		if (banner.getView() != null) {
			banner.pause();
			bannerContainer.addView(banner.getView());
			banner.getView().setAlpha(0);
			banner.getView().setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getView().getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			banner.getView().setLayoutParams(layoutParams);					
			
			banner.getView().animate().alpha(1.0f)
			.setDuration(200)
			.setListener(		  
				new AnimatorListenerAdapter() {
			      @Override
			      public void onAnimationEnd(Animator animation) {
			        banner.getView().setVisibility(View.VISIBLE);
			        banner.getView().setAlpha(1.0f);
			        isAnimating = false;
			      }
			}); 	
		}
	}	
	
	/**
	 * Sets currentBannerIndex to the target at once, then fades the old view out over 200 ms. When
	 * that ends it clears the container, restores the old view's alpha, checks the old slot for
	 * expiry and fades the target in. isAnimating stays set across both fades, so rotate calls in
	 * between return early.
	 */
	private void replaceBanner(Integer fromIndex, Integer toIndex){
		Log.i("AndV1GT", "Replace banner "+fromIndex.toString()+" to "+toIndex.toString());
		if (isAnimating) return;
		isAnimating = true;
		currentBannerIndex = toIndex;
		
		final AdSlot banner = banners.get(fromIndex);
								
		if (banner.getView() != null) {
			banner.resume();
			banner.getView().animate().alpha(0.0f)
			.setDuration(200)
			.setListener(
			   new AnimatorListenerAdapter() {
           	      @Override
			      public void onAnimationEnd(Animator animation) {
           		    Log.i("AndV1GT", "onAnimationEnd, will show next = "+toIndex.toString());
           		    banner.getView().setVisibility(View.GONE);
           		    // Every view is removed before showBanner adds the target, so the container
           		    // holds only the new banner.
           		    removeAllAds();
           		    banner.getView().setAlpha(1.0f);
           		    
           		    // Runs after currentBannerIndex already points at toIndex, so recreateBanner's
           		    // current-slot guard does not block rebuilding the slot just taken down.
           		    recreateIfExpired(fromIndex);
					showBanner(toIndex);				           		    
			      }
			}); 			
		} else {
			Log.i("AndV1GT", "ERROR: Now get view is null");
		}
	}
	
	/**
	 * The replacement of the same mode takes the slot's index, so no other slot moves and
	 * currentBannerIndex keeps pointing at the shown slot.
	 */
	private void recreateBanner(int index){		
		Log.i("AndV1GT", "Recreate or refresh "+index);
		// Slot 0 and the slot on screen are never replaced.
		if (index == 0) return;
		if (index == currentBannerIndex) return;
		
		Log.i("AndV1GT", "Recreating "+index);
		AdSlot banner = banners.get(index); 
		Integer bannerMode = banner.mode; 

		banner.reload();
		
		banners.set(index, new AdSlot(bannerMode, application, this));
	}	
	
	private SdkInitializationListener createInitListener() {
		return new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				Log.i("MOPUB", "onInitializationFinished");
			}
		};
	}	
	
	/**
	 * Adds two mode-2 slots and two mode-5 slots when that network has positive weight and no slot
	 * of that mode exists yet, so repeated initWithActivity calls don't grow the list. Example:
	 * weights 1 and 0 on the first call give modes 0, 2, 2; later calls add nothing.
	 */
	private void addWeightedBanners(){

		Boolean mopubFound = false, mobFoxFound = false;

		for (int i=0; i<banners.size(); i++){
			if (banners.get(i).mode == 2) mopubFound = true;
			if (banners.get(i).mode == 5) mobFoxFound = true;
		}
		
		if (!mopubFound) if (mopubWeight > 0){
			banners.add(new AdSlot(2, application, this));
			banners.add(new AdSlot(2, application, this));
		}
		if (!mobFoxFound) if (mobFoxWeight > 0){
			banners.add(new AdSlot(5, application, this));
			banners.add(new AdSlot(5, application, this));
		}
	}	
	
	/**
	 * Shows slot 0 with no fade and makes it current; unlike showBanner it does not check for a
	 * null view.
	 */
	private void showZeroBanner(){
		Log.i("AndV1GT", "Show zero banner");
		
		AdSlot banner = banners.get(0);

		banner.pause();
		bannerContainer.addView(banner.getView());
		banner.getView().setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getView().getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		banner.getView().setLayoutParams(layoutParams);					
		currentBannerIndex = 0;
	}
	
	/**
	 * Besides hiding views and emptying the container, it zeroes each slot's pausedAt, so rotate's
	 * rotateWaitMs test passes on its next run.
	 */
	private void removeAllAds(){
		Log.i("AndV1GT", "Remove all ads");
		for (int i=0; i<banners.size(); i++){
			AdSlot banner = banners.get(i);
			banner.pausedByUser = false;
			banner.pausedAt = 0L;
			if (banner.getView() != null) banner.getView().setVisibility(View.GONE);	
		}
		bannerContainer.removeAllViews();
	}
	
	/**
	 * Sets isExited, cancels pending rotateTask runs, clears the container and calls pauseAd on
	 * every slot; initWithActivity reverses each of these.
	 */
	public void exitFromActivity(){
		Log.i("AndV1GT", "exitFromActivity");
		
		isExited = true;
		handler.removeCallbacks(rotateTask);
		removeAllAds();
		
		isAnimating = false;
		
		for (int i=0; i<banners.size(); i++){
			AdSlot banner = banners.get(i);
			banner.pauseAd();
		}		
	}
	
	/**
	 * In the free build it sizes the container, rebuilds the slot list from preferences, shows
	 * slot 0, runs one rotate at once, schedules rotateTask and resumes every slot; otherwise
	 * adjustForPaid stops rotation.
	 */
	public void initWithActivity(Activity activity, RelativeLayout bannerContainer){		
	
		this.bannerContainer = bannerContainer;
		this.activity = activity;
		
		if (application.isFree) {
			Log.i("AndV1GT", "initWithActivity");
			
			// Large and extra-large screens get a 95 dp container, all others 55 dp.
			int screenSize = this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			int bannerHeight = 55;
			switch(screenSize) {
			   case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				   bannerHeight = 55;
			       break;
			   case Configuration.SCREENLAYOUT_SIZE_LARGE:
				   bannerHeight = 95;
			       break;
			   case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				   bannerHeight = 95;
			       break;
			   default:
				   bannerHeight = 55;
			}
		   float scale = application.getResources().getDisplayMetrics().density;
		   // Rounds dp to pixels: 55 dp at density 2.0 gives (int)(110 + 0.5) = 110 px, 95 dp at
		   // 1.5 gives (int)(142.5 + 0.5) = 143 px.
		   int dpAsPixels = (int) (bannerHeight*scale + 0.5f);  	
		   
			ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
			params.height = dpAsPixels;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			bannerContainer.setLayoutParams(params);
			
			removeAllAds();
			isAnimating = false;
			
			// Rereading preferences lets weights or IDs changed since construction decide which
			// slots addWeightedBanners adds.
			loadPreferences();
			addWeightedBanners();			
			
			showZeroBanner();			
			
			// Must be cleared before rotate, which would otherwise return at once.
			isExited = false;
			rotate();
			handler.postDelayed(rotateTask, rotateDelayMs);
			
			
			for (int i=0; i<banners.size(); i++){
				AdSlot banner = banners.get(i);
				banner.resumeAd();
			}
		} else {
			adjustForPaid(application.isFree);
		}
	}	

	/**
	 * On a switch to portrait while isPaidAds is false, each mode-1 slot is reloaded, removed and
	 * replaced by a new mode-1 slot appended to the end; rotate then picks a banner.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		Boolean newPortrait = false;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) newPortrait = true;
		
		for (int i=0; i<banners.size(); i++){
			AdSlot banner = banners.get(i);
			if (banner.mode == 1){
				if ((newPortrait != isPaidAds)&&(!isPaidAds)){
					banner.reload();
			
					banners.remove(i);
					
					banners.add(new AdSlot(1, application, this));
				}
			}
		}

		rotate();
	}
	
	/**
	 * Does nothing when isFree is true; otherwise rotation stays idle until initWithActivity
	 * clears isExited.
	 */
	public void adjustForPaid(Boolean isFree){
		if (!isFree) {
			Log.i("AndV1GT", "freePaidAdjust");
			handler.removeCallbacks(rotateTask);
			removeAllAds();
			isExited = true;				
		}
	}
	
	/**
	 * Reposts itself every rotateDelayMs; the chain ends only through removeCallbacks in
	 * exitFromActivity or adjustForPaid.
	 */
	Runnable rotateTask = new Runnable(){
		   public void run() {
		      rotate();
		      handler.postDelayed(this, rotateDelayMs);
		   }
		};		
	
	/**
	 * A replacement is sought when the current slot was paused over rotateWaitMs ago, is not
	 * showing, or is slot 0. Example: with rotateWaitMs 14000, a showing current slot paused 10 s
	 * ago is kept.
	 */
	public void rotate(){
		if (isExited) return;
		if (isAnimating) return;
		Log.i("AndV1GT", "Rotate");
		
		Boolean needReplace = false;
		Long currentTime = System.currentTimeMillis();		

		if (banners.get(currentBannerIndex).pausedAt < (currentTime-rotateWaitMs)) 
			needReplace = true;
		else 
			if (!banners.get(currentBannerIndex).adShowing) 
				needReplace = true;
		
		if (currentBannerIndex == 0) needReplace = true;
		if (!banners.get(currentBannerIndex).adShowing) needReplace = true;
		

		if (needReplace){

			// Starting at 1 keeps maxWeight positive, so the scaling below never divides by zero.
			int maxWeight = 1;
			for (int i=1; i<banners.size(); i++){
				AdSlot banner = banners.get(i);
				if (banner.getWeight() > maxWeight) maxWeight = banner.getWeight();								
			}
			
			// Slot 0, non-showing slots and the current slot score 0. Others get a random value
			// scaled by weight/maxWeight, so a slot of weight 1 against one of weight 2 has its
			// score halved.
			for (Integer i=0; i<banners.size(); i++){
				
				AdSlot banner = banners.get(i);
			
				if (i != 0) {
					if (!banner.adShowing) {
						banner.ratio = 0.0;
						// Non-showing slots are also checked for expiry here, so rotation is what
						// rebuilds stale slots.
						recreateIfExpired(i);						
					} else {
						
						Double ratio = 0.0;
						if (i != currentBannerIndex) {
							Random rand = new Random();
							ratio = (double) rand.nextInt(Integer.MAX_VALUE);
							ratio = ((double)banner.getWeight()/(double)maxWeight)*ratio;							
						}
						
						banner.ratio = ratio;
					}
				} else {
					banner.ratio = 0.0;
				}
				Log.i("AndV1GT", "Banner "+i.toString()+": probability "+banner.ratio.toString());
			}		
			
			// Takes the first highest score, so ties go to the lower index, and if every score is
			// 0 the result stays 0.
			Integer bestIndex = 0;
			for (int i=0; i<banners.size(); i++){
				if (banners.get(i).ratio > banners.get(bestIndex).ratio){
					bestIndex = i;
				}
			}
			
			// A result of 0 while another slot shows means nothing else scored, so the shown slot
			// stays instead of falling back to slot 0.
			if ((currentBannerIndex != 0)&&(bestIndex == 0))
				if (banners.get(currentBannerIndex).adShowing)
					bestIndex = currentBannerIndex;
			
			// Switches only to a showing slot with a view, through the animated replaceBanner.
			if (bestIndex != currentBannerIndex) 
				if (banners.get(bestIndex).adShowing)
					if (banners.get(bestIndex).getView() != null)
					{
						replaceBanner(currentBannerIndex, bestIndex);								
					}
			
		} else {
			Log.i("AndV1GT", "ROTATE: No need to replace.");
		}
	}
	
	
	// Загрузка настроечных параметров
	public void loadPreferences() {
		// Both MoPub IDs must be non-empty for MoPub to keep its weight. Defaults are weight 1 and
		// empty IDs, so with nothing stored both weights end at 0.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(application);
		mopubWeight = settings.getInt("MopubWeight", 1);
		mobFoxWeight = settings.getInt("MobFoxWeight", 1);
		mopubId320 = settings.getString("MopubID320", "");
		mopubId728 = settings.getString("MopubID728", "");
		mobFoxId = settings.getString("MobFoxID", "");
		
		if (mopubId320.equals("")) mopubWeight = 0;
		if (mopubId728.equals("")) mopubWeight = 0;
		if (mobFoxId.equals("")) mobFoxWeight = 0;
	}
	
	/**
	 * Only writes a log entry.
	 */
	public void destroy(){
		Log.i("AndV1GT", "Destroy");
	}

}
