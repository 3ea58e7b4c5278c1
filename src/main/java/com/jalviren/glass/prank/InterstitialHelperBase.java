package com.jalviren.glass.prank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Abstract base class for providers of interstitial ad helpers.
 */
public abstract class InterstitialHelperBase {
    
    /**
     * Indicates whether or not ads are enabled.
     */
    boolean enabled = true;
    
    /**
     * Indicates whether or not the pending audio item should be recorded when audio playback is paused.
     */
    static boolean audioPausePending = false;
    
    /**
     * The most recent pending audio item.
     */
    static AudioItem pendingAudio;
    
    /**
     * The pending action to run on the next ad state change.
     */
    private Runnable pendingAction = null;
    
    /**
     * The application Context.
     */
    static Context appContext = null;

    /**
     * An optional AudioServiceReceiver for monitoring audio playback state changes.
     */
    static AudioServiceReceiver audioReceiver = null;

    /**
     * Abstract method to show an ad.
     * @param activity The Activity context to use.
     * @return Indicates whether or not the ad was successfully shown.
     */
    protected abstract boolean showAd(Activity activity);
    
    /**
     * Abstract method to begin loading an ad.
     */
    protected abstract void loadAd();
    
    /**
     * Abstract method which indicates whether or not an ad has been loaded.
     * @return Indicates whether or not an ad has been loaded.
     */
    protected abstract boolean isAdLoaded();
    
    /**
     * Abstract method which indicates whether or not an ad is ready to be shown.
     * @return Indicates whether or not an ad is ready to be shown.
     */
    protected abstract boolean isAdReady();
    
    /**
     * Abstract method which indicates when the pending action runs relative to the ad.
     * @return One of the {@link AdState} values.
     */
    protected abstract int getAdState();

    /**
     * Show an interstitial ad and run the pending action according to the ad state.
     * @param toRunNext The Runnable to call once the interstitial is finished showing.
     * @return Indicates whether or not the ad is ready to be shown.
     */
    public final boolean showAdThen(Runnable toRunNext) {
        // The action is stored first so every path below, and the later ad callbacks, run this
        // one; a new call replaces any action still pending.
        this.pendingAction = toRunNext;
        // With BEFORE_AD the action runs at once, whether or not an ad is ready.
        if(getAdState() == AdState.BEFORE_AD) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        // With no ad ready, the action runs now for every state, so the caller is never left
        // waiting for an ad that will not show.
        boolean result = isAdReady();
        // With WITH_AD the action runs at the same time as the ad, not after it.
        if(!result || getAdState() == AdState.WITH_AD) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        return result;
    }
    
    /**
     * Run the pending action for the ad.
     */
    private void runPendingAction() {
        // The action is cleared after it runs, so each stored action runs at most once even when
        // several of the paths above and below are reached.
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }
    
    /**
     * Standard overrideable event called when an interstitial has been dismissed by the user.
     */
    protected void onAdDismissed() {}

    /**
     * Standard processing for the interstitial ad completed event (ad viewed).
     */
    protected final void onAdCompleted() {
        // Only the AFTER_AD states wait for completion; BEFORE_AD and WITH_AD already ran the
        // action in showAdThen.
        if (getAdState() == AdState.AFTER_AD || getAdState() == AdState.AFTER_AD_OR_FAILURE) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }
    
    /**
     * Standard processing for indicating that an ad has failed to load.
     */
    protected final void onAdLoadFailed() {
        // With plain AFTER_AD a load failure leaves the action pending until the next showAdThen
        // replaces it.
        if (getAdState() == AdState.AFTER_AD_OR_FAILURE) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }
    
    /**
     * Receives audio playback state broadcasts and records the pending audio item when playback is paused.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "".equals(intent.getAction())) {
                Playback.PlaybackState state = Playback.PlaybackState.valueOf(intent.getStringExtra(""));
                switch(state) {
                    case Paused:
                        // Only the first pause after audioPausePending was set records the item;
                        // the flag is then cleared, so later pauses leave pendingAudio as it is.
                        if(audioPausePending) {
                            pendingAudio = intent.getParcelableExtra("");
                            audioPausePending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
