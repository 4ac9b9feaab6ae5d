/*
 * Checks the values RemoteConfigManager returns without any fetched config. The WithSuffix getters
 * read the app-suffixed key first, so config_version gives 1 when read plainly but 2 with the
 * suffix. A key missing in both forms falls back to the default passed in, here 7.
 */
package config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    @Test
    fun defaultsAreReadWithTheAppSuffixedKeyFirst() {
        val context = RuntimeEnvironment.getApplication()
        val manager = RemoteConfigManager()

        assertEquals(1, manager.getInt("config_version"))
        assertEquals(2, manager.getIntWithSuffix(context, "config_version", 0))
        assertEquals(3, manager.getIntWithSuffix(context, RemoteConfigManager.updateMax, 0))
        assertEquals(7, manager.getIntWithSuffix(context, "no_such_key", 7))
        assertTrue(manager.getBooleanWithSuffix(context, RemoteConfigManager.showBootLog, false))
        assertEquals("", manager.getString(RemoteConfigManager.updateUrl2 + "_1.0"))
    }
}
