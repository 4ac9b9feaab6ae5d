/*
 * Drives the Home activity under Robolectric with a fake contacts provider. It checks that contact
 * results follow the enable and disable events, and that an instant-run change event searches the
 * current input again. Setup grants the contacts permission, registers the provider under the
 * contacts authority, builds Home and drains the main looper. The test posts EventBus events,
 * types through the on-screen keyboard and reads the result list's adapter data. Order matters:
 * "ali" is typed last before the script step, and the final assertion relies on that text still
 * being in the input.
 */
package com.ss.arison

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.berris.configs.contacts.DisableContactEvent
import com.ss.berris.configs.contacts.EnableContactEvent
import com.ss.berris.home.Home
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LauncherSettingsEventsTest {

    private lateinit var controller: ActivityController<Home>
    private lateinit var host: Home

    @Before
    fun start() {
        // The permission and the provider are put in place before Home is built in the next steps,
        // so any contact query Home makes can already read the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(OneContact::class.java, ContactsContract.AUTHORITY)
        controller = Robolectric.buildActivity(Home::class.java).setup()
        host = controller.get()
        // Two passes of ten simulated seconds each give delayed work queued during the first pass
        // more clock time to run before the test begins.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
    }

    @After
    fun stop() {
        // Takes Home through pause, stop and destroy so no live activity is left after the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun contactsFollowTheirSettingAndInstantRunSearchesTheInputAgain() {
        EventBus.getDefault().post(EnableContactEvent())
        type("ali")
        // With contacts enabled, "ali" matches only the provider's single row, so the list holds
        // exactly that display name.
        assertEquals(listOf("Alice Example"), results().map { it.displayName })
        // Tapping the first row should open the contact with a view intent. The URI ends in 7, the
        // _ID the fake provider returns.
        resultViews().first().performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("content://com.android.contacts/contacts/7", opened.dataString)

        EventBus.getDefault().post(DisableContactEvent())
        type("ali")
        // After the disable event, the same input must give an empty list even though the provider
        // still answers.
        assertTrue(results().isEmpty())

        // Stores a script entity named "alina" and then posts the event with no typing. The result
        // is expected only because the event re-runs the search on the "ali" still in the input.
        ScriptEntity.save(ScriptEntity(ScriptConvertor.getScript(2, "com.example.notes"), "alina"))
        EventBus.getDefault().post(InstantRunChangeEvent())
        idle()
        assertEquals(listOf("alina"), results().map { it.displayName })
    }

    /**
     * Answers every query with one row, id 7 and name "Alice Example", whatever the uri,
     * projection, selection or sort. Type lookups and inserts return null, and delete and update
     * report zero rows.
     */
    class OneContact : ContentProvider() {
        override fun onCreate(): Boolean = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)).apply {
                addRow(arrayOf<Any>(7L, "Alice Example"))
            }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = 0
    }

    /**
     * Gathers every key from each row of the keyboard and clicks the key whose label equals each
     * character. If no key has that label, first throws NoSuchElementException.
     */
    private fun type(text: String) {
        val keyboard = host.findViewById<ViewGroup>(R.id.home_keyboard)
        val keys = (0 until keyboard.childCount).flatMap { row ->
            val line = keyboard.getChildAt(row) as ViewGroup
            (0 until line.childCount).map { line.getChildAt(it) as TextView }
        }
        text.forEach { c -> keys.first { it.text == c.toString() }.performClick() }
        idle()
    }

    /**
     * Returns the pipes bound to the result list's adapter, not the views on screen, so rows that
     * are not laid out still count.
     */
    private fun results(): List<Pipe> {
        @Suppress("UNCHECKED_CAST")
        return (host.findViewById<RecyclerView>(R.id.selections).adapter as BaseQuickAdapter<Pipe, *>).data
    }

    /**
     * Only attached child views are returned, so rows the RecyclerView has not laid out are
     * absent.
     */
    private fun resultViews(): List<View> {
        val list = host.findViewById<RecyclerView>(R.id.selections)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Runs the main-looper tasks that fall due within one simulated second.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
