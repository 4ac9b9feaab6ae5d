/*
 * Hosts a home-screen theme that is loaded from a separate plugin APK through DLProxyImpl, then
 * forwards activity lifecycle, input and resource lookups to that plugin. onCreate sets up helpers
 * and billing, then loadPlugin reads the theme package and class and calls loadTheme. On a fresh
 * launch, loadTheme shows a boot-log animation and an optional update dialog before createTheme
 * builds the proxy. Otherwise it builds the proxy at once. The billing connection fills
 * skuDetailsMap and marks the activity ready, which releases any premium dialog that checkPremium
 * deferred. A package receiver relaunches the activity when the theme package is installed again.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import aris.hacker.launcher.ironman2.R

import billing.BillingListener
import billing.BillingManager
import billing.BillingProducts
import billing.PremiumDialog
import billing.PurchaseLogger

import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLPluginManager
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.berris.PremiumDialogListener
import com.ss.berris.PremiumHost
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.BaseBerrisActivity
import com.ss.berris.impl.AppUtils
import com.ss.berris.store.GoPremiumFreeActivity
import com.ss.berris.themes.ThemeFiles
import com.ss.berris.themes.Theme
import com.ss.berris.home.BackKeyHandler
import com.ss.berris.util.IntentUtils
import com.ss.common.Logger
import com.ss.common.helper.ActivityHelper

import config.RemoteConfigManager

import fcm.FcmPayload

import indi.shinado.piping.account.UserManager
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import indi.shinado.piping.bridge.IAnalysisBridge
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import purchase.PurchaseHelper

import setup.home.HomeSetup

abstract class BaseHome : BaseBerrisActivity(), DLProxyImpl.DLProxy, PremiumHost, IAnalysisBridge, PremiumDialogListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result for it locks the device at once
     * through DevicePolicyManager.lockNow.
     */
    private val adminRequestCode = 1023
    val tag = "BaseHome"

    /**
     * Remote config source for the update URL, update limit, cancellable flag and the
     * premium-on-widget mode read in checkPremium.
     */
    protected val preferences = RemoteConfigManager()

    /**
     * Filled by both SKU queries in querySkus and keyed by each item's sku, so a later result for
     * the same sku replaces the earlier one.
     */
    var skuDetailsMap = HashMap<String, SkuItem>()
    /**
     * Holds at most one deferred action from checkPremium; a second call before billing is ready
     * replaces the first. runPendingCallback runs it and resets it to a no-op.
     */
    private var pendingCallback: () -> Unit = {}
    /**
     * Set to true only in runPendingCallback, after the in-app SKU query answers; until then
     * checkPremium defers its dialog.
     */
    private var isReady = false

    private var pendingAnimation = false
    private var animationDone = false
    /**
     * Sample id stored by the SoundPool load-complete listener; it stays 0 until loading finishes,
     * so a playSound call before then passes 0.
     */
    private var soundId: Int = 0
    private var soundPool: SoundPool? = null


    /**
     * Null until createTheme runs; while it is null, getAssets, getClassLoader, getResources and
     * getTheme fall back to the activity's own.
     */
    private var proxyImpl: DLProxyImpl? = null
    /**
     * Set by the plugin framework through attach; every forwarded callback uses a null-safe call,
     * so nothing reaches the plugin before attach.
     */
    var remotePlugin: DLPlugin? = null
        private set


    /**
     * Theme plugin package taken from PluginLauncher in loadPlugin; used to find the APK and
     * compared with package broadcasts in packageReceiver.
     */
    var thisPkg: String? = null
        private set
    lateinit var billingManager: BillingManager

    /**
     * The data string has the form "package:<name>", so removing the prefix leaves the package
     * name. Only an add of the current theme package restarts this activity with its current
     * intent and finishes this instance; removals and other packages are only logged.
     */
    private val packageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = intent.dataString?.replace("package:", "")
            Logger.d(tag, "$packageName installed")
            if (intent.action == "android.intent.action.PACKAGE_ADDED" && packageName == thisPkg) {
                Logger.d(tag, "theme $packageName updated")
                startActivity(this@BaseHome.intent)
                finish()
            }
        }

    }

    /**
     * Subclass hook called from onKeyDown when back was consumed neither by the plugin nor by
     * backKeyHandler.
     */
    open fun onBackIntercepted() {}

    /**
     * Returns true when the landscape resource flag is off or the user is premium. Otherwise it
     * shows a go-premium dialog and returns false, and any dismissal forces portrait. The go
     * button only marks the intent with "goPremiumLandscape", which onCreate acts on the next time
     * it runs with this intent.
     */
    private fun checkLandscapeMode(): Boolean {
        if (resources.getBoolean(R.bool.landscape) &&
            !isPremium()) {
            Analytics.logEventWithAction(this, "landscape", "show")
            val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_go_premium_carmode)
            dialog.findViewById<View>(R.id.btn_go_premium).setOnClickListener {
                Analytics.logEventWithAction(this, "landscape", "go")
                intent = intent.putExtra("goPremiumLandscape", true)
                dialog.dismiss()
            }
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            dialog.setOnDismissListener { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
            dialog.show()
            return false
        } else {
            return true
        }
    }

    lateinit var backKeyHandler: BackKeyHandler

    lateinit var launcher: PluginLauncher

    /**
     * Creates a BillingManager, assigns it and connects it. Both the ready callback and the
     * changed callback call querySkus, so each billing change runs both queries again.
     */
    private fun initBilling() {

        billingManager = BillingManager(this)
        billingManager.connect(this, object : BillingListener {
            override fun onBillingChanged(success: Boolean) {
                querySkus()
            }

            override fun onBillingReady() {
                querySkus()
            }
        })
    }

    /**
     * Shows the update dialog when a URL exists under the key updateUrl2 + "_" + versionName and
     * the recorded show count is below updateMax. Example: with a count of 2 and a max of 3, the
     * dialog shows and the display is recorded. In every other case onDone runs straight away.
     */
    private fun checkUpdate(onDone: () -> Unit) {
        val versionName = AppUtils.getVersionName(this)
        val updateUrl = preferences.getString(RemoteConfigManager.updateUrl2 + "_" + versionName)
        val updateMax = preferences.getInt(RemoteConfigManager.updateMax)
        val times = internalConfigs.getCampaignDisplayTimes("update_show_count")

        logMessage("update: $versionName, $updateUrl, $times, $updateMax")

        // An empty URL, or a count that has reached the limit, skips the dialog; a limit of 0
        // means it never shows.
        if (updateUrl.isNotEmpty() && times < updateMax) {
            internalConfigs.updateCampaignLastDisplayTime("update_show_count")

            val cancellable = preferences.getBoolean(RemoteConfigManager.updateUrlCancellable)
            Analytics.logEvent(this, "update_" + versionName + "_show")
            val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_update_required)
            // Back and outside taps cannot close it, so only the two buttons below lead on to
            // finish or onDone.
            dialog.setCancelable(false)

            // Any exception from show is ignored; onDone still runs only from the button handlers.
            try {
                dialog.show()
            } catch (ignored: Exception) {
            }
            dialog.findViewById<View>(R.id.btn_update).setOnClickListener {
                Analytics.logEvent(this, "update_" + versionName + "_click")
                dialog.dismiss()
                IntentUtils.openUrl(this, updateUrl)
                // A non-cancellable update closes the home from either button instead of
                // continuing to createTheme.
                if (!cancellable)
                    finish()
                else
                    onDone()
            }
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
                Analytics.logEvent(this, "update_" + versionName + "_cancel")
                if (!cancellable)
                    finish()
                else
                    onDone()
            }
        } else {
            onDone()
        }
    }

    /**
     * Takes the plugin package and class from PluginLauncher and prepares the boot-log sound. It
     * then passes a Theme built from those names to loadTheme. The pool is created first because
     * showInitProgress plays the sound on each line.
     */
    private fun loadPlugin(savedInstanceState: Bundle?) {
        launcher = PluginLauncher(this)
        val launcherIntent = launcher.launchIntent()
        thisPkg = launcherIntent.pluginPackage
        soundPool = createSoundPool()
        // Loading is asynchronous; the listener set in createSoundPool records the sample id when
        // it completes.
        soundPool!!.load(this, R.raw.stdout, 1)
        val currentTheme = Theme()
        currentTheme.packageName = launcherIntent.pluginPackage
        currentTheme.className = launcherIntent.pluginClass

        loadTheme(savedInstanceState, currentTheme)

    }

    /**
     * On API 21 and above, builds a pool of up to 10 streams with media audio attributes; below
     * that it uses the older constructor on the music stream.
     */
    private fun createSoundPool(): SoundPool {
        val pool: SoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build())
                    .build()
        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 1)

        }

        // Only one sample is ever loaded, so the last completed id is the one playSound uses.
        pool.setOnLoadCompleteListener { _, sampleId, _ ->
            soundId = sampleId
            Logger.d("SkullWidget", "sound load complete: $soundId")
        }

        return pool
    }

    /**
     * When the remote showBootLog flag is on, reveals the boot text one line at a time in
     * initTextView, playing the sound for each line, and then calls onDone. When the flag is off,
     * it calls onDone immediately.
     */
    private fun showInitProgress(onDone: () -> Unit) {
        logMessage("init initialize")
        if (RemoteConfigManager().getBoolean(RemoteConfigManager.showBootLog)) {
            // Chooses one of two text sets by AppUtils.useAltText and splits it on newlines, so
            // each line becomes one step.
            val texts_initialize: Array<String> = if (AppUtils.useAltText()) {
                InitTexts.textsAlt().split("\n").toTypedArray()
            } else {
                InitTexts.textsDefault().split("\n").toTypedArray()
            }

            // lines after which the boot log pauses longer
            val animateSteps = arrayOf(10, 30, 57)
            var index = 0
            val builder = StringBuilder()
            val handler = Handler()
            // A self-reposting runnable. The first step runs synchronously here and each later
            // step runs through the handler, with onDone called on the step after the last line.
            object : Runnable {
                override fun run() {
                    if (index < texts_initialize.size) {
                        logMessage("init set text")
                        builder.append(texts_initialize[index++]).append("\n")
                        val initTextView = findViewById<TextView>(R.id.initTextView)
                        initTextView.text = builder.toString()

                        playSound()

                        // The delay uses index after it has been incremented. After the tenth line
                        // index is 10, so the pause is 240 ms. For 60 lines that gives 3 × 240 +
                        // 57 × 40 = 3000 ms before onDone.
                        handler.postDelayed(this, if (animateSteps.contains(index)) 240 else 40)
                    } else {
                        logMessage("init then")
                        onDone()
                    }
                }
            }.run()
        } else {
            logMessage("init then2")
            onDone()
        }
    }

    /**
     * True when the launch intent has any action; a null intent also gives false.
     */
    private fun hasLaunchAction(): Boolean {
        return intent?.action != null
    }

    /**
     * Decides whether to animate and writes the plugin package, class and that decision into
     * intent extras for the proxy. It then loads the theme APK and creates the theme either now or
     * after the boot log and update check.
     */
    private fun loadTheme(savedInstanceState: Bundle?, theme: Theme) {
        Logger.d(tag, "load: " + theme.className)

        val className = theme.className
        // On a relaunch, posts this instance's hashCode so that homes receiving the event with a
        // different hash finish themselves in onDestroyHomeEvent.
        val relaunched = HomeLaunch.isRelaunch()
        if (relaunched) {
            EventBus.getDefault().post(DestroyHomeEvent(this.hashCode()))
        }
        val hasLaunch = hasLaunchAction()
        val containsScript = intent.hasExtra("extra.script")
        val scriptToRun = intent.getStringExtra("extra.script")
        val flag = intent.getIntExtra("flag", 0)

        // Animates only on a fresh start with no intent action, no script extra and a flag other
        // than the notification flag. For example, an intent that has any action gives false even
        // on a first launch.
        val shouldAnimate = !relaunched && (!hasLaunch && !containsScript) && flag != FcmPayload.notificationFlag()

        Logger.d(tag, "script: $scriptToRun")
        Logger.d(tag, "should animate: $relaunched, $hasLaunch, $containsScript -> $shouldAnimate, $flag")
        Logger.d(tag, intent.extras?.toString())

        // These extras must be in place before createTheme, where DLProxyImpl.onCreate reads this
        // intent.
        intent.putExtra("extra.package", this.thisPkg)
        intent.putExtra("extra.class", className)
        intent.putExtra("extra.should.animate", shouldAnimate)

        intent.putExtras(intent.extras ?: Bundle())

        // thisPkg must already be set by loadPlugin; the !! throws otherwise.
        DLPluginManager.getInstance(this).loadApk(ThemeFiles.getPublicSourcePath(this.thisPkg!!, this))

        Logger.d(tag, "initialize")
        // With animation, createTheme waits for the boot log and then the update check. A
        // non-cancellable update finishes the activity, so the theme is never created in that
        // case.
        if (shouldAnimate) {
            val startTime = System.currentTimeMillis()
            showInitProgress {

                checkUpdate {
                    pendingAnimation = false
                    if (!animationDone) {
                        createTheme()
                    }
                }
            }
        } else {
            createTheme()
        }
    }

    /**
     * Sends "Tutorials_<tutorial>_<event>" to Analytics through report.
     */
    private fun reportTutorial(tutorial: String, event: String) {
        report("Tutorials_" + tutorial + "_" + event)
    }

    /**
     * Runs two independent queries. The subscription result only fills skuDetailsMap. The in-app
     * result also copies the discount and original prices into BillingProducts, handles a flagged
     * purchase check and marks billing ready. Only the in-app callback releases the pending
     * checkPremium action, whatever the subscription query returns.
     */
    private fun querySkus() {
        billingManager.querySkuDetails(listOf(BillingProducts.monthlySubSku), BillingProducts.subsType, object : SkusQueryCallback {
            override fun onSkuDetailsResponse(skuDetails: List<SkuItem>?) {
                if (skuDetails != null) {
                    for (item in skuDetails) {
                        this@BaseHome?.skuDetailsMap?.put(item.sku, item)
                    }
                }
            }
        })

        billingManager.querySkuDetails(listOf(BillingProducts.vipOriginalSku, BillingProducts.vipDiscountSku), BillingProducts.inAppType, object : SkusQueryCallback {
            override fun onSkuDetailsResponse(skuDetails: List<SkuItem>?) {
                if (skuDetails != null) {
                    for (item in skuDetails) {
                        this@BaseHome?.skuDetailsMap?.put(item.sku, item)
                        if (item.sku == BillingProducts.vipDiscountSku) {
                            BillingProducts.promoCode = item.price
                        } else if (item.sku == BillingProducts.vipOriginalSku) {
                            BillingProducts.promoSource = item.price
                        }
                    }
                }

                // When a check is flagged and premium is not active, a stored user causes
                // LoginActivity to open. Without one, a purchase-failed dialog appears whose
                // button opens a support page or an email draft, chosen by
                // AppUtils.useAltSupportUrl. The flag is cleared either way, so this runs once per
                // flag.
                if (premiumStatus().isCheckNeeded()) {
                    if (!premiumStatus().isPremiumActive()) {
                        val u = UserManager(this@BaseHome).user
                        if (u != null) {
                            LoginActivity.start(this@BaseHome)
                            PurchaseLogger.logPurchaseEvent(this@BaseHome, "attempt1")
                        } else {
                            PurchaseLogger.logPurchaseEvent(this@BaseHome, "attempt2")
                            AlertDialog.Builder(this@BaseHome)
                                    .setTitle(R.string.purchase_failed)
                                    .setMessage(R.string.has_purchase_attempt)
                                    .setPositiveButton(R.string.ok) { dialog, _ ->
                                        if (AppUtils.useAltSupportUrl()) {
                                            IntentUtils.openUrl(this@BaseHome, "https://support.example/a")
                                        } else {
                                            IntentUtils.sendEmail(this@BaseHome, "support@app.example", "Purchase Has Failed(code 109)", "")
                                        }
                                        dialog.dismiss()
                                    }.show()
                        }
                    }

                    premiumStatus().setChecked(false)
                }


                // Also runs when skuDetails is null, so a failed query still unblocks
                // checkPremium.
                runPendingCallback()
            }
        })

    }

    lateinit var internalConfigs: InternalConfigs


    /**
     * isReady is set before the callback runs, so a checkPremium call made inside it runs directly
     * instead of being deferred again.
     */
    private fun runPendingCallback() {
        isReady = true
        pendingCallback()
        pendingCallback = {}
    }

    /**
     * soundPool must already exist, which loadPlugin ensures; the !! throws otherwise.
     */
    private fun playSound() {
        soundPool!!.play(soundId, 1f, 1f, 1, 0, 1f)
    }


    /**
     * Finishes and restarts this activity with the same intent, with flag reset to 0 and the given
     * preview, method and action stored as extras.
     */
    fun restartWith(action: Int = 0, preview: String? = null, method: String? = null){
        Logger.d(tag, "restart")
        finish()
        startActivity(intent.putExtra("flag", 0)
                .putExtra("preview", preview)
                .putExtra("method", method)
                .putExtra("action", action))
    }

    /**
     * Creates the proxy that loads the plugin activity named in the intent extras. A false result
     * from onCreate throws IllegalArgumentException and aborts launch; on success, subclasses get
     * onThemeCreated. From then on, resource and class-loader lookups go to the plugin.
     */
    open fun createTheme() {
        Logger.d(tag, "create theme")
        proxyImpl = DLProxyImpl(this)

        if (!proxyImpl!!.onCreate(intent)) {
            throw IllegalArgumentException("Load theme failed[onCreate]. ")
        }

        onThemeCreated()

    }

    open fun onThemeCreated(){}

    /**
     * Package broadcasts carry a package: data URI, so the scheme is needed for the filter to
     * match; the receiver is unregistered in onDestroy.
     */
    private fun registerPackageReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        registerReceiver(packageReceiver, filter)
    }

    /**
     * Returns the host app's own resources even after getResources switches to the plugin's, so
     * host ids such as R.string.dismiss resolve.
     */
    fun getSuperResources(): Resources {
        return super.getResources()
    }

    /**
     * Delegates entirely to premiumStatus().
     */
    override fun isPremium(): Boolean = premiumStatus().isPremiumActive()

    /**
     * Called by the plugin framework to bind the running plugin activity; lifecycle and input
     * forwarding starts from here.
     */
    override fun attach(remoteActivity: DLPlugin, pluginManager: DLPluginManager) {
        this.remotePlugin = remoteActivity
    }

    /**
     * Builds the dialog on a ThemedContext with R.style.Dialog instead of the activity itself.
     */
    override fun createViewDialog(view: View?): DialogInterface {
        return AlertDialog.Builder(ThemedContext(this, R.style.Dialog))
                .setView(view)
                .setPositiveButton(getSuperResources().getString(R.string.dismiss), null)
                .show()
    }

    override fun showPositiveDialog(view: View?, positive: String, listener: DialogInterface.OnClickListener): DialogInterface {
        return AlertDialog.Builder(ThemedContext(this, R.style.Dialog))
                .setView(view)
                .setPositiveButton(positive, listener)
                .show()
    }

    override fun showAlertDialog(titleRes: Int, messageRes: Int, positiveRes: Int, positiveListener: DialogInterface.OnClickListener, negativeRes: Int, negativeListener: DialogInterface.OnClickListener): DialogInterface {
        return AlertDialog.Builder(ThemedContext(this, R.style.Dialog))
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, positiveListener)
                .setNegativeButton(negativeRes, negativeListener)
                .show()
    }

    override fun createDialog(): Dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)

    /**
     * This lookup and the class loader, resources and theme lookups below return the plugin's
     * versions once proxyImpl exists, and the activity's own before.
     */
    override fun getAssets(): AssetManager {
        return proxyImpl?.assets ?: super.getAssets()
    }

    override fun getClassLoader(): ClassLoader {
        return proxyImpl?.classLoader ?: super.getClassLoader()
    }

    override fun getResources(): Resources {
        return proxyImpl?.resources ?: super.getResources()
    }

    /**
     * Null until loadPlugin has run.
     */
    override fun getTargetPackageName(): String? {
        return thisPkg
    }

    override fun getTheme(): Resources.Theme {
        return proxyImpl?.theme ?: super.getTheme()
    }

    /**
     * In default mode, shows PremiumDialog and passes the status it is dismissed with to then;
     * before billing is ready, the dialog is stored in pendingCallback instead. In any other mode
     * it starts GoPremiumFreeActivity with "EP" + name, for example "EPlandscape", and then is
     * never called.
     */
    override fun checkPremium(flag: Boolean, name: String, then: (PremiumDialogListener.PurchaseStatus) -> Unit) {
        if (preferences.getInt(RemoteConfigManager.goPremiumOnWidgetMethod) == RemoteConfigManager.defaultMode) {
            val dismissCallback: () -> Unit = {
                val dialog = PremiumDialog(this, billingManager, name)
                dialog.setDismissCallbackFor { status ->
                    logMessage("premium dialog dismissed -> $status")
                    then(status)
                }
                dialog.show()
            }

            // billing not ready yet: show the dialog once the sku query has finished
            if (!isReady) {
                pendingCallback = dismissCallback
            } else {
                dismissCallback()
            }
        } else {
            GoPremiumFreeActivity.start(this, "EP$name")
        }
    }

    override fun logMessage(message: String) {
        Logger.d(tag, message)
    }

    /**
     * The plugin sees the result first; the device-admin request is handled here after both.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        remotePlugin?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == adminRequestCode) {
            val resultEnable = resultCode == Activity.RESULT_OK
            if (resultEnable) {
                val mDPM = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                mDPM.lockNow()
            }
        }

    }

    /**
     * The plugin handles back first, then the default handling runs.
     */
    override fun onBackPressed() {
        remotePlugin?.onBackPressed()
        super.onBackPressed()
    }

    /**
     * The style and layout come first, then the helpers, package receiver, billing connection,
     * landscape check and tutorial report. Plugin loading comes last, and it may create the theme
     * synchronously.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityHelper.applyStyle(this)

        overridePendingTransition(0, 0)
        setContentView(R.layout.layout_home)

        backKeyHandler = BackKeyHandler(this)
        billingManager = BillingManager(this)
        internalConfigs = InternalConfigs(this)

        PurchaseHelper(this, billingManager)

        HomeSetup.setup(this)

        registerPackageReceiver()

        initBilling()
        checkLandscapeMode()
        if (hasLaunchAction()) {
            reportTutorial("setDefaultLauncher", "start_home")
        }

        loadPlugin(savedInstanceState)

        val goPremium = intent.getBooleanExtra("goPremiumLandscape", false)
        logMessage("goPremiumLandscape: $goPremium")
        if (goPremium) {
            // The extra is cleared on the intent before checkPremium, so a later onCreate with
            // this intent does not show the dialog again.
            intent = intent.putExtra("goPremiumLandscape", false)
            checkPremium(false, "landscape", {})
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        remotePlugin?.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The plugin is destroyed first, then billing, the package receiver and the sound pool are
     * released.
     */
    override fun onDestroy() {
        remotePlugin?.onDestroy()
        super.onDestroy()
        billingManager.release()
        unregisterReceiver(packageReceiver)
        soundPool?.release()
    }

    /**
     * Finishes every home whose hashCode differs from the posting one, so only the poster keeps
     * running.
     */
    @Subscribe
    fun onDestroyHomeEvent(event: DestroyHomeEvent) {
        Logger.d("Home", "DestroyHomeEvent: [" + hashCode() + "], [" + event.homeHash + "]")
        if (hashCode() != event.homeHash) {
            finish()
        }
    }

    /**
     * The home key is always consumed. Back goes to the plugin first; if the plugin does not
     * consume it, backKeyHandler and then onBackIntercepted get a chance, and back is reported as
     * consumed either way. Other keys go to the plugin, then to the default handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_HOME -> {
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                if (remotePlugin?.onKeyDown(keyCode, event) != true) {
                    if(!backKeyHandler.handleBack()){
                        onBackIntercepted()
                    }
                    return true
                }
                true
            }
            else -> return if (remotePlugin?.onKeyDown(keyCode, event) == true) true else super.onKeyDown(keyCode, event)
        }
    }

    /**
     * A "restart" extra restarts the activity. A script in "extra.script" runs only when the
     * plugin implements IScriptExecutor.
     */
    override fun onNewIntent(intent: Intent) {
        remotePlugin?.onNewIntent(intent)
        super.onNewIntent(intent)
        Logger.d(tag, "onNewIntent: " + intent.extras?.toString())

        if (intent.hasExtra("restart")) {
            restartWith()
        }

        if (intent.hasExtra("extra.script")) {
            val scriptToRun = intent.getStringExtra("extra.script")
            if (remotePlugin is IScriptExecutor) {
                (remotePlugin as? IScriptExecutor)?.execute(scriptToRun)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        remotePlugin?.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Analytics is notified before the plugin and the default pause.
     */
    override fun onPause() {
        Analytics.onPaused(this)
        remotePlugin?.onPause()
        super.onPause()
    }

    /**
     * Unlike most forwards here, the default handling runs before the plugin's.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        remotePlugin?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        remotePlugin?.onRestart()
        super.onRestart()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        remotePlugin?.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Analytics is notified before the plugin and the default resume.
     */
    override fun onResume() {
        Analytics.onResumed(this)
        remotePlugin?.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        remotePlugin?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        remotePlugin?.onStart()
        super.onStart()
    }

    override fun onStop() {
        remotePlugin?.onStop()
        super.onStop()
    }

    /**
     * The default handler runs but its result is discarded; the plugin's answer decides, or false
     * when no plugin is attached.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return remotePlugin?.onTouchEvent(event) ?: false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
        remotePlugin?.onWindowAttributesChanged(params)
        super.onWindowAttributesChanged(params)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        remotePlugin?.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Logs each message to Analytics as the event name.
     */
    override fun report(message: String) {
        Analytics.logEvent(this, message)
    }
}
