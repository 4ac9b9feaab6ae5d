/*
 * Exercises PipeManager against three launcher activities installed into the shadow package
 * manager and a RecordingConsole. The console keeps the last results list and the last file
 * opened. Searches, aliases, script pipes and the run-script push are checked through what the
 * console records, what ScriptExecutor resolves and which activities were started. setUp installs
 * the apps before the manager is built, and then hands the manager back to the console, which
 * returns it from getPipeManager.
 */
package indi.shinado.piping.pipes.core

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.view.View
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.berris.home.DialogTaps
import com.ss.berris.home.HomeRule
import fcm.FcmPayload
import indi.shinado.piping.pipes.impl.manage.AddPipe
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PipeManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val console = RecordingConsole()
    /**
     * Assigned in setUp, after the apps are installed.
     */
    private lateinit var manager: PipeManager

    @get:Rule
    val homes = HomeRule()

    @Before
    fun setUp() {
        // Camera and My Camera both contain "cam", but only Camera starts with it; Notes matches
        // neither.
        install("com.example.camera", "Camera")
        install("com.example.mycam", "My Camera")
        install("com.example.notes", "Notes")
        manager = PipeManager(context, console, console)
        console.manager = manager
    }

    private fun install(pkg: String, label: String) {
        // Each app is an activity with a MAIN/LAUNCHER filter and a label, and that label is the
        // displayName asserted in searches.
        val shadow = shadowOf(context.packageManager)
        val component = ComponentName(pkg, "$pkg.Main")
        shadow.addActivityIfNotPresent(component).nonLocalizedLabel = label
        shadow.addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun typedInputFindsAppsStartingWithItFirst() {
        manager.start()
        // With no input, start shows only the themes entry.
        assertEquals(listOf("themes"), console.results.map { it.displayName })

        manager.search("cam")
        // Camera, which starts with the input, is listed before My Camera, which only contains it.
        assertEquals(listOf("Camera", "My Camera"), console.results.map { it.displayName })
        assertEquals("com.example.camera", console.results[0].executable)

        manager.search("zzz")
        assertEquals(emptyList<Pipe>(), console.results)

        // a notification's package names its app, as NotificationConsoleWidget looks it up
        val notes = PRI("pipe").addId(2).addExecutable("com.example.notes").toString()
        // The pipe is resolved by the package in its executable; a package that is not installed
        // resolves to null.
        assertEquals("Notes", ScriptExecutor.getPipe(manager, notes)!!.displayName)
        assertNull(ScriptExecutor.getPipe(manager, PRI("pipe").addId(2).addExecutable("com.example.gone").toString()))
    }

    @Test
    fun aliasesAreAddedOrderedRunAndRemoved() {
        manager.start()
        manager.search("notes")
        val notes = console.results[0]
        // One alias is added from a search result, and another is saved through the base pipe with
        // id 27 as a script named cam. Both are listed after themes.
        manager.addAlias(notes)
        (manager.getBasePipeById(27) as AddPipe).save(ScriptEntity(PRI("pipe").addId(2).addExecutable("com.example.camera").toString(), "cam"), null)

        val aliases = (manager.getBasePipeById(18) as AliasPipe).all
        assertEquals(listOf("themes", "Notes", "cam"), aliases.map { it.displayName })

        // dragged from the last place to the first, as the result view saves it
        ScriptEntity.update(aliases[2].executable, 0)
        ScriptEntity.update(aliases[0].executable, 1)
        ScriptEntity.update(aliases[1].executable, 2)
        // Starting again lists the aliases in their newly stored order.
        manager.start()
        assertEquals(listOf("cam", "themes", "Notes"), console.results.map { it.displayName })

        // Running the cam alias starts the camera app, and convert resolves its script to that
        // same package.
        console.results[0].startExecution()
        assertEquals("com.example.camera", shadowOf(context).nextStartedActivity.component!!.packageName)
        assertEquals("com.example.camera", ScriptExecutor.convert(manager, console.results[0].executable).executable)

        // Removing the alias from the folder also refreshes the console's results.
        manager.removeFromFolder(console.results[0])
        assertEquals(listOf("themes", "Notes"), console.results.map { it.displayName })
    }

    @Test
    fun widgetAndFilePipesRunTheirScripts() {
        val posted = ArrayList<Int>()
        // A throwaway subscriber collects widget ids for this one call. Unregistering in finally
        // keeps it off the bus even if execute throws.
        val subscriber = object {
            @Subscribe
            fun onWidget(event: ConsoleWidgetEvent) {
                posted.add(event.widgetId)
            }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // The script for base pipe 58, carrying widgetId=3 in its executable, must post one
            // ConsoleWidgetEvent with id 3.
            ScriptExecutor.execute(manager, PRI("pipe").addId(58).addExecutable("?widgetId=3").toString())
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        assertEquals(listOf(3), posted)

        // The default pipe with id 78, given a file path, hands the console an ArisFile for that
        // file, labelled with its name.
        val pipe = manager.getDefaultPipeById(78)
        pipe.executable = "/sdcard/Download/a.txt"
        pipe.startExecution()
        assertEquals(File("/sdcard/Download/a.txt"), console.opened!!.file)
        assertEquals("a.txt", console.opened!!.label)
    }

    @Test
    fun aRunScriptPushRunsBasePipe54OnlyWhenTheLauncherHoldsIt() {
        val home = homes.start()
        // The same intent is sent twice. The first time, the plugin's manager holds no base pipe
        // 54, and the push must pass without error. The second time, after one is added, it runs
        // once with an empty executable.
        val run = Intent().putExtra("flag", FcmPayload.FLAG_RUN_SCRIPT)
        homes.controller.newIntent(run)
        DialogTaps.idle()

        val ran = ArrayList<String>()
        (home.getActiveDlPlugin() as A3isTutorialLauncher).pipeManager.addBasePipe(object : BasePipe(54) {
            override fun execute(pipe: Pipe) {
                ran.add(pipe.executable)
            }
        })
        homes.controller.newIntent(run)
        DialogTaps.idle()
        assertEquals(listOf(""), ran)
    }

    /**
     * Implements both console interfaces with no-ops, except for the calls the tests read:
     * onResult keeps the latest list, and execute(files, which) keeps the chosen file.
     */
    class RecordingConsole : AdvanceConsole, IConsoleHelper {
        /**
         * Set after construction, because PipeManager takes this console in its constructor.
         */
        lateinit var manager: PipeManager
        var results: List<Pipe> = emptyList()
        var opened: ArisFile? = null

        override fun getPipeManager(): AbsPipeManager = manager
        override fun requestPermission(permissions: Array<String>, callback: PermissionCallback) {}
        override fun getTypeface(): Typeface = Typeface.DEFAULT
        override fun getTextColor(): Int = 0
        override fun displayInitText(then: Runnable) {}
        override fun onEnter(pipe: Pipe, from: String) {}
        override fun execute(files: List<ArisFile>, which: Int) {
            opened = files[which]
        }
        override fun displayFolder(folder: File) {}
        override fun createOverlay(view: View, pipe: Pipe?, width: Int, height: Int, x: Int, y: Int,
                                   callback: AdvanceConsole.ViewEventCallback): Overlay? = null
        override fun input(input: String) {}
        override fun onResult(results: List<Pipe>) {
            this.results = results
        }
        override fun execute(pipe: Pipe) {}
        override fun reset() {}
    }
}
