package indi.shinado.piping.config

import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InternalConfigsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsRoundTripPerColourTypeAndPackage() {
        val configs = InternalConfigs(context, context.packageName)
        configs.setTextColor(ColorType.PIPE, 0xFF112233.toInt())
        configs.consoleStyle = 3
        configs.setStartUpItems("3;7;")
        configs.setKeyboardButtonColor(5)

        val read = InternalConfigs(context)
        assertEquals(0xFF112233.toInt(), read.getTextColor(ColorType.PIPE, 0))
        assertEquals(9, read.getTextColor(ColorType.BASE, 9))
        assertEquals(3, read.getConsoleStyle())
        assertEquals("3;7;", read.startUpItems)
        assertEquals(9, InternalConfigs(context, "other.package").getTextColor(ColorType.PIPE, 9))

        read.restoreKeyboardStyle()
        assertEquals(1, read.getKeyboardButtonColor(1))
    }

    @Test
    fun campaignsFirstTimesAndAppliedThemesAreCounted() {
        val configs = InternalConfigs(context)
        assertEquals(0, configs.getCampaignDisplayTimes("update_show_count"))
        assertEquals(0L, configs.getCampaignLastDisplayTime("update_show_count"))
        configs.updateCampaignLastDisplayTime("update_show_count")
        configs.updateCampaignLastDisplayTime("update_show_count")
        assertEquals(2, configs.getCampaignDisplayTimes("update_show_count"))
        assertTrue(configs.getCampaignLastDisplayTime("update_show_count") > 0)

        assertTrue(configs.isFirstTimeUsing("display_free_theme0"))
        assertFalse(configs.isFirstTimeUsing("display_free_theme0"))
        assertTrue(configs.isFirstTimeUsing("display_free_theme1"))

        assertEquals("12;", configs.applyTheme(12))
        assertEquals("2;", configs.applyTheme(2))
        assertEquals("12;", configs.applyTheme(12))
        assertEquals(2, configs.appliedThemesCount)
    }
}
