/*
 * Exercises the tutorial launcher inside Home end to end: keyboard typing, result lists, dragging
 * within the result list, the app drawer and dock, theme previews, the back key and file windows.
 * Two fake apps with launcher intent filters are installed in the shadow package manager before
 * HomeRule starts Home, so the launcher's app entries can include them. Helpers read the result
 * RecyclerView's adapter data and attached rows, and build MotionEvents at view centres. They
 * settle work through DialogTaps.idle. Asynchronous loads are polled with waitFor, which gives up
 * silently and leaves the following assertion to fail.
 */
package com.ss.arison

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.berris.home.DialogTaps
import com.ss.berris.home.Home
import com.ss.berris.home.HomeRule
import com.ss.arison.model.NewThemeEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.greenrobot.eventbus.EventBus
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @get:Rule
    val homes = HomeRule()

    private lateinit var host: Home
    private lateinit var launcher: A3isTutorialLauncher

    @Before
    fun start() {
        // Both apps must be installed before Home starts, since the launcher reads the package
        // manager as it comes up.
        installApp("com.example.notes", "Notes")
        installApp("com.example.maps", "Maps")
        host = homes.start()
        // The cast throws ClassCastException if Home loads another plugin, and every test needs
        // the tutorial launcher's members.
        launcher = host.remotePlugin as A3isTutorialLauncher
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun typingAnAppsNameShowsItAndATapStartsIt() {
        type("not")
        // Typing "not" through real touches must put Notes first, and tapping that row must start
        // an activity in its package.
        assertEquals("Notes", results().first().displayName)

        resultViews().first().performClick()
        val started = shadowOf(host).nextStartedActivity
        // Accepts either an explicit component or just a package on the started intent.
        assertEquals("com.example.notes", started.component?.packageName ?: started.`package`)
    }

    @Test
    fun aResultChainedToAPreviousPipeShowsThatPipeBeforeIt() {
        val notes = app("Notes")
        // Only Maps is passed, with Notes set as its previous pipe. The result view is expected to
        // list Notes ahead of it.
        launcher.resultView.displayResult(listOf(app("Maps").apply { previous.set(notes) }))
        assertEquals(listOf("Notes", "Maps"), results().map { it.displayName })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aDraggedResultStillStartsItsOwnApp() {
        // Notes then Maps are shown, and the looper is idled so both rows have view holders at
        // positions 0 and 1.
        launcher.resultView.displayResult(listOf(app("Notes"), app("Maps")))
        idle()
        val list = host.findViewById<RecyclerView>(R.id.selections)
        (list.adapter as BaseItemDraggableAdapter<*, *>).onItemDragMoving(
                list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        idle()

        // Clicking position 1 after the move must still start Notes, so the click has to use the
        // row's current item rather than where it started.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals("com.example.notes", started.component?.packageName ?: started.`package`)
    }

    @Test
    fun appsOpensTheDrawerAndOnlyAnAppDroppedOnTheDockIsKept() {
        host.findViewById<View>(R.id.btn_app_drawer).performClick()
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.app_drawer).visibility)

        // Finds Notes by display name among all entries of base pipe 2. If the install in start
        // did not reach the launcher, first throws.
        val notes = launcher.pipeManager.getBasePipeById(2).all.first { it.displayName == "Notes" }
        // A release at (1, 1), near the window's top-left corner and away from the dock.
        // Afterwards the dock must still hold only the "themes" entry.
        val outside = motion(MotionEvent.ACTION_UP, 1f, 1f)
        launcher.onDragMoved(outside)
        launcher.onPipeReleased(notes, outside)
        idle()
        assertEquals(listOf("themes"), results().map { it.displayName })

        val dock = host.findViewById<View>(R.id.selections)
        val at = IntArray(2).also { dock.getLocationInWindow(it) }
        // 24 dp converted to pixels (24 px at density 1, 72 px at density 3) and added to the
        // drop's y, so the drop lands that far below the dock's vertical centre.
        val offset = (24 * host.resources.displayMetrics.density).toInt()
        val drop = motion(MotionEvent.ACTION_UP, at[0] + dock.width / 2f, at[1] + dock.height / 2f + offset)
        // Drag-ended, moved and released are sent at the same point in this order. The dock should
        // then contain a result with id 18 named Notes.
        launcher.onDragEnded(drop)
        launcher.onDragMoved(drop)
        launcher.onPipeReleased(notes, drop)
        idle()

        assertTrue(results().any { it.id == 18 && it.displayName == "Notes" })
    }

    @Test
    fun aNewThemeShowsItsPreviewOverTheThemesAliasInTheDock() {
        EventBus.getDefault().post(NewThemeEvent(1, "drawable://" + R.drawable.ic_p_keyboard))
        val previews = host.findViewById<ViewGroup>(R.id.theme_preview_container)
        waitFor { previews.childCount == 1 }

        assertNotNull(previews.getChildAt(0).findViewById<ImageView>(R.id.theme_preview).drawable)
    }

    @Test
    fun backHidesTheKeyboardAndTheKeyboardButtonBringsItBack() {
        val keyboard = host.findViewById<View>(R.id.home_keyboard)
        val button = host.findViewById<View>(R.id.btn_keyboard)

        // Back must hide the keyboard and show the keyboard button, and clicking the button must
        // swap them back.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, keyboard.visibility)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        assertEquals(View.VISIBLE, keyboard.visibility)
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun foldersTextAndImagesOpenInWindows() {
        // Read access is granted before any file is opened, because the windows read files from
        // app storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "docs").apply { mkdirs() }
        val text = File(folder, "notes.txt").apply { writeText("hello from a file") }
        val image = File(folder, "photo.png").apply { writeBytes(ByteArray(8)) }
        val windows = host.findViewById<ViewGroup>(R.id.new_window_place_holder)

        // Opening the folder adds the first window. Its listing loads asynchronously, and the two
        // files are expected in name order, notes.txt then photo.png.
        launcher.displayFolder(folder)
        val list = windows.getChildAt(0).findViewById<ViewGroup>(R.id.window_content).getChildAt(0) as RecyclerView
        waitFor { (list.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        assertEquals(listOf("notes.txt", "photo.png"), (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as ArisFile).label })

        // A text file opens a second window whose texts include the file content. The image below
        // opens a third window with its image view shown.
        launcher.execute(mutableListOf(ArisFile(text, text.name)), 0)
        assertEquals(2, windows.childCount)
        assertTrue(DialogTaps.texts(windows.getChildAt(1)).contains("hello from a file"))

        launcher.execute(mutableListOf(ArisFile(image, image.name)), 0)
        assertEquals(3, windows.childCount)
        assertEquals(View.VISIBLE, windows.getChildAt(2).findViewById<View>(R.id.display_image).visibility)
    }

    @Test
    fun shareSendsTheFileItsOwnPreviewShows() {
        val folder = File(RuntimeEnvironment.getApplication().filesDir, "media").apply { mkdirs() }
        // Three eight-byte files named png, mp4 and png. Only names and extensions differ, so the
        // share type can only come from the name.
        val files = listOf("a.png", "b.mp4", "c.png").map { ArisFile(File(folder, it).apply { writeBytes(ByteArray(8)) }, it) }
        val windows = host.findViewById<ViewGroup>(R.id.new_window_place_holder)
        // Opens the viewer at index 0 and presses next so it shows b.mp4, then executes the list
        // again at index 2. The first window's share button must still send b.mp4 with type
        // video/mp4, the file that window shows.
        launcher.execute(files.toMutableList(), 0)
        windows.getChildAt(0).findViewById<View>(R.id.btn_next).performClick()
        launcher.execute(files.toMutableList(), 2)

        windows.getChildAt(0).findViewById<ViewGroup>(R.id.window_buttons).getChildAt(0).performClick()
        val shared = shadowOf(host).nextStartedActivity
        assertEquals("video/mp4", shared.type)
        assertEquals("b.mp4", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }

    /**
     * Builds a Pipe from the base pipe 2 entry with that display name. First throws if no entry
     * matches.
     */
    private fun app(name: String) = Pipe(launcher.pipeManager.getBasePipeById(2).all.first { it.displayName == name })

    /**
     * Registers a package with a label and a Main activity answering ACTION_MAIN with
     * CATEGORY_LAUNCHER, the pair that launcher queries for startable apps match.
     */
    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun keys(): List<TextView> {
        val keyboard = host.findViewById<ViewGroup>(R.id.home_keyboard)
        return (0 until keyboard.childCount).flatMap { row ->
            val keys = keyboard.getChildAt(row) as ViewGroup
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }
        }
    }

    /** Types by touching the centre of each key, as a finger does. */
    private fun type(text: String) {
        // Sends a down and then an up event at each key's centre, in window coordinates, through
        // the decor view. The key is then reached by normal touch dispatch rather than a direct
        // click.
        text.forEach { c ->
            val key = keys().first { it.text == c.toString() }
            val at = IntArray(2).also { key.getLocationInWindow(it) }
            val x = at[0] + key.width / 2f
            val y = at[1] + key.height / 2f
            host.window.decorView.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, x, y))
            host.window.decorView.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, x, y))
        }
        idle()
    }

    private fun results(): List<Pipe> {
        val list = host.findViewById<RecyclerView>(R.id.selections)
        @Suppress("UNCHECKED_CAST")
        return (list.adapter as BaseQuickAdapter<Pipe, *>).data
    }

    private fun resultViews(): List<View> {
        val list = host.findViewById<RecyclerView>(R.id.selections)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Uses now for both the down time and the event time, with no meta state.
     */
    private fun motion(action: Int, x: Float, y: Float): MotionEvent =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)

    /**
     * Runs up to 100 rounds of an idle plus a 20 ms real sleep. It returns early once the
     * condition holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    /**
     * Settles pending main-thread work through DialogTaps with an argument of 1000.
     */
    private fun idle() = DialogTaps.idle(1000)
}
