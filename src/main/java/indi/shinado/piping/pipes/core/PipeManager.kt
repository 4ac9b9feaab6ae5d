package indi.shinado.piping.pipes.core

import android.content.Context
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.arison.model.ConsoleWidgetEvent
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.impl.manage.AddPipe
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.pipes.system.ContactManager
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The launcher's pipes: aliases (18), apps (2), contacts (3, when on), themes (19), add alias (27), console widget (58)
 * and open file (78). With no input it shows the aliases.
 */
class PipeManager(context: Context, private val console: Console, helper: IConsoleHelper) :
    AbsPipeManager(context, helper) {

    private val apps = AppManager(context)
    private val contacts = ContactManager()

    init {
        ScriptEntity.attach(context)
        addBasePipe(AliasPipe())
        addBasePipe(apps)
        addBasePipe(contacts)
        addBasePipe(ThemesPipe())
        addBasePipe(AddPipe())
        addBasePipe(WidgetPipe())
        addBasePipe(FilePipe())
        // the dock starts with the themes
        if (!ScriptEntity.hasSaved()) {
            ScriptEntity.save(ScriptEntity(ScriptConvertor.getScript(ThemesPipe.ID, ""), "themes"))
        }
    }

    override fun start() {
        apps.load()
        contacts.load(InternalConfigs(context).getBoolean(CONTACTS, false))
        helper.onResult(getBasePipeById(AliasPipe.ID).all)
    }

    override fun addAlias(pipe: Pipe) {
        (getBasePipeById(AddPipe.ID) as AddPipe).save(
            ScriptEntity(ScriptConvertor.getScript(pipe), pipe.displayName), null
        )
    }

    /**
     * Turns listing the contacts in the search on or off.
     */
    fun setContactsEnabled(on: Boolean) {
        InternalConfigs(context).set(CONTACTS, on)
        contacts.load(on)
    }

    /**
     * Removes an alias, then shows the aliases left.
     */
    fun removeFromFolder(pipe: Pipe) {
        ScriptEntity.delete(pipe.executable)
        start()
    }

    /**
     * Base pipe 19: opens the themes.
     */
    private class ThemesPipe : BasePipe(ID) {
        override fun execute(pipe: Pipe) {
            (context as IConfigBridge).displayThemes("pipe")
        }

        companion object {
            const val ID = 19
        }
    }

    /**
     * Base pipe 58: "?widgetId=N" shows console widget N.
     */
    private class WidgetPipe : BasePipe(58) {
        override fun execute(pipe: Pipe) {
            val id = pipe.executable.substringAfter("widgetId=", "").substringBefore("&").toIntOrNull()
            if (id != null) EventBus.getDefault().post(ConsoleWidgetEvent(id))
        }
    }

    /**
     * Base pipe 78: opens the file or folder at the path.
     */
    private inner class FilePipe : BasePipe(78) {
        override fun execute(pipe: Pipe) {
            val file = File(pipe.executable)
            (console as AdvanceConsole).execute(mutableListOf(ArisFile(file, file.name)), 0)
        }
    }

    companion object {
        const val CONTACTS = "contacts"
    }
}
