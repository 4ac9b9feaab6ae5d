/*
 * Runs an ad-gated reward inside a plain or bottom-sheet dialog, which subclasses fill and show
 * through setContentLayout and showDialog. startRewardFlow picks the path: premium users get
 * onRewardGranted at once. Otherwise an interstitial is used when isAdAvailable and a rewarded
 * video when not, and a failed video load falls back to the interstitial. Each ad listener keeps
 * its own rewarded flag, so a grant happens only if the ad was shown, or reported a reward, before
 * it closed. Subclasses must implement onRewardGranted and react through the other open hooks,
 * while release frees the ads this class created.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import aris.hacker.launcher.ironman2.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.berris.ads.AdPlacements
import com.ss.berris.analytics.AdTracker
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.market.CampaignDisplay
import com.ss.berris.market.CampaignLoader
import com.ss.common.Logger
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd
import com.ss.common.ads.RewardedVideoAd
import com.ss.common.ads.RewardedVideoListener
import config.RemoteConfigManager
import org.greenrobot.eventbus.EventBus

/**
 * force makes isAdAvailable true regardless of remote config; bottomSheet picks the dialog kind;
 * preloadedAd is shown instead of a new request when it is already loaded.
 */
abstract class WatchAdDialog(activity: Activity, val from: String, force: Boolean, theme: Int, bottomSheet: Boolean, private val preloadedAd: InterstitialAd?) {
    val context: Activity
    val rewardedVideoAd: RewardedVideoAd?
    private var loadedAd: InterstitialAd?

    val isPremium: Boolean
    val premiumManager: AppConfigStore

    /**
     * True when force was passed or getBooleanWithSuffix reports useIntAd4Reward (default false);
     * true sends startRewardFlow to the interstitial path, false to the rewarded video.
     */
    val isAdAvailable: Boolean
    private val preferences: RemoteConfigManager
    val activity: Activity
    
    private val dialog : Dialog

    init {
        this.activity = activity
        context = this.activity
        rewardedVideoAd = AdFactory.instance.rewardedVideoAd()

        premiumManager = AppConfigStore(this.activity)

        RemoteConfigManager().getInt(RemoteConfigManager.itTimeoutMs)

        isPremium = premiumManager.isPremium
        premiumManager.load()

        loadedAd = null
        preferences = RemoteConfigManager()
        preferences.getInt(RemoteConfigManager.adGapWindow2)
        //is ad support
        isAdAvailable = force || preferences.getBooleanWithSuffix(this.activity, RemoteConfigManager.useIntAd4Reward, false)

        // A bottom sheet is made non-hideable so dragging cannot hide it; cancelling goes through
        // onCancel, and a normal dismiss runs release.
        dialog = if(bottomSheet) BottomSheetDialog(this.activity, theme) else Dialog(this.activity, theme)
        if(dialog is BottomSheetDialog){
            dialog.behavior.isHideable = false
        }
        dialog.setOnCancelListener {
            onCancel()
        }
        dialog.setOnDismissListener {
            release()
        }
    }

    private fun attachAdListener(interstitialAd: InterstitialAd) {
        // The same listener serves preloaded and freshly loaded ads; only onAdShown sets rewarded,
        // so closing an ad that never showed calls onNotRewarded.
        interstitialAd.setAdListener(object : InterstitialAd.AdListener {
            private var rewarded = false

            override fun onAdShown(ad: InterstitialAd) {
                log("adShow")
                trackStep("showIt")
                setLastAdShownTime(System.currentTimeMillis())
                rewarded = true

                // Any EventBus subscriber to AdShownEvent learns that an interstitial appeared.
                EventBus.getDefault().post(AdShownEvent())
            }

            override fun onAdClosed() {
                log("adClosed")
                if (rewarded) {
                    // Cleared before granting, so a repeated close callback cannot grant a second
                    // time.
                    rewarded = false
                    trackStep("getIt")
                    onRewardGranted()
                } else {
                    onNotRewarded()
                }
            }

            override fun onAdClicked(ad: InterstitialAd) {
                log("adClicked")
            }
        })
    }

    private fun trackStep(step: String) {
        EventLogger.logEvent(context, "f_" + from + "_" + step)
    }

    fun setLastAdShownTime(currentTime: Long) {
    }

    fun setRewardReady(ready: Boolean) {
    }

    /**
     * Undoes the disabled button and visible progress that both load methods set; the safe calls
     * do nothing if the layout lacks these ids.
     */
    private fun resetLoadingState() {
        findView<View>(R.id.btn_earn_points)?.isEnabled = true
        findView<View>(R.id.progress_earn_point)?.visibility = View.GONE
    }

    /**
     * Lookups go to the wrapped dialog, so they find views only after setContentLayout has set its
     * layout.
     */
    fun <T: View> findView(id: Int): T? = dialog.findViewById(id)

    fun <T: View> findViewById(id: Int): T? = findView(id)

    val hostActivity: Activity
        get() = activity

    fun setCancelable(value: Boolean){
        dialog.setCancelable(value)
    }

    fun setCanceledOnTouchOutside(value: Boolean){
        dialog.setCanceledOnTouchOutside(value)
    }

    fun setContentLayout(layoutResId: Int){
        dialog.setContentView(layoutResId)
    }

    fun showDialog(){
        dialog.show()
    }

    /**
     * Subclasses may override this to react to a cancel; the default cancels the dialog, which
     * then dismisses and runs release through the dismiss listener.
     */
    open fun onCancel(){
        dialog.cancel()
    }

    /**
     * Exceptions from dismiss are swallowed, so release still runs once afterward.
     */
    fun dismissDialog(){
        try{
            // Swap out the dismiss listener so release() is not run a second time
            dialog.setOnDismissListener(DoNothingDismissListener)
            dialog.dismiss()
        }catch (e: Exception){

        }

        release()
    }

    open fun startRewardFlow(){
        if(isPremium){
            onRewardGranted()
        } else if (isAdAvailable) {
            loadInterstitialAd()
        } else {
            loadRewardVideo()
        }
    }

    fun loadInterstitialAd() {

        // Checked here too because the method is public and loadRewardVideo also falls back to it.
        if(isPremium){
            onRewardGranted()
            return
        }

        findView<View>(R.id.btn_earn_points)?.isEnabled = false
        findView<View>(R.id.progress_earn_point)?.visibility = View.VISIBLE
        log("loadInterstitialAd, loadedAd = " + preloadedAd)

        val placement = AdPlacements.getInterstitialPlacement()
        val tracker = AdTracker(context)
        val adId = AdPlacements.getAdUnitId(context, placement)

        
        // A ready preloaded ad is shown at once and no request is made.
        // loadedAd stays null, so release() never destroys the provided ad.
        val provided = preloadedAd
        if (provided != null && provided.isLoaded()) {
            log("show loaded ad")
            
            trackStep("showLoadedIt")
            resetLoadingState()
            attachAdListener(provided)
            provided.show()
            return
        }

        // A factory that returns no interstitial counts as a load failure, with no toast and no
        // campaign attempt.
        loadedAd = AdFactory.instance.interstitialAd()
        if (loadedAd == null) {
            resetLoadingState()
            onAdLoadFailed()
            return
        }
        
        loadedAd!!.prepare(activity, adId)
        
        trackStep("loadIt")
        tracker.markRequested(placement)
        log("loading ad....")
        // On success the ad gets the reward listener, onRewardedAdLoaded runs, and the ad is shown
        // straight away.
        loadedAd!!.load(object : InterstitialAd.LoadListener {
            override fun onAdLoaded(ad: InterstitialAd) {
                log("ad loaded")
                resetLoadingState()
                trackStep("loadedIt")
                tracker.markLoaded(placement)
                tracker.markReady(placement)
                attachAdListener(ad)
                onRewardedAdLoaded()
                setRewardReady(true)
                ad.show()
            }

            override fun onAdFailedToLoad(msg: String) {
                log("ad error")
                trackStep("itF")
                tracker.markFailed(placement, msg)
                resetLoadingState()
                Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show()

                // When the remote gpaaOffset flag is on, an exit campaign is tried in place of the
                // ad, and onAdLoadFailed runs only if no campaign is displayed.
                if (RemoteConfigManager().getBoolean(RemoteConfigManager.gpaaOffset)) {
                    trackStep("showCP")

                    CampaignLoader(activity, premiumManager).load(RemoteConfigManager.campaignExit, {
                        val displayed = CampaignDisplay(activity, "reward", it).show()
                        log("display campaign -> ${it.id}: $displayed")
                        if (!displayed) {
                            onAdLoadFailed()
                        }else{
                            onCampaignDisplayed()
                            trackStep("cp_show")
                        }
                    }, {
                        log("not displaying campaign")
                        onAdLoadFailed()
                    })
                } else {
                    onAdLoadFailed()
                }

                // Every failure path ends here, so the dialog is dismissed and released whether or
                // not a campaign was shown.
                dismissDialog()
            }
        })
    }

    open fun onAdLoadFailed(){
        log("onAdLoadFailed")
    }

    open fun onCampaignDisplayed(){
        log("onCampaignDisplayed")
    }

    open fun loadRewardVideo() {
        if(isPremium){
            onRewardGranted()
            return
        }

        log("loadRewardVideo")
        findView<View>(R.id.btn_earn_points)?.isEnabled = false
        findView<View>(R.id.progress_earn_point)?.visibility = View.VISIBLE
        trackStep("loadV")
        // The listener keeps its own rewarded flag: onRewarded sets it, and the close callback
        // checks it.
        rewardedVideoAd?.load(activity, AdPlacements.getAdUnitId(context, AdPlacements.getRewardPlacement()), object : RewardedVideoListener {
            private var rewarded: Boolean = false

            override fun onRewardedVideoAdLoaded() {
                log("onRewardedVideoAdLoaded")
                resetLoadingState()
                trackStep("showV")
                rewardedVideoAd!!.show()
                onRewardedAdLoaded()
            }

            // Only this callback earns the reward; completing or closing without it leads to
            // onNotRewarded.
            override fun onRewarded(amount: Int) {
                setLastAdShownTime(System.currentTimeMillis())
                log("onRewarded:$amount")
                rewarded = true
            }

            override fun onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened")
            }

            override fun onRewardedVideoStarted() {
                log("onRewardedVideoStarted")
            }

            override fun onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed")
                if (rewarded) {
                    rewarded = false
                    trackStep("getR")
                    onRewardGranted()
                } else {
                    trackStep("closeR")
                    onNotRewarded()
                }
            }

            override fun onRewardedVideoCompleted() {
                log("onRewardedVideoCompleted")
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                log("onRewardedVideoAdFailedToLoad:$errorCode")
                trackStep("reF")
                // A failed video falls back to the interstitial path, which shows the progress
                // again and makes its own request.
                loadInterstitialAd()
            }

        })
    }

    fun log(log: String) {
        Logger.d(TAG, log)
    }

    /**
     * Destroys the rewarded video and any interstitial this class loaded; the preloaded ad is not
     * destroyed here because loadedAd never points to it.
     */
    open fun release() {
        rewardedVideoAd?.destroy(context)
        if (loadedAd != null) {
            loadedAd!!.destroy()
        }
        loadedAd = null
    }

    /**
     * Called at once for premium users, and after an ad closes with its rewarded flag set.
     */
    abstract fun onRewardGranted()

    open fun onNotRewarded(){
        log("onNotRewarded")
    }

    open fun onRewardedAdLoaded(){
        log("onRewardedAdLoaded")
    }

    companion object {
        private val TAG = "WatchAdDialog"
    }

    private object DoNothingDismissListener : DialogInterface.OnDismissListener{
        override fun onDismiss(dialog: DialogInterface?) {
        }

    }
}
