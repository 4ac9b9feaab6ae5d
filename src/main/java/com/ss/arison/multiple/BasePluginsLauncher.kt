/*
 * Hosts a row of plugin views under the console launcher and ties their lifecycle to the
 * launcher's. initPlugins builds one plugin per column into the container found in
 * onContentViewSet, taking each slot's type from PluginSlots or from an override list. startPlugin
 * then starts the plugins in order, each one waiting for the previous one to be ready, before the
 * base system starts or a widget slot is shown. Theme, typeface, pause, resume and release calls
 * go to every plugin, and bus events or the host's picker rebuild all plugins or replace one.
 */
package com.ss.arison.multiple

import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.ViewGroup
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.BaseConsoleLauncher
import com.ss.arison.R
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.arison.model.PluginsEnableEvent
import com.ss.arison.plugins.AbsPlugin
import com.ss.arison.plugins.PluginCatalog
import com.ss.arison.plugins.PluginSettings
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.impl.AppUtils
import com.ss.common.Logger
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.utils.DisplayUtil
import org.greenrobot.eventbus.Subscribe

abstract class BasePluginsLauncher : BaseConsoleLauncher(), PluginSettings {

    /**
     * Kept in the same order as pluginContainer's children, so index i-1 in both is slot i.
     * replacePlugin relies on this to swap the entry and the view at one index.
     */
    private val plugins = ArrayList<AbsPlugin>()
    private var pluginContainer: ViewGroup? = null
    /**
     * Set only when a start chain reaches its end. onResume skips resuming the plugins until then.
     */
    private var pluginsStarted = false
    /**
     * Created in onContentViewSet. Every method that dereferences it with !! must run after that.
     */
    private var pluginStore: PluginSlots? = null

    // starts the plugins one after another, then runs the callback
    private fun startPlugin(at: Int, then: () -> Unit) {
        // The recursion ends here once every plugin has reported ready, so the callback runs once
        // per chain. If the list is empty, it runs right away.
        if (at >= plugins.size) {
            Logger.d("BasePluginLauncher", "startPlugin")
            pluginsStarted = true
            then.invoke()
            return
        }

        // Each start is delayed by 100 ms plus 500 ms per index, so index 0 starts after 100 ms
        // and index 2 after 1100 ms. The bound is checked again because a refresh can clear the
        // list while the post is pending.
        getMainHandler().postDelayed({

            if (at < plugins.size)
                plugins[at].whenReady {
                    startPlugin(at + 1, then)
                }
        }, 0L + 100L + at * 500)
    }

    private fun initPlugins(style: Int, overrideTypes: List<Int>? = null) {
        // With plugins turned off, nothing is built. The list stays empty, so startPlugin calls
        // its callback immediately.
        if (false == configurations.showPlugins())
            return

        val dm = that.resources.displayMetrics
        for (i in 1 .. getColumnCount()) {
            // Slots are numbered from 1. The override list covers the first slots by position, and
            // any slot past its end uses the stored type. For example, two overrides on a
            // three-column tablet leave slot 3 with its stored type.
            val type = if (overrideTypes != null && i <= overrideTypes.size) {
                overrideTypes[i - 1]
            } else {
                pluginStore!!.getPluginType(i)
            }
            Logger.d("BasePluginLauncher", "initPlugins: " + type)
            val plugin = PluginCatalog.create(i, type, that, this, pluginContainer!!).apply { prepare() }
            // The lambda captures this slot number, so the picker opens for the right slot.
            plugin.onConfigure = { selectPlugin(i) }
            plugins.add(plugin)
            val params = getLayoutParams(i, dm)
            pluginContainer!!.addView(plugin.getView(style), params)
        }
    }

    private fun refreshPlugins(style: Int, overrideTypes: List<Int>? = null) {
        if (pluginContainer == null)
            return

        // The old plugins are released and their views removed before the rebuild, so the
        // container ends up with exactly one view per column.
        plugins.forEach {
            it.release()
        }

        plugins.clear()
        pluginContainer!!.removeAllViews()
        initPlugins(style, overrideTypes)
        plugins.forEach { it.setThemeTextColor(themeTextColor) }
        startPlugin(0) {
            hidePlugins()
            // When the override list has exactly three entries, the third entry chooses the widget
            // slot. Otherwise the stored console widget id is shown.
            if (null != overrideTypes && overrideTypes.size == 3) {
                showSlot(overrideTypes[2])
            } else {
                showSlot()
            }
        }
    }

    /**
     * The default is read at call time from the stored console widget.
     */
    fun showSlot(slot: Int = configurations.consoleWidgetId) {
        // Runs the widget pipe with the slot appended to its executable as a widgetId query.
        runWhenReady(0) {
            Logger.d("BasePluginLauncher", "show slot: $slot")
            val widgetPipe = pipeManager.getBasePipeById(58)
            val pipe = Pipe(widgetPipe.defaultPipe)
            pipe.setExecutable("?widgetId=$slot")
            pipe.startExecution()
        }
    }

    // The host's picker for the slot: a preview is shown but not stored, a final (reset) choice is.
    private fun selectPlugin(slot: Int) {
        // The stored type is captured before any preview, because replacePlugin overwrites the
        // store.
        val applied = pluginStore!!.getPluginType(slot)
        (that as IConfigBridge).selectPlugins(slot, applied) { type, reset ->
            replacePlugin(slot, type)
            // replacePlugin has just saved the previewed type. Unless the choice is final, the
            // earlier type is written back, so only the view changes.
            if (!reset) pluginStore!!.savePluginAt(slot, applied)
        }
    }

    open fun getLayoutParams(i: Int, dm: DisplayMetrics = that.resources.displayMetrics): ViewGroup.LayoutParams {
        val limit = getColumnCount()
        val size = DisplayUtil.dip2px(that, 1f)

        val width: Int
        val pad = size.toInt()

        // In landscape, the height is the length divided among the columns.
        if (that.resources.getBoolean(R.bool.landscape)) {
            width = dm.heightPixels
        } else {
            width = dm.widthPixels
        }

        // Each square gets an equal share minus the padding times the column count. For example,
        // 1080 px across 2 columns with a 3 px pad gives 540 - 6 = 534 px.
        val w = width / limit - pad * limit

        val params = ViewGroup.MarginLayoutParams(w, w)
        params.setMargins(pad, pad, pad, pad)
        return params
    }

    open fun getColumnCount(): Int {
        return if (resources.getBoolean(R.bool.isTablet)) 3 else 2
    }

    fun hidePlugins() {
        // Pro users keep their plugins visible; every other user has all plugins hidden.
        if (AppUtils.isProVersion())
            return

        //default hide plugins
        plugins.forEach {
            it.setShown(false)
        }
    }

    fun unlockAllPlugins() {
        plugins.forEach {
            it.callFunction("unlockAll") {

            }
        }
    }

    //region override functions
    override fun startSystem(then: () -> Unit) {
        // With a container, the base system starts only after every plugin is ready. Without one,
        // it starts directly.
        if (pluginContainer != null) {
            startPlugin(0) {
                super.startSystem(then)
            }
        }else {
            super.startSystem(then)
        }
    }

    override fun reloadSystem() {
        super.reloadSystem()
        if (pluginContainer != null) {
            startPlugin(0) {
            }
        }
    }

    override fun onSystemReady() {
        super.onSystemReady()
        showSlot()
    }

    override fun setupConsoleThemeColor(light: Int, dark: Int) {
        super.setupConsoleThemeColor(light, dark)
        plugins.forEach {
            it.setConsoleThemeColor(light, dark)
        }
    }

    override fun setupThemeColor(color: Int) {
        super.setupThemeColor(color)
        plugins.forEach {
            it.setThemeTextColor(color)
        }
    }

    override fun applyTypeface(typeface: Typeface) {
        super.applyTypeface(typeface)
        plugins.forEach {
            it.setTypeface(typeface)
        }
    }

    override fun onContentViewSet() {
        super.onContentViewSet()
        // Must be created before initPlugins and before any getSetting or putSetting call.
        pluginStore = PluginSlots(that)

        // For this profile, a pending agent_profile value is copied into the plugin store, then
        // blanked in the configuration so the copy happens only once.
        if (AppUtils.getUserProfile(that) == "coulson") {
            val agent_profile = configurations.getString("agent_profile", "")
            printLog("agent->$agent_profile")
            if (agent_profile.isNotEmpty()) {
                pluginStore!!.putString("agent_profile", agent_profile)
                configurations.set("agent_profile", "")
            }
        }

        // If the layout lacks this view, the container stays null. That disables plugin building,
        // refreshes and the start chain.
        pluginContainer = findViewById(R.id.plugins)
        applyConsoleStyle(configurations.getConsoleStyle())

        if (pluginContainer != null)
            initPlugins(getCurrentConsoleStyle())
    }

    override fun onResume() {
        super.onResume()
        Logger.d("BasePluginLauncher", "onResume: " + plugins.size)
        if (pluginsStarted) {
            Logger.d("BasePluginLauncher", "resume plugins: " + plugins.size)
            plugins.forEach {
                it.resume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        plugins.forEach {
            it.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        plugins.forEach { it.release() }
    }
    //endregion

    @Subscribe
    fun onPluginsChanged(event: PluginsEvent) {
        refreshPlugins(getCurrentConsoleStyle(), event.plugins)
    }

    @Subscribe
    fun onPluginsEnableChangeEvent(event: PluginsEnableEvent) {
        if (event.enabled) {
            // Enabling rebuilds everything. Disabling releases and drops the plugins but keeps the
            // container for a later rebuild.
            refreshPlugins(getCurrentConsoleStyle())
        } else {
            plugins.forEach {
                it.release()
            }
            plugins.clear()
            pluginContainer?.removeAllViews()
        }
    }

    override fun onConsoleStyleChanged(event: ConsoleStyleEvent) {
        super.onConsoleStyleChanged(event)
        refreshPlugins(getCurrentConsoleStyle())
    }

    override fun getSetting(key: String): String {
        return pluginStore!!.getString(key)
    }

    override fun putSetting(key: String, value: String) {
        pluginStore!!.putString(key, value)
    }

    override fun replacePlugin(position: Int, type: Int) {
        pluginStore!!.savePluginAt(position, type)

        // Slots are 1-based, while the list and the container's children are 0-based.
        val removePosition = position - 1
        plugins[removePosition].apply {
            pause()
            release()
        }.run {
            plugins.removeAt(removePosition)
        }

        // The new plugin keeps the slot number and is wired to the picker. Its view goes in at the
        // old index, so list order still matches view order.
        PluginCatalog.create(position, type, that, this, pluginContainer!!).apply {
            prepare()
            onConfigure = { selectPlugin(position) }
            val pluginView = getView(configurations.getConsoleStyle())
            setThemeTextColor(themeTextColor)

            pluginContainer!!.removeViewAt(removePosition)
            pluginContainer!!.addView(pluginView, removePosition, getLayoutParams(position))

            whenReady {
                // A type of -1 stays in the slot but is hidden once the plugin is ready.
                if (type == -1) {
                    setShown(false)
                }
            }
            plugins.add(removePosition, this)
        }
    }
}
