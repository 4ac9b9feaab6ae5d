/*
 * Keeps an in-memory list of launchable apps as pipes and launches them by package. The list is
 * empty until load runs; a package receiver registered at construction reloads it on each install
 * or removal and then announces the package on the bus. The companion opens the system uninstall
 * or app-details screen for a package.
 */
package indi.shinado.piping.pipes.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.Settings
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import org.greenrobot.eventbus.EventBus

/**
 * Base pipe 2: the installed apps with a launcher activity; a pipe's executable is the package.
 */
class AppManager(appContext: Context) : BasePipe(ID) {

    private var apps: List<Pipe> = emptyList()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without a package uri are ignored and do not reload.
            val pkg = intent.data?.schemeSpecificPart ?: return
            load()
            // The filter only admits added and removed, so any other action here is a removal.
            if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                EventBus.getDefault().post(OnAppAddEvent(pkg))
            } else {
                EventBus.getDefault().post(OnAppRemoveEvent(pkg))
            }
        }
    }

    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        appContext.registerReceiver(receiver, filter)
    }

    override val all: List<Pipe>
        get() = apps

    /**
     * Reads the launcher activities again, one pipe per package, by label.
     */
    fun load() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val pm = context.packageManager
        // An app with several launcher activities keeps only the first activity's label; sorting
        // ignores case, so "camera" comes before "Maps".
        apps = pm.queryIntentActivities(intent, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { Pipe(ID, it.loadLabel(pm).toString(), it.activityInfo.packageName, this) }
            .sortedBy { it.displayName.lowercase() }
    }

    override fun execute(pipe: Pipe) {
        // Returns without effect when the package has no launch intent.
        val intent = context.packageManager.getLaunchIntentForPackage(pipe.executable) ?: return
        // NEW_TASK lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        const val ID = 2

        fun uninstall(context: Context, pkg: String) {
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$pkg"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun info(context: Context, pkg: String) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
