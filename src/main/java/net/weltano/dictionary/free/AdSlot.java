/*
 * Holds one banner slot: the constructor creates one banner holder chosen by mode, and the other
 * methods either forward to that holder or update the slot's flags and timestamps. show() sets the
 * showing state and shownAt and then calls the listener's rotate(). dismiss, onAdFailed, pause and
 * resume change only fields of this object.
 */
package net.weltano.dictionary.free;

import android.view.View;

public class AdSlot {

    AdBannerManager listener;
    MyApplication app;
    Integer mode;
    MopubBannerAd mopubBanner;
    BannerViewHolder bannerAd;
    MobfoxBannerAd mobfoxBanner;

    Boolean adLoaded = false;
    Boolean adShowing = false;
    Boolean adFailed = false;
    Boolean adClicked = false;
    Boolean adClosed = false;
    Boolean pausedByUser = false;

    Double ratio = 0.0;

    Long pausedAt = 0L;
    Long failedAt = 0L;
    Long shownAt = 0L;


    // PUBLIC CONSTRUCTOR

    /**
     *
     * @param mode 0, 2 or 5; selects the kind of banner that is created
     */
    public AdSlot(Integer mode, MyApplication app, AdBannerManager listener) {

        this.app = app;
        this.mode = mode;
        this.listener = listener;

        this.adShowing = false;
        this.adFailed = false;
        this.pausedByUser = false;
        this.adClicked = false;
        this.adClosed = false;
        this.pausedAt = 0L;
        this.failedAt = 0L;
        this.shownAt = 0L;


        // Only modes 0, 2 and 5 create a holder, so any other mode leaves all three null: getView
        // then returns null and reload, pauseAd and resumeAd do nothing. A null mode throws
        // NullPointerException here, because the comparison unboxes it.
        if (this.mode == 0) {
            this.bannerAd = new BannerViewHolder(this.listener);
        }

        if (this.mode == 2) {
            this.mopubBanner = new MopubBannerAd(this.listener, this);
        }

        if (this.mode == 5) {
            this.mobfoxBanner = new MobfoxBannerAd(this.listener, this);
        }

    }


    // PUBLIC METHODS
    public int getWeight() {

        // Mode 0 always reports weight 0. Modes 2 and 5 read their network's weight from the
        // listener.
        int weight = 0;

        if (this.mode == 0) {}

        if (this.mode == 2) {
            // The weight is read from the listener on every call, so later changes to the
            // listener's field show up in the next call.
            weight = this.listener.mopubWeight;
        }

        if (this.mode == 5) {
            weight = this.listener.mobFoxWeight;
        }


        return weight;

    }

    /**
     * Returns the view field of the holder for the current mode, or null when the mode has no
     * holder.
     */
    public View getView() {

        View adView = null;

        if (this.mode == 0) {
            adView = this.bannerAd.bannerView;
        }

        if (this.mode == 2) {
            adView = this.mopubBanner.banner;
        }

        if (this.mode == 5) {
            adView = this.mobfoxBanner.banner;
        }

        return adView;

    }

    /**
     * Only destroys the mode 2 or mode 5 holder; the mode 0 holder is left alone and nothing is
     * recreated here.
     */
    public void reload() {

        if (this.mode == 2) {
            this.mopubBanner.destroy();
        }

        if (this.mode == 5) {
            this.mobfoxBanner.destroy();
        }

    }

    public void show() {

        this.adShowing = true;
        this.adClicked = false;
        this.adClosed = false;

        this.shownAt = System.currentTimeMillis();

        // rotate() runs after the flags and shownAt are set, so anything it reads from this slot
        // already sees it as showing.
        this.listener.rotate();

    }

    public void dismiss() {

        this.adShowing = false;
        this.adClosed = false;

    }

    /**
     * A failure also counts as closed and records failedAt as wall-clock milliseconds.
     */
    public void onAdFailed() {

        this.adShowing = false;
        this.adFailed = true;
        this.adClosed = true;
        this.failedAt = System.currentTimeMillis();

    }

    public void pause() {

        // A user pause also sets adClicked, which only show() clears. This changes state only;
        // pauseAd is what pauses the holder.
        this.pausedByUser = true;
        this.adClicked = true;
        this.pausedAt = System.currentTimeMillis();

    }

    public void resume() {

        // pausedAt goes back to 0 while adClicked keeps its value.
        this.pausedByUser = false;
        this.pausedAt = 0L;

    }

    /**
     * Mode 0 has no pause or resume step, so pauseAd and resumeAd do nothing for it.
     */
    public void pauseAd() {

        if (this.mode == 2) {
            this.mopubBanner.pause();
        }

        if (this.mode == 5) {
            this.mobfoxBanner.pause();
        }

    }

    public void resumeAd() {

        if (this.mode == 2) {
            this.mopubBanner.resume();
        }

        if (this.mode == 5) {
            this.mobfoxBanner.resume();
        }

    }

}
