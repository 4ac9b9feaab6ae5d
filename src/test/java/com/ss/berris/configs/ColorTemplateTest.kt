/*
 * Checks the colour template dialog. Tapping a template previews it by posting ColorSetting events
 * without storing anything, done stores it, and closing after a preview asks whether to keep it.
 * The test class subscribes itself to the default EventBus once Home has started, records each
 * ColorSetting and keyboard text colour event, and unregisters after every test.
 */
package com.ss.berris.configs

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import aris.hacker.launcher.ironman2.R
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.KeyboardDefaults
import com.ss.arison.model.ColorSetting
import com.ss.berris.configs.events.KeyboardTextColorEvent
import com.ss.berris.home.Home
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import com.ss.berris.home.HomeRule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorTemplateTest {

    @get:Rule
    val homes = HomeRule()

    private val posted = ArrayList<ColorSetting>()

    @Subscribe
    fun onColor(event: ColorSetting) {
        posted.add(event)
    }

    private val keyLabels = ArrayList<Int>()

    @Subscribe
    fun onKeyLabel(event: KeyboardTextColorEvent) {
        keyLabels.add(event.color)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun openTemplates(): Home {
        val home = homes.start()
        // Registration comes after Home starts, so events Home posts while starting are not
        // recorded.
        EventBus.getDefault().register(this)
        home.selectColorTemplate("test")
        idle()
        return home
    }

    @Test
    fun templateTapPreviewsAndDoneStores() {
        val home = openTemplates()
        // Template index 2 is the one tapped below, so its colours are the expected values.
        val template = ColorTemplates.getTemplates()[2]

        tapItem(latest().findViewById(R.id.colorRecyclerView)!!, 2)

        // The preview posts the template's base colour, while the stored base colour stays at 0,
        // the default passed to the read.
        assertTrue(posted.any { it.type == ITextureAris.ColorType.BASE && it.color == template.baseColor })
        assertEquals(0, home.getInternalConfigs().getTextColor(ITextureAris.ColorType.BASE, 0))

        latest().findViewById<View>(R.id.btn_done)!!.performClick()
        idle()

        // Done stores both the base and pipe colours of the tapped template.
        assertEquals(template.baseColor, home.getInternalConfigs().getTextColor(ITextureAris.ColorType.BASE, 0))
        assertEquals(template.pipeColor, home.getInternalConfigs().getTextColor(ITextureAris.ColorType.PIPE, 0))

        // reopened and closed untouched, nothing is asked again
        home.selectColorTemplate("test")
        idle()
        val reopened = latest()
        reopened.dismiss()
        idle()
        assertSame(reopened, latest())
    }

    @Test
    fun closingAPreviewAsksAndNoRestoresTheStoredColours() {
        val home = openTemplates()
        tapItem(latest().findViewById(R.id.colorRecyclerView)!!, 1)
        latest().dismiss()
        idle()

        // Both lists are cleared so only what the negative answer posts is checked. The stored
        // base colour stays 0, and the posted base colour must differ from template 1's.
        posted.clear()
        keyLabels.clear()
        val ask = latest() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()

        assertEquals(0, home.getInternalConfigs().getTextColor(ITextureAris.ColorType.BASE, 0))
        assertTrue(posted.any { it.type == ITextureAris.ColorType.BASE && it.color != ColorTemplates.getTemplates()[1].baseColor })
        // Exactly one keyboard text colour is posted, the KeyboardDefaults value.
        assertEquals(listOf(KeyboardDefaults().textColor), keyLabels)
    }
}
