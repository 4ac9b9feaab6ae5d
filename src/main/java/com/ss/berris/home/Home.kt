/*
 * Home is the launcher's main activity. It links the active plugin, which it gets from
 * getActiveDlPlugin(), to the app's settings, purchases, ads, campaigns and themes. Launch and
 * relaunch intents pass through handleIntent, which picks one flow from the "action" and "flag"
 * extras. EventBus events from dialogs and settings are passed to the plugin only when the plugin
 * implements the matching capability interface. Four kinds of state are shared between calls:
 * pendingStartAction runs when an ad closes, onResumeAction runs on the next resume,
 * selectedColors and keyboardStyle belong to the colour-template preview, and clickCount is summed
 * across the tutorial dialogs, including across a restart.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import aris.hacker.launcher.ironman2.R

import billing.EarnPointsDialog
import billing.EventLogger
import billing.FreeMethodDialog
import billing.PurchaseLogger

import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.flask.colorpicker.ColorPickerView
import com.shinado.piping.keyboard.KeyboardStyle
import com.ss.aris.KeyboardDefaults
import com.ss.aris.TerminalTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.arison.model.ColorSetting
import com.ss.arison.model.InputMethodEvent
import com.ss.arison.model.NewThemeEvent
import com.ss.arison.model.TextSizeEvent
import com.ss.arison.model.ThemeAppliedEvent
import com.ss.arison.model.TextHolder
import com.ss.arison.model.WallpaperSelectedEvent
import com.ss.arison.plugins.UnlockWidgetsEvent
import com.ss.berris.BaseBerrisLauncher
import com.ss.berris.ConfigBundleBuilder
import com.ss.berris.IContact
import com.ss.berris.IKeyboard
import com.ss.berris.IKeyboardV24
import com.ss.berris.IKeyboardV26
import com.ss.berris.ISystemWallpaper
import com.ss.berris.ITexture
import com.ss.berris.ITextureSize
import com.ss.berris.IWallpaper
import com.ss.berris.LongClickable
import com.ss.berris.PremiumDialogListener as PurchaseHelper
import com.ss.berris.StartInterstitialAdEvent
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.accounts.RedeemManager
import com.ss.berris.ads.AdPlacements
import com.ss.berris.ads.AdsHome
import com.ss.berris.analytics.Analytics
import com.ss.berris.analytics.SessionTracker
import com.ss.berris.configs.ColorConfig
import com.ss.berris.configs.ColorTemplates
import com.ss.berris.configs.HomeConfigDialog
import com.ss.berris.configs.InputMethodChangeEvent
import com.ss.berris.configs.SettingsActivity
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.configs.ValueHolder
import com.ss.berris.configs.contacts.DisableContactEvent
import com.ss.berris.configs.contacts.EnableContactEvent
import com.ss.berris.configs.events.DisplaySymbolsEvent
import com.ss.berris.configs.events.KeyboardBackgroundColorEvent
import com.ss.berris.configs.events.KeyboardButtonColorEvent
import com.ss.berris.configs.events.KeyboardHeightEvent
import com.ss.berris.configs.events.KeyboardSoundEffectEvent
import com.ss.berris.configs.events.KeyboardStyleEvent
import com.ss.berris.configs.events.KeyboardTextColorEvent
import com.ss.berris.configs.events.KeyboardVibrateEvent
import com.ss.berris.impl.AppFlavor
import com.ss.berris.impl.HomePresenter
import com.ss.berris.market.Campaign
import com.ss.berris.market.CampaignHelper
import com.ss.berris.premium.PremiumChangedEvent
import com.ss.berris.premium.WidgetsUnlockedEvent
import com.ss.berris.setup.ColorDialog
import com.ss.berris.setup.ConsoleDialog
import com.ss.berris.setup.KeyboardDialog
import com.ss.berris.setup.PopupWindowDialog
import com.ss.berris.setup.ResultsDialog
import com.ss.berris.setup.TutorialTracker
import com.ss.berris.setup.TypefaceDialog
import com.ss.berris.setup.WidgetDialog
import com.ss.berris.store.FreeApplyHelper
import com.ss.berris.store.UnlockDialog
import com.ss.berris.themes.ResetEvent
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeStoreActivity
import com.ss.berris.themes.ThemeTracker
import com.ss.berris.util.IntentUtils
import com.ss.berris.util.LauncherChecker
import com.ss.common.Logger
import com.ss.common.WrapImageLoader

import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import fcm.PushNotificationEvent

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.INotification
import indi.shinado.piping.bridge.IPushNotification
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.bridge.ITutorialBridge
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory

import java.util.Date
import java.util.HashSet

import market.MarketLinks

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import remoteconfig.RemoteConfig

import ui.dialogs.FreeThemeDialog
import ui.graphics.bitmap.BitmapCropper

/**
 * The overrides below implement IConfigBridge, ICampaignBridge and ITutorialBridge. Most
 * plugin-facing handlers check the plugin's type with is or as? first, so a plugin that lacks a
 * capability just gets no call.
 */
class Home : AdsHome(), IConfigBridge, ICampaignBridge, ITutorialBridge {

    /**
     * Stays null until redeem runs. onDestroy releases whichever instance is current at that
     * point.
     */
    private var accountManager: RedeemManager? = null

    /**
     * Read only in onResume. When it is true, the ads-removed dialog is shown and the flag is
     * cleared in the same pass, so the dialog appears once per set.
     */
    private var adsRemovedPending = false;
    /**
     * Sum of the click counts reported by the tutorial dialogs. Before the console step's restart
     * it is passed to launchApp as a string. handleIntent reads it back from "extraValues", so the
     * sum carries over into the restarted tutorial.
     */
    private var clickCount: Int = 0
    /**
     * Guards displayCampaign's delayed retry. It is never reset, so this activity instance retries
     * at most once in total, not once per call.
     */
    private var campaignRetried = false
    /**
     * Supplies the fallback base, theme and pipe colours when syncColorEvents re-posts stored
     * colours that were never saved.
     */
    private val textColors = TerminalTheme()

    /**
     * Called once from onCreate. It warms the image cache for each campaign key's banners. A
     * banner shared by several keys is loaded only once, because preloadCampaign records it in
     * preloadedBanners.
     */
    private fun preloadCampaigns() {
        preloadCampaign(RemoteConfig.CAMPAIGN_MAIN)
        preloadCampaign(RemoteConfig.CAMPAIGN_CONFIG)
        preloadCampaign(RemoteConfig.CAMPAIGN_STORE)
        preloadCampaign(RemoteConfig.CAMPAIGN_THEMES)
        preloadCampaign(RemoteConfig.CAMPAIGN_SETTINGS)
        preloadCampaign(RemoteConfig.CAMPAIGN_TUTORIAL)
        preloadCampaign(RemoteConfig.CAMPAIGN_WIDGETS)
    }

    /**
     * Runs on every onResume, but only asks the server again once the remote interval (in minutes)
     * has passed since the last successful fetch.
     */
    private fun preloadThemes() {

        val lastUpdate = getAppConfigs().getLastThemePreloadTime()

        // Integer minutes since the last preload. If the stored time is 0 (never preloaded), the
        // result is huge and the preload runs. If it was 90 minutes ago and the interval is 120,
        // the method returns early.
        val minutesSincePreload = ((System.currentTimeMillis() - lastUpdate) / (60 * 1000))
        val interval = getRemoteConfig().getInt(RemoteConfig.THEME_PRELOAD_INTERVAL)

        logMessage("preload: $minutesSincePreload, $interval")

        if (minutesSincePreload < interval) {
            logMessage("do not preload themes")
            return
        }

        val currentTimeMillis = System.currentTimeMillis()
        // Loads the local themes stamped before now, newest first. The first row's lastUpdateTime
        // becomes the cursor for the server query below.
        val themes = Select().from(Theme2::class.java).where("lastUpdateTime < ?", currentTimeMillis)
                .orderBy("lastUpdateTime DESC").execute<Theme2>()

        // With no local themes the cursor is the epoch, so the server query returns every theme.
        val lastServerUpdateTime = if (themes.isEmpty()) 0L else themes[0].lastUpdateTime
        val date = Date(lastServerUpdateTime)

        logMessage("preload themes: $date")
        ThemeTracker.track(this, "home")

        // Asks for themes the server updated after the cursor, in descending order, so the first
        // result is the most recently updated theme.
        val updated = SaasFactory.getThemes(this).greaterThan("updatedAt", date).orderByDescending("updatedAt")

        updated.find(object : IFoundCallback {
            // A failure leaves the preload time untouched, so the next onResume tries again
            // straight away.
            override fun onFailed(errorCode: String?) {}

            override fun found(objects: List<ISObject>?) {
                // The throttle timestamp is updated on any successful answer, even an empty one,
                // so the next check waits a full interval again.
                getAppConfigs().updateThemePreloadTime()
                if (objects != null && objects.isNotEmpty()) {
                    logMessage("found ${objects.size}")
                    var topTheme: Theme2? = null
                    var newThemes = ""
                    for (themeObject in objects) {
                        val theme2 = Theme2(themeObject)
                        logMessage("found: ${theme2.themeId}")
                        // The results are in descending order, so topTheme is the newest returned
                        // theme, whether or not it is new locally.
                        if (topTheme == null) {
                            topTheme = theme2
                        }
                        // Only themes reported as new are saved and recorded. Their ids build a
                        // semicolon-terminated list: ids 12 and 15 give "12;15;".
                        if (theme2.isNew) {
                            theme2.saveLocally()
                            newThemes += theme2.themeId.toString() + ";"
                        }
                    }
                    logMessage("has new themes")

                    // The new-theme list is recorded only if the local table already held themes
                    // before this fetch. A first fetch into an empty table is therefore not marked
                    // as new themes.
                    if (themes.size != 0) {
                        getInternalConfigs().addNewThemes(newThemes)
                    }

                    // topTheme is set whenever objects is non-empty. Its preview sets the
                    // has-new-themes flag and goes out in a NewThemeEvent with its server id.
                    topTheme?.let {
                        getInternalConfigs().setHasNewThemes(it.preview)
                        EventBus.getDefault().post(NewThemeEvent(it.serverId, it.preview))
                    }

                } else {
                    logMessage("found zero")
                }
            }
        })
    }

    /**
     * Colour-template preview state. null means nothing has been previewed. selectColorTemplate
     * resets it, applyColorConfig sets it, and applyKeyboardColors saves it.
     */
    private var selectedColors: ColorConfig? = null
    /**
     * The stored keyboard style, read when the colour-template dialog opens. Style 3 chooses the
     * white-label branch in both applyColorConfig and applyKeyboardColors.
     */
    private var keyboardStyle: Int = 0

    /**
     * Only posts events, which the subscribers below pass to the plugin as a live preview. Nothing
     * is saved here: applyKeyboardColors saves the preview, and syncColorEvents undoes it.
     */
    private fun applyColorConfig(colors: ColorConfig) {
        selectedColors = colors
        // style 3 keeps white key labels
        if (keyboardStyle == 3) {
            EventBus.getDefault().post(KeyboardButtonColorEvent(colors.keyboardColor))
            EventBus.getDefault().post(KeyboardTextColorEvent(Color.WHITE))
        } else {
            // All other styles use the template's keyboard colour for both the key labels and the
            // buttons.
            EventBus.getDefault().post(KeyboardTextColorEvent(colors.keyboardColor))
            EventBus.getDefault().post(KeyboardButtonColorEvent(colors.keyboardColor))
        }

        // The three texture colours go out as ColorSetting events, which onTextColorSet sends to
        // the plugin by type.
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.BASE, colors.baseColor))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, colors.themeColor))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.PIPE, colors.pipeColor))
    }

    /**
     * Logs the applied-themes count at most once an hour. The first call only stores a timestamp
     * and treats now as the last report, so the first event is sent one hour later at the
     * earliest.
     */
    private fun reportAppliedThemesCount() {

        var lastReportTime = getInternalConfigs().getCampaignLastDisplayTime("report_applied_themes_count")
        if (lastReportTime == 0L) {
            lastReportTime = System.currentTimeMillis()
            getInternalConfigs().updateCampaignLastDisplayTime("report_applied_themes_count")
        }
        // Example: a report at 10:00 and a resume at 10:59 sends nothing. A resume at 11:00 or
        // later sends the event and moves the timestamp.
        if (System.currentTimeMillis() - lastReportTime >= (60 * 60 * 1000)) {
            getInternalConfigs().updateCampaignLastDisplayTime("report_applied_themes_count")
            // The event name is built from the build channel and the count, as in
            // "APCount_<channel>_3".
            Analytics.logEvent(this, "APCount_" + AppFlavor.getChannel() + "_" + getInternalConfigs().appliedThemesCount)
        }
    }

    /**
     * Order matters here: the presenter and session tracker are set up before super.onCreate,
     * campaign banners are preloaded afterwards, and the launch intent is dispatched last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        setHomePresenter(HomePresenter(this))
        SessionTracker(this)

        super.onCreate(savedInstanceState)
        preloadCampaigns()

        val intent = getIntent()
        handleIntent(intent)
    }

    override fun start() {

    }

    /**
     * Re-posts the saved keyboard and texture colours, falling back to KeyboardDefaults and
     * TerminalTheme. This undoes a colour preview the user declined to keep.
     */
    private fun syncColorEvents() {
        val defaults = KeyboardDefaults()
        EventBus.getDefault().post(KeyboardButtonColorEvent(getInternalConfigs().getKeyboardButtonColor(defaults.buttonColor)))
        EventBus.getDefault().post(KeyboardTextColorEvent(getInternalConfigs().getKeyboardTextColor(defaults.textColor)))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.BASE, getInternalConfigs().getTextColor(ITextureAris.ColorType.BASE, textColors.baseColor)))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, getInternalConfigs().getTextColor(ITextureAris.ColorType.THEME, textColors.themeColor)))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.PIPE, getInternalConfigs().getTextColor(ITextureAris.ColorType.PIPE, textColors.pipeColor)))
    }

    /**
     * Saves the previewed template and shows the COLOR_TEMPLATE ad. If nothing was previewed, it
     * does nothing, not even the ad. The style-3 branch mirrors applyColorConfig, so the saved
     * colours match what was shown.
     */
    private fun applyKeyboardColors() {

        if (selectedColors != null) {
            logMessage("displayAd13")
            displayAd(AdPlacements.COLOR_TEMPLATE)
            if (keyboardStyle == 3) {
                getInternalConfigs().setKeyboardButtonColor(selectedColors!!.keyboardColor)
                getInternalConfigs().setKeyboardTextColor(Color.WHITE)
            } else {
                getInternalConfigs().setKeyboardButtonColor(selectedColors!!.keyboardColor)
                getInternalConfigs().setKeyboardTextColor(selectedColors!!.keyboardColor)
            }
            getInternalConfigs().setTextColor(ITextureAris.ColorType.BASE, selectedColors!!.baseColor)
            getInternalConfigs().setTextColor(ITextureAris.ColorType.THEME, selectedColors!!.themeColor)
            getInternalConfigs().setTextColor(ITextureAris.ColorType.PIPE, selectedColors!!.pipeColor)
        }
    }

    /**
     * WallpaperManager.setBitmap does blocking I/O, so it runs on a new thread. The Handler is
     * created on the calling thread, which must have a Looper, so the follow-up action runs back
     * on that thread.
     */
    private fun setWallpaperBitmap(bitmap: Bitmap, action: (() -> Unit)?) {

        val handler = Handler()
        val thread = object : Thread() {
            override fun run() {
                super.run()

                val wallpaperManager = WallpaperManager.getInstance(this@Home)
                wallpaperManager.setBitmap(bitmap)

                // After the wallpaper is written, the optional action is posted back to the
                // handler's thread. Callers use it to hide their loading view.
                handler.post (action?.let{Runnable(it)})
            }
        }
        thread.start()
    }

    /**
     * A restart held back while an ad is showing. onAdClosed runs it once and then puts back the
     * empty lambda.
     */
    private var pendingStartAction:()->Unit = {}

    /**
     * The wallpaper string is either a decimal colour int or an image location. Plugins that
     * implement IWallpaper draw it in their own view. For any other plugin it becomes the system
     * wallpaper.
     */
    private fun applyWallpaper(wallpaper: String) {

        if (getActiveDlPlugin() is IWallpaper) {
            val wallpaperView = (getActiveDlPlugin() as IWallpaper).imageView
            try {
                // A string that parses as an int is a colour. For example, "-16777216" is used
                // directly as an ARGB value.
                val color = Integer.parseInt(wallpaper)
                // When the wallpaper view sits inside a HorizontalScrollView, the colour is set on
                // the scroll container's background instead of on the image.
                if (wallpaperView.parent is HorizontalScrollView) {
                    (wallpaperView.parent as HorizontalScrollView).setBackgroundColor(color)
                } else {
                    wallpaperView.setImageDrawable(ColorDrawable(color))
                }
            } catch (ignore: NumberFormatException) {
                if (wallpaper.contains((getActiveDlPlugin() as Activity).packageName)) {
                    wallpaperView.setImageResource((getActiveDlPlugin() as IWallpaper).defaultWallpaper.replace("drawable://", "").toInt())
                } else {
                    WrapImageLoader.getInstance().displayImage(wallpaper, wallpaperView)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The loading view exists only for ISystemWallpaper plugins. Otherwise it stays null,
            // and every visibility change below does nothing through ?.
            var wallpaperParent: View? = null
            if (getActiveDlPlugin() is ISystemWallpaper) {
                wallpaperParent = (getActiveDlPlugin() as ISystemWallpaper).loadingView
            }
            val displayMetrics = resources.displayMetrics

            wallpaperParent?.visibility = View.VISIBLE
            try {
                val color = Integer.parseInt(wallpaper)

                // A colour becomes a full-screen bitmap at the display's pixel size and is set as
                // the system wallpaper. The loading view is hidden once that finishes.
                val bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888)
                Canvas(bitmap).drawColor(color)
                setWallpaperBitmap(bitmap) {
                    wallpaperParent?.visibility = View.GONE
                }
            } catch (e: Exception) {
                logMessage("loading: $wallpaper")
                WrapImageLoader.getInstance().loadImage(wallpaper, object : WrapImageLoader.OnImageLoadCallback {
                    override fun onImageLoaded(bitmap: Bitmap?) {
                        if (bitmap != null) {
                            // The loaded image is cropped to the screen's width and height before
                            // it is written. A null bitmap leaves the loading view visible.
                            val bm = BitmapCropper.crop(bitmap, displayMetrics.widthPixels, displayMetrics.heightPixels)
                            setWallpaperBitmap(bm) {
                                wallpaperParent?.visibility = View.GONE
                            }
                        }
                    }

                    // A failed load only hides the loading view; the current wallpaper stays.
                    override fun onFailed() {
                        logMessage("failed: $wallpaper")
                        wallpaperParent?.visibility = View.GONE
                    }
                })

            }
        }
    }

    /**
     * The remote interval is in hours and is turned into milliseconds here. Each whole interval
     * since the campaign start is a numbered period, and each period can show the dialog once. If
     * the campaign has not started, the period is -1 and the dialog is not shown.
     */
    private fun tryDisplayFreeTheme(from : String) {
        val interval = RemoteConfig().getInt(RemoteConfig.FREE_THEME_INTERVAL) * 3600000L

        val campaignBeginTime = getAppConfigs().getFreeThemeStartTime()

        val campaignTimesDisplayed = if (campaignBeginTime == 0L) -1
                                        else ((System.currentTimeMillis() - campaignBeginTime) / interval).toInt()
        logMessage("tryDisplayFreeTheme -> $campaignTimesDisplayed")
        // && binds tighter than ||, so "push" always shows the dialog. For example, with a 24-hour
        // interval and a start 50 hours ago, the period is 2, and the dialog shows only if
        // "display_free_theme2" is being seen for the first time.
        if (from == "push" || campaignTimesDisplayed >= 0 && getInternalConfigs().isFirstTimeUsing("display_free_theme" + campaignTimesDisplayed))
            FreeThemeDialog(this, from).show()
    }

    /**
     * Remote flags choose one of three branches. The set-default branch either logs that the
     * launcher is already the default or shows the set-default dialog, and it does not call then.
     * The other two branches report through then.
     */
    private fun checkFreeMethod(from: String, then: (IConfigBridge.Status) -> Unit) {
        if (getRemoteConfig().getBoolean(RemoteConfig.FREE_BY_SET_DEFAULT)) {
            if (LauncherChecker(this).getDefaultLauncherState() == 1) {
                PurchaseLogger.logPurchaseEventFrom(this, from, "already_set_default")
            } else {
                FreeMethodDialog(this, from, FreeMethodDialog.TYPE_SET_DEFAULT).show()
            }
        } else if (getRemoteConfig().getBoolean(RemoteConfig.FREE_METHOD_ENABLED)) {
            // Despite its name, interval holds the maximum number of times. It is compared with
            // how often the "int_free_method" campaign has been displayed.
            val interval = getRemoteConfig().getInt(RemoteConfig.FREE_METHOD_MAX_TIMES)
            val times = getInternalConfigs().getCampaignDisplayTimes("int_free_method")

            logMessage("display free method: $times, $interval")

            // Example: with a maximum of 3 and 2 displays so far, the dialog opens and a display
            // is recorded under the same key. At 3 displays, NONE is reported instead.
            if (times < interval) {
                showFreeMethodDialog(from, then)
                getInternalConfigs().updateCampaignLastDisplayTime("int_free_method")
            } else then(IConfigBridge.Status.NONE)
        } else then(IConfigBridge.Status.NONE)
    }

    /**
     * Missing extras read as 0. The "action" extra is checked before "flag", and the first match
     * wins. An intent that matches nothing offers a free theme from "home", but only to users who
     * are not premium.
     */
    private fun handleIntent(intent: Intent) {
        val flag = intent.getIntExtra("flag", 0)
        val action = intent.getIntExtra("action", 0)
        val themeId = intent.getIntExtra("themeId", 0)

        logMessage("check action: $flag, $action, $themeId")
        if (action == RestartEvent.ACTION_APPLY_THEME) {

            // A missing preview becomes an empty string and a missing method becomes "free" before
            // ThemeAppliedEvent is handled.
            val previewUrl = intent.getStringExtra("preview")
            val method = intent.getStringExtra("method") ?: "free"

            onThemeApplied(ThemeAppliedEvent(method, previewUrl ?: ""))

        } else if (action == RestartEvent.TUTORIAL) {


            // Picks up the click count that showWidgetDialog passed to launchApp. If the text does
            // not parse, clickCount keeps its current value, because the assignment never runs.
            try {
                val extra = intent.getStringExtra("extraValues")
                clickCount = if (extra != null) Integer.parseInt(extra) else 0
            } catch (ignore: Exception) {}

            // The tutorial continues at the typeface step after the restart. Passing false means
            // the typeface dialog is not skipped.
            showTypefaceDialog(false)

        } else if (flag == FcmPayload.FLAG_UNLOCK_WIDGETS) {

            unlockWidgets()

        } else if (flag == FcmPayload.FLAG_PUSH_THEMES_3) {

            displayThemes("push3")

        } else if (flag == FcmPayload.FLAG_PUSH_THEMES_7) {

            displayThemes("push7")

        } else if (flag == FcmPayload.FLAG_RUN_SCRIPT) {

            executeScript(54)

        } else if (flag == FcmPayload.FLAG_FREE_THEME) {
            // A pushed free theme is shown only when the intent carries a non-zero themeId. The id
            // is not passed on to the dialog.
            if (themeId != 0) tryDisplayFreeTheme("push")
        } else if (!isPremiumUser())
            tryDisplayFreeTheme("home")
    }

    /**
     * Each intent delivered to the running activity is dispatched the same way as the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }


    /**
     * Saves every field of the chosen preset, then posts InputMethodEvent(0).
     * onInputMethodChangeEvent passes that to an IKeyboardV26 plugin as input method 0.
     */
    private fun applyKeyboardSettings(style: KeyboardStyle) {
        getInternalConfigs().setDisplaySymbols(style.displaySymbols)
        getInternalConfigs().setKeyboardStyle(style.style)
        getInternalConfigs().setKeyboardTextColor(style.textColor)
        getInternalConfigs().setKeyboardBackground(style.background)
        getInternalConfigs().setKeyboardLayout(style.layout)
        getInternalConfigs().setKeyboardButtonColor(style.buttonColor)
        EventBus.getDefault().post(InputMethodEvent(0))
    }

    /**
     * Second half of the tutorial: typeface, then results, then colour, then launchTutorial. Each
     * step's "displayed" flag is negated and passed to the next dialog as its first argument. The
     * typeface and results click counts are added to clickCount; the colour step's count is not.
     */
    private fun showTypefaceDialog(skipTypeface: Boolean) {
        TypefaceDialog(this, true, getAdsHelper()).display(skipTypeface) { typefaceDisplayed, _, typefaceClicks: Int ->
            TutorialTracker.log(this, "apply_typeface_$typefaceDisplayed")
            clickCount += typefaceClicks
            logMessage("click: " + clickCount)
            ResultsDialog(this, true, getAdsHelper())
                    .display(!typefaceDisplayed) { resultDisplayed, _, resultClicks: Int ->

                        TutorialTracker.log(this, "apply_results_$resultDisplayed")
                        clickCount += resultClicks
                        logMessage("click: " + clickCount)

                        ColorDialog(this, true, getAdsHelper())
                                .displayColors(!resultDisplayed) {
                                    TutorialTracker.log(this, "apply_color_$it")
                                    logMessage("click: $clickCount")
                                    launchTutorial()
                                }
                    }
        }
    }

    /**
     * Shows an ad for the placement and logs its status against the source. Only a successful ad
     * goes on, showing the premium offer when asked and then running onAdClosed.
     */
    private fun displayAdForPlacement(placement: Int, from: String, showPremium: Boolean) {
        displayAd(placement) {
            logMessage("try display ad from $from -> $it, $showPremium")
            PurchaseLogger.logPurchaseEventFrom(this, from, "ad_$it")

            if (it == AdsHome.AdStatus.SUCCEED) {
                if (showPremium) {
                    logMessage("showGoPremiumAfterAds2")
                    showGoPremiumAfterAds()
                }

                // Calling onAdClosed here also runs and clears any restart waiting in
                // pendingStartAction.
                onAdClosed()
            }
        }
    }

    /**
     * Works only for IScriptExecutor plugins. The script text comes from ScriptConvertor for the
     * given type with an empty second argument.
     */
    private fun executeScript(scriptType: Int) {

        if (getActiveDlPlugin() is IScriptExecutor) {
            logMessage("executing...$scriptType")
            (getActiveDlPlugin() as IScriptExecutor).execute(ScriptConvertor.getScript(scriptType, ""))
        }
    }

    /**
     * First half of the tutorial: widget, then console. If the console dialog was shown, the app
     * restarts with TUTORIAL and the click count, and handleIntent resumes at the typeface step.
     * Otherwise the flow goes straight to showTypefaceDialog with the typeface step skipped.
     */
    private fun showWidgetDialog() {
        WidgetDialog(this, true, getAdsHelper()).display(false) { widgetDisplayed, _, widgetClicks: Int ->
            TutorialTracker.log(this, "apply_widget_$widgetDisplayed")
            clickCount += widgetClicks
            logMessage("click: " + clickCount)
            ConsoleDialog(this, true, getAdsHelper()).display(false) { consoleDisplayed, _, consoleClicks: Int ->

                clickCount += consoleClicks
                logMessage("click: " + clickCount)
                TutorialTracker.log(this, "apply_console_$consoleDisplayed")
                if (consoleDisplayed) {
                    launchApp(RestartEvent.TUTORIAL, clickCount.toString())
                } else {
                    showTypefaceDialog(true)
                }
            }
        }
    }

    /**
     * Closes the purchase flow first. VIP, single-item and earn-points results end there. A failed
     * purchase offers the free method with no follow-up. Any other result offers the free method
     * and then a GENERAL ad when that reports NONE.
     */
    private fun checkPurchaseStatus(flag: Boolean, from: String) {
        purchase(flag, from) {
            setInPurchaseFlow(false)

            when (it) {
                PurchaseHelper.PurchaseStatus.PURCHASED_VIP, PurchaseHelper.PurchaseStatus.PURCHASED_SINGLE, PurchaseHelper.PurchaseStatus.EARN_POINTS -> {
                }
                PurchaseHelper.PurchaseStatus.PURCHASE_FAILED -> checkFreeMethod(from) { }
                else -> checkFreeMethod(from) { status ->
                            if (status == IConfigBridge.Status.NONE) {
                                logMessage("displayAd8")
                                displayAdForPlacement(AdPlacements.GENERAL, from, false)
                            }
                        }
            }
        }
    }

    /**
     * The in-purchase flag is set before the points dialog opens. When the dialog finishes,
     * widgets are unlocked in the app config and WidgetsUnlockedEvent is posted.
     */
    private fun unlockWidgets() {
        setInPurchaseFlow(true)
        EarnPointsDialog(this, "unlock").display {
            getAppConfigs().unlockWidgets()
            EventBus.getDefault().post(WidgetsUnlockedEvent())
        }
    }

    /**
     * Casts without a check, so the active plugin must be an A3isTutorialLauncher, or the cast
     * throws ClassCastException.
     */
    private fun launchTutorial() {
        (getActiveDlPlugin() as A3isTutorialLauncher).startTutorial()
    }

    /**
     * Banners already sent to the image loader by this activity instance. It lives only in memory,
     * so a new instance preloads them again.
     */
    private var preloadedBanners = HashSet<String>()

    private fun preloadCampaign(key: String) {
        for (campaign in Campaign.getCampaigns(this, key)) {
            // Only http and https banners are preloaded. Any other banner value is skipped.
            if (campaign.banner.startsWith("https://") || campaign.banner.startsWith("http://")) {
                if (!preloadedBanners.contains(campaign.banner)) {
                    preloadedBanners.add(campaign.banner)
                    logMessage("preloading: $key -> ${campaign.banner}")
                    WrapImageLoader.getInstance().loadImage(campaign.banner, object : WrapImageLoader.OnImageLoadCallback {
                        override fun onImageLoaded(bitmap: Bitmap?) {
                            logMessage("preloaded: " + campaign.banner)
                        }

                        override fun onFailed() {

                        }
                    })
                }
            }
        }
    }

    /**
     * The answer comes only from the app config's purchase flag.
     */
    override fun hasPurchased(): Boolean {
        return getAppConfigs().isPurchased()
    }

    /**
     * Runs and then clears the deferred action, so each one runs at most once, after the base
     * class has handled the close.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        pendingStartAction.invoke()
        pendingStartAction = {}
    }

    /**
     * Set by showFreeMethodDialog when the user goes off to earn points. onResume runs it once and
     * then clears it.
     */
    private var onResumeAction:(() -> Unit) = {}

    /**
     * FreeApplyHelper decides first, and APPLIED is passed straight through. Otherwise a
     * per-source remote flag, for example GET_REWARD_ON_ADS_DISPLAYED + "_keyboard", decides
     * whether a successful GENERAL ad counts as APPLIED.
     */
    override fun applyForFree(from: String, preview: String, then: (IConfigBridge.Status) -> Unit) {
        FreeApplyHelper(this, from, preview).start {

            if (it == IConfigBridge.Status.APPLIED) then(IConfigBridge.Status.APPLIED)
            else {
                val getRewardOnAdsDisplayed = getRemoteConfig().getBoolean(RemoteConfig.GET_REWARD_ON_ADS_DISPLAYED + "_" + from)
                logMessage("GET_REWARD_ON_ADS_DISPLAYED($from) == true")
                if (getRewardOnAdsDisplayed) {
                    displayAd(AdPlacements.GENERAL) { adStatus ->
                        logMessage("display ad -> $it")
                        if (AdsHome.AdStatus.SUCCEED == adStatus) {
                            then(IConfigBridge.Status.APPLIED)
                        } else then(IConfigBridge.Status.AD_NOT_DISPLAYED)
                    }
                } else {
                    // Without the reward flag the ad is still shown, but the result is always
                    // AD_NOT_DISPLAYED, whatever the ad's status.
                    displayAd(AdPlacements.GENERAL) {
                        then(IConfigBridge.Status.AD_NOT_DISPLAYED)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onInstantRunChanged(event: InstantRunChangeEvent) {
        // Only an IInstantRun plugin refreshes its instant runs; other plugins ignore the change.
        if (getActiveDlPlugin() is IInstantRun) {
            (getActiveDlPlugin() as IInstantRun).updateInstantRuns()
        }
    }

    /**
     * Builds with in-app purchases open SettingsActivity with a bundle describing the plugin.
     * Other builds show HomeConfigDialog, where -1 means it closed without a choice and may show
     * an ad. Any other value is a config type passed to config(type).
     */
    override fun config() {
        if (AppFlavor.isIapEnabled()) {
            val bundle = ConfigBundleBuilder().build(this, getActiveDlPlugin()!!, getTargetPackage() ?: "")
            SettingsActivity.start(this, bundle)
        } else {
            HomeConfigDialog(this) {
                logMessage("HomeConfigDialog dismiss->$it")
                if (it == -1) {
                    if (getRemoteConfig().getBoolean(RemoteConfig.AD_ON_CONFIG_DISMISS)) {
                        displayAd(AdPlacements.GENERAL)
                    }
                } else {
                    config(it)
                }
            }.show()
        }
    }

    /**
     * The campaign helper may not exist yet. The first null result schedules one retry with the
     * same arguments after one second. Any later null result calls onFailed at once.
     */
    override fun displayCampaign(parent: ViewGroup, key: String, from: String, flag: Int, onSucceed: () -> Unit, onFailed: () -> Unit, onClicked: () -> Unit) {
        if (getCampaignHelperOrNull() == null) {
            logMessage("CampaignHelper is null, retry = $campaignRetried")
            if (!campaignRetried) {
                campaignRetried = true
                Handler().postDelayed( {
                    displayCampaign(parent, key, from, flag, onSucceed, onFailed, onClicked)
                }, 1000)
            } else onFailed.invoke()
        } else getCampaignHelperOrNull()!!.display(this, key, parent, flag, from, onSucceed, onFailed, onClicked)
    }

    /**
     * Loads themes only into a RecyclerView. For any other view nothing is loaded and then is
     * never called.
     */
    override fun displayThemes(from: String, view: View, then: (Boolean) -> Unit) {
        if (view is RecyclerView) {
            CampaignHelper(this, getAppConfigs(), null).loadThemes(getAdManager(), view, from, false, then)
        }
    }

    /**
     * Order on resume: ad manager, throttled theme preload, the pending resume action, the
     * ads-removed dialog, and then the hourly count report.
     */
    override fun onResume() {
        super.onResume()

        getAdManager().onResume()
        preloadThemes()

        // Clearing after the call means a later resume does not report the free-method result
        // again.
        onResumeAction.invoke()
        onResumeAction = {}

        if (adsRemovedPending) {
            adsRemovedPending = false;

            val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
            dialog.setContentView(aris.hacker.launcher.ironman2.R.layout.dialog_ads_removed)
            dialog.show()

            dialog.findViewById<View>(aris.hacker.launcher.ironman2.R.id.btn_ok).setOnClickListener { dialog.dismiss() }
        }

        reportAppliedThemesCount();
    }


    override fun onPause() {
        super.onPause()
        getAdManager().onPause()
    }

    override fun onDestroy() {
        super.onDestroy();
        // The redeem manager is released only if redeem created one.
        accountManager?.destroy()
    }

    /**
     * If the plugin exposes a long-click view, a long press opens config(). Returning true
     * consumes the press. A null view leaves nothing attached.
     */
    override fun onTargetCreated() {

        Logger.d(getLogTag(), "onTargetCreated: " + if(getActiveDlPlugin() != null) getActiveDlPlugin()!!.javaClass.name else null)

        if (getActiveDlPlugin() != null && getActiveDlPlugin() is LongClickable) {
            val view = (getActiveDlPlugin() as LongClickable).longClickView

            Logger.d(getLogTag(), "view == null? " + (view == null))

            view?.setOnLongClickListener {
                config();
                true
            }
        }

    }

    @Subscribe
    fun onWallpaperSelected(event: WallpaperSelectedEvent) {
        // Wallpapers chosen in the pickers and theme wallpapers both go through applyWallpaper.
        applyWallpaper(event.wallpaper)
    }

    /** A theme's wallpaper, posted by ThemeApplier. */
    @Subscribe
    fun onThemeWallpaper(event: TextHolder) {
        applyWallpaper(event.value)
    }

    /**
     * Each keyboard handler does nothing when the plugin is not an IKeyboard. EventBus picks
     * subscribers by parameter type, so the three onKeyboardStyleSet overloads each get only their
     * own event.
     */
    @Subscribe
    fun onKeyboardHeightSet(event: KeyboardHeightEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardHeight(event.height)
        }
    }

    @Subscribe
    fun onKeyboardStyleSet(event: KeyboardStyleEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardStyle(event.style)
        }
    }

    @Subscribe
    fun onKeyboardStyleSet(event: KeyboardVibrateEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardVibrate(event.vibrate)
        }
    }

    @Subscribe
    fun onKeyboardTextColorSet(event: KeyboardTextColorEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardTextColor(event.color)
        }
    }

    @Subscribe
    fun onKeyboardStyleSet(event: DisplaySymbolsEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).displaySymbols(event.display)
        }
    }

    @Subscribe
    fun onKeyboardSoundEffectEnabled(event: KeyboardSoundEffectEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardSoundEffectEnabled(event.enabled)
        }
    }

    @Subscribe
    fun onKeyboardButtonColorSet(event: KeyboardButtonColorEvent) {
        // Button colour needs IKeyboardV24; a plugin that only implements IKeyboard ignores it.
        if (getActiveDlPlugin() is IKeyboardV24) {
            (getActiveDlPlugin() as IKeyboardV24).setKeyboardButtonColor(event.color)
        }
    }

    @Subscribe
    fun onKeyboardBackgroundColorSet(event: KeyboardBackgroundColorEvent) {
        if (getActiveDlPlugin() is IKeyboard) {
            (getActiveDlPlugin() as IKeyboard).setKeyboardBackgroundColor(event.color)
        }
    }

    /**
     * Clicking OK clears the dismiss listener first, so dismissing reports only then(true) after
     * the store page and the RATE_US ad. Clicking dismiss, pressing back or tapping outside runs
     * the dismiss listener, which reports false.
     */
    override fun rateUs(then: (Boolean) -> Unit) {


        val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_rate_to)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            dialog.setOnDismissListener {}

            IntentUtils.openUrl(this, MarketLinks.getStoreUrl(this, packageName))
            dialog.dismiss()

            showAdThen(AdPlacements.RATE_US) {
                then.invoke(true)
            }

        }

        dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { then(false) }
    }

    override fun redeem(code: String) {
        // Each call makes a new RedeemManager and keeps it in the field so onDestroy can release
        // it.
        accountManager = RedeemManager(this)
        accountManager!!.redeem(code)
    }


    @Subscribe
    fun onResetEvent(event: ResetEvent) {
        if (getActiveDlPlugin() is BaseBerrisLauncher) {
            (getActiveDlPlugin() as BaseBerrisLauncher).reset()
        }

        launchApp()
    }

    /**
     * Reuses the campaign-card layout as a theme picker. The banner is hidden and the list is
     * shown. Choosing a theme dismisses the dialog, and "more" opens the store while the dialog
     * stays open.
     */
    override fun displayThemes(from: String) {
        EventLogger.logEvent(this, from + "_display")

        val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_campaign_card)
        dialog.show()

        dialog.findViewById<TextView>(R.id.promotion_title).setText(R.string.apply_theme)
        dialog.findViewById<TextView>(R.id.promotion_content).setText(R.string.choose_fav_theme)
        val imageView = dialog.findViewById<View>(R.id.promotion_banner)
        imageView.visibility = View.GONE
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibility = View.VISIBLE
        CampaignHelper(this, getAppConfigs(), null).loadThemes(getAdManager(), recyclerView, from, false, {
            dialog.dismiss()
        })

        val more = dialog.findViewById<TextView>(R.id.promotion_cta)
        more.setText(R.string.more_themes)
        more.setOnClickListener {
            ThemeStoreActivity.start(this, packageName)
        }

        val dismiss = dialog.findViewById<TextView>(R.id.btn_cancel)
        dismiss.setText(R.string.cancel)
        // dismiss() does not fire the cancel listener, so the cancel button and the back key each
        // show exactly one THEMES ad.
        dismiss.setOnClickListener {
            dialog.dismiss()
            logMessage("displayAd9")
            displayAd(AdPlacements.THEMES)
        }

        dialog.setOnCancelListener {
            logMessage("displayAd10")
            displayAd(AdPlacements.THEMES)
        }

    }

    /**
     * func is an empty callback for dialogs that require one. The tutorial flag is false for every
     * dialog here. A type that matches no branch does nothing.
     */
    override fun config(type: Int) {
        val func: (Boolean, Boolean, Int) -> Unit = { _, _, _ -> }
        when (type) {
            IConfigBridge.WALLPAPER -> selectWallpaper()
            IConfigBridge.SETTINGS -> {
                // The leaving-for-settings flag is set before SettingsActivity starts.
                setLeavingForSettings(true)
                val bundle = ConfigBundleBuilder().build(this, getActiveDlPlugin()!!, getTargetPackage() ?: "")
                SettingsActivity.start(this, bundle)
            }
            IConfigBridge.COLOR -> ColorDialog(this, false, getAdsHelper()).displayColors(false)
            IConfigBridge.KEYBOARD -> KeyboardDialog(this, false, getAdsHelper()).display(false, func)
            IConfigBridge.RESULT -> ResultsDialog(this, false, getAdsHelper()).display(false, func)
            IConfigBridge.TEXT -> TypefaceDialog(this, false, getAdsHelper()).display(false, func)
            IConfigBridge.CONSOLE -> ConsoleDialog(this, false, getAdsHelper()).display(false, func)
            IConfigBridge.WIDGET -> WidgetDialog(this, false, getAdsHelper()).display(false, func)
            // Uses !!, so it needs an active plugin, like the settings branches.
            IConfigBridge.POPUP_WINDOW -> PopupWindowDialog(this, getActiveDlPlugin()!!).show()
        }
    }

    /**
     * Offers four fixed presets in a two-column grid. Premium users apply a preset straight away.
     * Builds with in-app purchases require a VIP or single purchase. Other builds require an
     * unlock through watchAdToUnlock. The dialog closes only after a preset is applied.
     */
    override fun selectKeyboardStyle() {
        Analytics.logEvent(this, "select_keyboard")

        val list = listOf(
                KeyboardStyle(indi.shinado.piping.pipes.R.drawable.keyboard_blue, -3881788, 0,
                        -870558209, 5, true, 0),
                KeyboardStyle(aris.hacker.launcher.ironman2.R.drawable.keyboard_green, -11287530, 0,
                        -195903211, 2, true, 0),
                KeyboardStyle(aris.hacker.launcher.ironman2.R.drawable.keyboard_red, -9737365, 0,
                        -188678144, 0, true, 0),
                KeyboardStyle(aris.hacker.launcher.ironman2.R.drawable.keyboard_yellow, -883862500, 0,
                        -188632533, 3, true, 0)
        )

        val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(aris.hacker.launcher.ironman2.R.layout.dialog_select_keyboards)
        dialog.show()

        val recyclerView = dialog.findViewById<RecyclerView>(aris.hacker.launcher.ironman2.R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val styleAdapter = object : BaseQuickAdapter<KeyboardStyle, BaseViewHolder>(aris.hacker.launcher.ironman2.R.layout.layout_keyboard_style, list) {
            override fun convert(helper: BaseViewHolder, item: KeyboardStyle) {
                val iv: ImageView = helper.getView(R.id.iv_keyboard)
                iv.setImageResource(item.preview)
            }
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

            // 6dp spacing: the full amount above each item and half on each side, so two
            // neighbours are 6dp apart.
            private val mDivider: Float = DisplayUtil.dip2px(this@Home, 6f).toFloat()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = mDivider.toInt()
                outRect.left = (mDivider/2).toInt()
                outRect.right = (mDivider/2).toInt()
            }
        })

        recyclerView.adapter = styleAdapter
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = styleAdapter.getItem(position)!!
                if (isPremiumUser()) {
                    applyKeyboardSettings(item)
                    dialog.dismiss()
                } else if (AppFlavor.isIapEnabled()) {
                    purchase(false, "keyboard") { status ->
                        if (status == PurchaseHelper.PurchaseStatus.PURCHASED_VIP
                                || status == PurchaseHelper.PurchaseStatus.PURCHASED_SINGLE) {
                            applyKeyboardSettings(item)
                            dialog.dismiss()
                        }
                    }
                } else {

                    watchAdToUnlock("keyboard", "drawable://" + item.preview, false) {status ->
                        if (status == IConfigBridge.Status.APPLIED) {
                            applyKeyboardSettings(item)
                            dialog.dismiss()
                        }
                    }

                }
            }
        })

        // Opens the keyboard settings page while the style dialog stays open.
        dialog.findViewById<View>(aris.hacker.launcher.ironman2.R.id.btn_config_keyboard).setOnClickListener {
            val bundle = ConfigBundleBuilder().build(this, getActiveDlPlugin()!!, getTargetPackage() ?: "")
            SettingsActivity.start(this, bundle, SettingsActivity.KEYBOARD_PAGE)
        }
    }

    /**
     * Selector type 2 opens the slot's plugin list and 3 opens the picker. Any other value opens the
     * plain plugins dialog, which does not use `select`.
     */
    override fun selectPlugins(pluginType: Int, widgetType: Int, select: (Int, Boolean) -> Unit) {
        val selectorType = getRemoteConfig().getInt(RemoteConfig.PLUGIN_SELECTOR_TYPE)
        if (selectorType != 1) {
            if (selectorType != 2) {
                if (selectorType != 3) {
                    PluginsDialog(pluginType, this).display()
                } else {
                    PluginPickerDialog(pluginType, widgetType, this, getAdManager()).display(select)
                }
            } else {
                // The widget dialog's second callback starts the purchase flow with the source
                // "selectWidget".
                WidgetPluginsDialog(widgetType, this, getAdsHelper()).display(select) {
                    checkPurchaseStatus(false, "selectWidget")
                }
            }
        } else {
            PluginsDialog(pluginType, this).display()
        }
    }

    /**
     * Any result other than GO_EARN_POINTS reports NONE at once. GO_EARN_POINTS itself is reported
     * later, on the next onResume, through onResumeAction.
     */
    override fun showFreeMethodDialog(name: String, then: (IConfigBridge.Status) -> Unit) {
        val dialog = FreeMethodDialog(this, name, FreeMethodDialog.TYPE_EARN_POINTS)
        dialog.withCallback {
            if (it == IConfigBridge.Status.GO_EARN_POINTS) {
                // report back once the user returns from earning points
                onResumeAction = { then(it) }
            } else {
                then(IConfigBridge.Status.NONE)
            }
        }
        dialog.show()
    }

    /**
     * The dialog cannot be cancelled, so only yes or no closes it. Yes starts the widget step of
     * the tutorial and then reports true; no reports false.
     */
    override fun startTutorial(then: (Boolean) -> Unit) {
        TutorialTracker.log(this, "show")
        val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_tutorial_start)
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_yes).setOnClickListener {
            dialog.dismiss()
            TutorialTracker.log(this, "start1")
            showWidgetDialog()
            then.invoke(true)
        }
        dialog.findViewById<View>(R.id.btn_no).setOnClickListener {
            dialog.dismiss()
            then.invoke(false)
        }
    }

    override fun selectColorTemplate(from: String) {
        Analytics.logEvent(this, "CT_$from" + "_show")

        // The style is read once per opening, and any earlier preview is forgotten, so only this
        // dialog's taps count.
        keyboardStyle = getInternalConfigs().getKeyboardStyle(KeyboardDefaults().style)
        selectedColors = null

        val dialog = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog_Translucent)
        dialog.setContentView(R.layout.dialog_select_color_template)
        // If show throws, the method returns before any views or listeners are set up.
        try {
            dialog.show()
        } catch (e: Exception) {
            return
        }

        val rv = dialog.findViewById<RecyclerView>(R.id.colorRecyclerView)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val templates = ColorTemplates.getTemplates()
        rv.adapter = object : BaseQuickAdapter<ColorConfig, BaseViewHolder>(
                R.layout.layout_item_color, templates) {

            override fun convert(helper: BaseViewHolder, item: ColorConfig) {
                // Each swatch shows a template's colours on the views for the keyboard, text,
                // console and popup.
                helper.setBackgroundColor(R.id.colorAccent, item.keyboardColor)
                helper.setBackgroundColor(R.id.textButton, item.themeColor)
                helper.setBackgroundColor(R.id.keyboard, item.pipeColor)
                helper.setBackgroundColor(R.id.console, item.baseColor)
                helper.setBackgroundColor(R.id.popupWindow, item.keyboardColor)
            }
        }
        rv.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                Analytics.logEvent(this@Home, "CT_${from}" + "_prv_rv")
                // A tap previews the template through events but saves nothing until Done or the
                // confirmation prompt.
                applyColorConfig(templates[position])
            }
        })

        val colorPicker = dialog.findViewById<ColorPickerView>(R.id.colorPicker)
        colorPicker.addOnColorChangedListener(object : com.flask.colorpicker.OnColorChangedListener {
            override fun onColorChanged(color: Int) {
                Analytics.logEvent(this@Home, "CT_${from}" + "_prv_picker")
                // A picked colour fills all four roles, so the picker gives a single-colour
                // template.
                applyColorConfig(ColorConfig(color, color, color, color))
            }
        })
        dialog.findViewById<View>(R.id.btn_done).setOnClickListener {
            // The dismiss listener is cleared first, so Done saves without the confirmation
            // prompt.
            dialog.setOnDismissListener { }
            Analytics.logEvent(this, "CT_$from" + "_select")
            applyKeyboardColors()
            dialog.dismiss()
        }
        // Closing any other way asks what to do if something was previewed. Yes saves it and shows
        // its ad. No or cancel shows the COLOR_TEMPLATE ad and restores the saved colours. Without
        // a preview only the dismissal is logged.
        dialog.setOnDismissListener {
            if (selectedColors != null) {
                Analytics.logEvent(this, "CT_$from" + "_dismiss0")
                AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                        .setTitle(R.string.apply_color).setMessage(R.string.apply_color_content)
                        .setPositiveButton(R.string.yes) { _, _ -> applyKeyboardColors() }
                        .setNegativeButton(R.string.no) { _, _ ->
                            logMessage("displayAd11")
                            displayAd(AdPlacements.COLOR_TEMPLATE)
                            syncColorEvents()
                        }
                        .setOnCancelListener {
                            logMessage("displayAd12")
                            displayAd(AdPlacements.COLOR_TEMPLATE)
                            syncColorEvents()
                        }
                        .show()
            } else {
                Analytics.logEvent(this, "CT_$from" + "_dismiss1")
            }

        }
    }

    override fun selectConsole() {
        // A remote flag chooses between the widget dialog, with an empty callback, and the console
        // list.
        if (getRemoteConfig().getBoolean(RemoteConfig.SELECT_CONSOLE_WITH_WIDGETS)) {
            WidgetDialog(this, false, getAdsHelper()).display(false) { _, _, _ -> }
        } else {
            ConsoleListDialog(this).display()
        }
    }

    override fun store() {
        // A missing target package is passed as an empty string.
        ThemeStoreActivity.start(this, getTargetPackage()?:"")
    }

    override fun resetWallpaperColor() {
        super.resetWallpaperColor()

        // Clears the background of an ISystemWallpaper plugin to transparent after the base class
        // resets.
        if (getActiveDlPlugin() is ISystemWallpaper) {
            (getActiveDlPlugin() as ISystemWallpaper).backgroundView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * AD_DISABLED is passed through unchanged. With the per-source reward flag, a successful ad
     * turns into APPLIED; otherwise the dialog's status is kept. Without it, SHOW_AD_ON_UNLOCK
     * plus the source (no underscore, default on) shows an ad before passing the status on.
     */
    override fun watchAdToUnlock(from: String, preview: String, showPurchase: Boolean, then: (IConfigBridge.Status) -> Unit) {
        logMessage("watchAdToUnlock from $from")
        UnlockDialog(this, from, preview, showPurchase, getAdsHelper()).display { status ->
            logMessage("watchAdToUnlock then $status")
            if (status == IConfigBridge.Status.AD_DISABLED) {
                then(status)
            } else if (getRemoteConfig().getBoolean(RemoteConfig.GET_REWARD_ON_ADS_DISPLAYED + "_" + from)) {
                logMessage("GET_REWARD_ON_ADS_DISPLAYED == true")
                displayAd(AdPlacements.GENERAL) {
                    logMessage("display ad -> $it")
                    if (it == AdsHome.AdStatus.SUCCEED) {
                        then(IConfigBridge.Status.APPLIED)
                    } else {
                        then(status)
                    }
                }
            } else if (getRemoteConfig().isEnabled(this, RemoteConfig.SHOW_AD_ON_UNLOCK + from, true)) {
                displayAd(AdPlacements.GENERAL) {
                    then(status)
                }
            } else {
                then(status)
            }
        }
    }

    /**
     * Shown only by an active plugin that implements IPushNotification.
     */
    @Subscribe
    fun onPushNotificationEvent(event: PushNotificationEvent) {
        (getActiveDlPlugin() as? IPushNotification)?.displayNotification(
                event.payload.title, event.payload.content, event.payload.icon, event.payload.link, event.extra, {
            // Tapping the plugin's notification opens FirebaseMessageHandleActivity with the
            // event's payload.
            startActivity(FirebaseMessageHandleActivity.createIntent(this, event.payload))
        })
    }

    @Subscribe
    fun onInputMethodChangeEvent(event: InputMethodEvent) {
        // Both input-method events reach the same IKeyboardV26 setter; other keyboards ignore
        // them.
        if (getActiveDlPlugin() is IKeyboardV26) {
            (getActiveDlPlugin() as IKeyboardV26).setInputMethod(event.inputMethod)
        }
    }

    @Subscribe
    fun onInputMethodChangeEvent(event: InputMethodChangeEvent) {
        if (getActiveDlPlugin() is IKeyboardV26) {
            (getActiveDlPlugin() as IKeyboardV26).setInputMethod(event.inputMethod)
        }
    }

    @Subscribe
    fun onDisableContactEvent(event: DisableContactEvent) {
        // Turning contacts off or on only affects an IContact plugin.
        if (getActiveDlPlugin() is IContact) {
            (getActiveDlPlugin() as IContact).disableContactPipe()
        }
    }

    @Subscribe
    fun onEnableContactEvent(event: EnableContactEvent) {
        if (getActiveDlPlugin() is IContact) {
            (getActiveDlPlugin() as IContact).loadContactPipe()
        }
    }

    @Subscribe
    fun onNotificationReceived(event: NotificationEvent) {
        // Notifications are logged to analytics only when an INotification plugin takes them;
        // otherwise just a debug line is written.
        if (getActiveDlPlugin() is INotification) {
            Logger.d(getLogTag(), "received notification")
            Analytics.logEvent(this, "notification_received")
            (getActiveDlPlugin() as INotification).onNotificationEvent(event)
        } else {
            Logger.d(getLogTag(), "received notification but activity is not INotification")
        }
    }

    @Subscribe
    fun onNotificationLifecycleReceived(event: NotificationLifecycleEvent) {
        if (getActiveDlPlugin() is INotification) {
            Logger.d(getLogTag(), "received notification")
            (getActiveDlPlugin() as INotification).onNotificationLifecycleEvent(event)
        } else {
            Logger.d(getLogTag(), "received notification but activity is not INotification")
        }
    }

    @Subscribe
    fun onStartInterstitialAd(event: StartInterstitialAdEvent) {
        logMessage("displayAd7, " + event.source)

        // A per-source remote toggle, on by default, can block the ad. The purchase log source
        // gets the "EPEvent_" prefix.
        val enabled = getRemoteConfig().isEnabled(this, "show_gpit_" + event.source, true)
        if(enabled)
            displayAdForPlacement(event.placement, "EPEvent_" + event.source, event.showPremium)
    }

    @Subscribe
    fun onStartConfig(event: ValueHolder) {
        // The held value is used as a config type, like a choice made in HomeConfigDialog.
        config(event.getValue())
    }

    @Subscribe
    fun onTextSizeChange(event: TextSizeEvent) {
        // Only an ITextureSize plugin resizes its text.
        if (getActiveDlPlugin() is ITextureSize) {
            (getActiveDlPlugin() as ITextureSize).setTextSize(event.size)
        }
    }


    @Subscribe
    fun onTextColorSet(event: ColorSetting) {
        // For an ITextureAris plugin the BASE colour goes through the single-colour ITexture
        // setter and the other types through the typed setter. A plain ITexture plugin takes every
        // type as its one text colour.
        if (getActiveDlPlugin() is ITextureAris) {
            if (event.type == ITextureAris.ColorType.BASE) {
                (getActiveDlPlugin() as ITexture).setTextColor(event.color)
            } else {
                (getActiveDlPlugin() as ITextureAris).setTextColor(event.type, event.color)
            }
        } else if (getActiveDlPlugin() is ITexture) {
            (getActiveDlPlugin() as ITexture).setTextColor(event.color)
        }
    }


    @Subscribe
    fun onPremiumChanged(event: PremiumChangedEvent) {
        // Acts only on the change from premium to not premium. That shows a support dialog whose
        // button opens an email and closes the dialog.
        if (!event.isPremium && event.wasPremium) {
            val d = Dialog(this, indi.shinado.piping.pipes.R.style.MGDialog)
            d.setContentView(R.layout.dialog_vip_cancelled)
            d.show()

            d.findViewById<View>(R.id.btn_contact_support).setOnClickListener {
                IntentUtils.sendEmail(this, "support@mail.example", "Premium has been cancelled", "")
                d.dismiss()
            }

            // If the remote flag is set, closing the dialog in any way re-applies the stored
            // restored theme.
            if (getRemoteConfig().getBoolean(RemoteConfig.RESTORE_THEME_ON_PREMIUM_CANCELLED)) {
                d.setOnDismissListener {
                    ThemeApplier.applyTheme(this, getInternalConfigs().restoredTheme, "")
                }
            }
        }
    }

    @Subscribe
    fun onUserLoginRequestEvent(event: LoginRequestEvent) {
        // Any login request opens LoginActivity; the event's contents are not read.
        LoginActivity.start(this)
    }

    @Subscribe
    fun onPurchaseUnlockWidgets(event: UnlockWidgetsEvent) {
        if (!getRemoteConfig().getBoolean(RemoteConfig.KEEP_THEME_ON_UNLOCK_WIDGETS)) {
            // Unless the keep flag is set, unlocking widgets applies the theme id from the app's
            // resources and saves the applied-themes list.
            ThemeApplier.saveAppliedThemes(this, getInternalConfigs().applyTheme(resources.getInteger(indi.shinado.piping.pipes.R.integer.theme_id)))
        }
    }

    override fun onWallpaperColorChanged(color: Int) {
        super.onWallpaperColorChanged(color)
        // After the base class handles the change, an ISystemWallpaper plugin's background view
        // gets the same colour.
        if (getActiveDlPlugin() is ISystemWallpaper) {
            (getActiveDlPlugin() as ISystemWallpaper).backgroundView.setBackgroundColor(color)
        }
    }

    @Subscribe
    fun onRestartEvent(event: RestartEvent) {
        Logger.d(getLogTag(), "onRestartEvent: " + isAdShowing())
        // wait for the ad to close before restarting
        if (isAdShowing()) {
            // Only the latest deferred restart is kept, because each event replaces the previous
            // lambda.
            pendingStartAction = { launchApp(event.action, event.preview, event.method) }
        } else launchApp(event.action, event.preview, event.method)
    }

}
