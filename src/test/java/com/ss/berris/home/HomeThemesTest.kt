/*
 * Covers applying, buying and fetching themes. themeJson builds a complete theme config in one
 * colour, and serverTheme wraps a green config in a backend "Themes" object with a preview URL and
 * an sku. Tests apply themes through ThemeApplier, ThemeActions.onThemeClick or the config menu.
 * They then check the stored base colour, the console colour, the system wallpaper, the started
 * activities and the dialogs. Paid themes pass a premium dialog; declinePremium cancels it to
 * reach the earn-points path. What follows depends on AdNetwork.fill and on remote values set
 * through HomeRule. The last two tests cover the theme fetch on start and on resume.
 */
package com.ss.berris.home

import adnetwork.AdNetwork
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.activeandroid.query.Select
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.model.NewThemeEvent
import com.ss.berris.LongClickable
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.impl.AppUtils
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeActions
import com.ss.berris.themes.ThemeFiles
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.saas.SObject
import indi.shinado.piping.saas.SaasBackend
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeThemesTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Every colour field gets the same value, so any coloured view shows whether this theme was
     * applied. The text fields are empty, and InputMethod and keyboardStyle are 0.
     */
    private fun themeJson(color: Int) = JSONObject()
            .put("textSize", 14).put("initText", "").put("consoleOutput", "").put("executingString", "")
            .put("colorBase", color).put("colorApp", color).put("colorContact", color)
            .put("colorPipe", color).put("colorTheme", color)
            .put("keyboardButtonColor", color).put("keyboardBackground", color).put("keyboardTextColor", color)
            .put("InputMethod", 0).put("keyboardStyle", 0).put("displaySymbols", true)

    /**
     * Every server theme is opaque green (0xFF00FF00), so a green console means it was applied;
     * these tests use an empty sku for free themes and "premium_vip" for paid ones.
     */
    private fun serverTheme(themeId: Int, sku: String) = SObject("Themes", null, mapOf(
            "themeId" to themeId, "preview" to "https://themes.example/$themeId.png", "sku" to sku,
            "config" to themeJson(0xFF00FF00.toInt()).toString(), "isNew" to true))

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun appliedThemeIsStoredColoursTheLauncherSetsItsWallpaperAndStartUpItemsRelaunch() {
        val home = homes.start()
        val red = 0xFFFF0000.toInt()

        // The wallpaper field holds Color.BLUE's integer written as a string, which the test
        // expects to become a blue system wallpaper.
        ThemeApplier.applyTheme(home, themeJson(red).put("wallpaper", Color.BLUE.toString()).toString(), "preview", 7, "free")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(red, InternalConfigs(home).getTextColor(ITextureAris.ColorType.BASE, 0))
        assertEquals(red, home.findViewById<TextView>(R.id.console_output).currentTextColor)
        val wallpapers = shadowOf(WallpaperManager.getInstance(home))
        // The bitmap is not there after the looper idle, so the test polls real time for up to 500
        // × 10 ms = 5 s.
        for (i in 0 until 500) if (wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) == null) Thread.sleep(10)
        assertEquals(Color.BLUE, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.getPixel(0, 0))
        assertFalse(home.isFinishing)

        // A theme with startUpItems is expected to finish Home and relaunch it, carrying the
        // apply-theme action and the preview string, instead of recolouring in place.
        ThemeApplier.applyTheme(home, themeJson(red).put("startUpItems", "3;").toString(), "preview", 7, "free")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.isFinishing)
        // Other activities may have been started first, so intents are popped until one targets
        // Home; first throws if none does.
        val relaunch = generateSequence { shadowOf(home).nextStartedActivity }
                .first { it.component?.className == Home::class.java.name }
        assertEquals(RestartEvent.ACTION_APPLY_THEME, relaunch.getIntExtra("action", 0))
        assertEquals("preview", relaunch.getStringExtra("preview"))
    }

    @Test
    fun freeThemeClickReportsTrueAndPaidOneOpensThePremiumDialogAnsweredUnpaid() {
        val home = homes.start()
        var result: Boolean? = null
        // A free theme reports true to the callback at once, without any idling.
        ThemeActions(home, false).onThemeClick(null, Theme2(serverTheme(1, "")), "test", false) { result = it }
        assertEquals(true, result)

        result = null
        // A paid theme opens the premium dialog instead. Tapping go-premium in the test leaves the
        // user non-premium and the callback uncalled.
        ThemeActions(home, false).onThemeClick(null, Theme2(serverTheme(2, "premium_vip")), "test", false) { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        val premium = ShadowDialog.getLatestDialog()
        assertNotNull(premium.findViewById(R.id.premium_dialog_subtitle_tv))
        premium.findViewById<android.view.View>(R.id.btn_go_premium).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppUtils.isPremium())
        assertNull(result)
    }

    @Test
    fun freeThemeTappedInTheConfigMenuIsApplied() {
        // The theme is saved before start, so the config menu lists it at position 0.
        Theme2(serverTheme(1, "")).saveLocally()
        // The active launcher plugin is cast to LongClickable, and a long click on its view opens
        // the config menu dialog.
        val home = homes.start()
        (home.getActiveDlPlugin() as LongClickable).longClickView!!.performLongClick()
        // tapItem sends real touch events, since item touch listeners do not react to
        // performClick.
        DialogTaps.tapItem(DialogTaps.latest().findViewById(R.id.themeRv)!!, 0)
        assertEquals(0xFF00FF00.toInt(), InternalConfigs(home).getTextColor(ITextureAris.ColorType.BASE, 0))
        assertEquals(0xFF00FF00.toInt(), home.findViewById<TextView>(R.id.console_output).currentTextColor)
    }

    @Test
    fun withPreviewDeliveredALockedThemeIsPreviewedThenTheAppsOwnThemeIsRestored() {
        val home = homes.start()
        // With preview_theme set, declining premium is expected to show the green theme on the
        // console while the stored base colour stays 0.
        homes.remoteValue("preview_theme", "true")
        val shown = home.findViewById<TextView>(R.id.console_output)
        declinePremium(home) {}
        assertEquals(0xFF00FF00.toInt(), shown.currentTextColor)
        assertEquals(0, InternalConfigs(home).getTextColor(ITextureAris.ColorType.BASE, 0))
        // With the network left unfilled, the earn-points tap and 10 s of virtual time are
        // expected to bring back the colour from the stored theme JSON.
        DialogTaps.latest().findViewById<View>(R.id.btn_earn_points)!!.performClick()
        DialogTaps.idle(10000)
        assertEquals(ThemeFiles.loadThemeJson(home)!!.getInt("colorBase"), shown.currentTextColor)
    }

    @After
    fun noFill() {
        // AdNetwork.fill is shared state, so it is reset after each test to keep a filled network
        // from reaching the next one.
        AdNetwork.fill = false
    }

    /** A paid theme whose premium dialog is closed unpaid; with ads, the earn-points dialog follows. */
    private fun declinePremium(home: Home, then: (Boolean) -> Unit) {
        // Paid theme 2 goes through onThemeClick with then as the result callback.
        ThemeActions(home, false).onThemeClick(null, Theme2(serverTheme(2, "premium_vip")), "test", false, then)
        DialogTaps.idle()
        DialogTaps.latest().findViewById<View>(R.id.btn_cancel)!!.performClick()
        DialogTaps.idle()
    }

    @Test
    fun paidThemeIsAppliedAfterAWatchedAd() {
        val home = homes.start()
        AdNetwork.fill = true
        var result: Boolean? = null
        declinePremium(home) { result = it }
        val earn = DialogTaps.latest()
        // The first tap plays the ad, and VIDEO_MS plus one second of virtual time lets it run
        // out. After the ad dialog is dismissed, a second tap on the same earn dialog is expected
        // to report true and apply the green theme.
        earn.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        DialogTaps.idle(AdNetwork.VIDEO_MS + 1000)
        DialogTaps.latest().dismiss()
        DialogTaps.idle(10000)
        earn.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        DialogTaps.idle()
        assertEquals(true, result)
        assertEquals(0xFF00FF00.toInt(), InternalConfigs(home).getTextColor(ITextureAris.ColorType.BASE, 0))
    }

    @Test
    fun aFailedAdOffersTheUpdateWhenRemotelyAsked() {
        val home = homes.start()
        // With the network unfilled and it_ad_fail_to_update set, the failed ad leads to an update
        // dialog, and the callback is never called.
        homes.remoteValue("it_ad_fail_to_update", "true")
        var result: Boolean? = null
        declinePremium(home) { result = it }
        DialogTaps.latest().findViewById<View>(R.id.btn_earn_points)!!.performClick()
        DialogTaps.idle(10000)
        assertNull(result)
        assertNotNull(DialogTaps.latest().findViewById(R.id.btn_update))
    }

    @Test
    fun withRewardedAdsOffAPaidThemeIsAppliedThroughTheStorePage() {
        val home = homes.start()
        // With rewarded ads off, declining premium alone is expected to report true, start a view
        // intent, and apply the green theme.
        homes.remoteValue("rewarded_not_enabled", "true")
        var result: Boolean? = null
        declinePremium(home) { result = it }
        assertEquals(true, result)
        // nextStartedActivity returns null once no intents are left, which ends the sequence; any
        // stops at the first ACTION_VIEW.
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW })
        assertEquals(0xFF00FF00.toInt(), InternalConfigs(home).getTextColor(ITextureAris.ColorType.BASE, 0))
    }

    /**
     * Collects every NewThemeEvent posted while it is registered on the default EventBus.
     */
    class NewThemes {
        val received = ArrayList<NewThemeEvent>()

        @Subscribe
        fun onNewTheme(event: NewThemeEvent) {
            received.add(event)
        }
    }

    @Test
    fun resumeStoresThemesNewerThanTheLocalOnesAndAnnouncesTheNewest() {
        val app = RuntimeEnvironment.getApplication()
        // Local theme 10 exists before start, while theme 11 exists only on the backend, so start
        // is expected to store 11 beside 10. It should announce only 11's preview, which also
        // becomes the hasNewThemes value.
        Theme2(serverTheme(10, "")).saveLocally()
        SaasBackend.with(app)
        serverTheme(11, "premium_vip").save(null)
        val listener = NewThemes()
        EventBus.getDefault().register(listener)

        homes.start()
        // The listener is unregistered right after start, so only events posted during start are
        // kept.
        EventBus.getDefault().unregister(listener)

        val stored = Select().from(Theme2::class.java).execute<Theme2>().map { it.themeId }.sorted()
        assertEquals(listOf(10, 11), stored)
        assertEquals(listOf("https://themes.example/11.png"), listener.received.map { it.preview })
        assertEquals("https://themes.example/11.png", InternalConfigs(app).hasNewThemes())
    }

    @Test
    fun themesAreNotFetchedAgainWithinThePreloadInterval() {
        // Theme 12 reaches the backend only after the first start's fetch, and the pause and
        // resume fall within the preload interval. No second fetch should happen, so the local
        // table stays empty.
        SaasBackend.with(RuntimeEnvironment.getApplication())
        homes.start()
        serverTheme(12, "").save(null)

        homes.controller.pause().resume()
        assertTrue(Select().from(Theme2::class.java).execute<Theme2>().isEmpty())
    }
}
