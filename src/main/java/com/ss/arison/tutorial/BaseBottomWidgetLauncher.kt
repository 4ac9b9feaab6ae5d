/*
 * Hosts an optional widget in the launcher's filesystem placeholder: a PluginWidget from
 * createWidget, wrapped and driven by a Plugin that PluginFactory builds from the console style.
 * The first load happens in onAllAdsNotAvailable. A console style change or a WidgetIdEvent
 * destroys the widget and runs loadWidget again, and that is only done once widgetShown is set.
 * loadWidget attaches the plugin, puts its wrapped view in the placeholder, starts the plugin,
 * enters the widget and then applies the lock kept under the "filesystem_locked" setting.
 * Lifecycle calls, theme colour and typeface are passed on to the current widget and plugin, and a
 * dialog lets the user pick an icon set or turn the widget off.
 */
package com.ss.arison.tutorial

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.arison.model.WidgetIdEvent
import com.ss.arison.multiple.BasePluginsLauncher
import com.ss.arison.plugins.Plugin
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginListener
import com.ss.arison.widget2.FileSystemWidget
import com.ss.arison.widget2.PluginWidget
import com.ss.berris.analytics.Analytics
import com.ss.berris.event.PurchaseEvent
import com.ss.common.Logger
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.Subscribe

abstract class BaseBottomWidgetLauncher : BasePluginsLauncher() {

    /**
     * Set together with widgetPlugin by loadWidget; null before the first load and after the
     * dialog's disable row is picked.
     */
    private var widget: PluginWidget? = null
    private var widgetPlugin: Plugin? = null

    /**
     * One row of the icon-set dialog; a non-zero subtitle makes IconSetAdapter show text instead
     * of the two icons.
     */
    class IconSet(
            val iconSetId: Int, // -1 disables the widget
            val fileIcon: Int,
            val folderIcon: Int,
            val subtitle: Int = 0
    )

    override fun setupThemeColor(color: Int) {
        super.setupThemeColor(color)

        widget?.setTextColor(color)
        widgetPlugin?.setThemeColor(color)
    }

    /**
     * Runs only after the plugin has started and the widget has entered. The setting defaults to
     * true, so a non-premium user stays locked until unlock writes false.
     */
    private fun applyLockState() {
        val locked = configurations.getBoolean("filesystem_locked", true)

        if (!isPremium() && locked) {
            trackEvent("lock")

            widgetPlugin!!.lock()

            if (widget is FileSystemWidget)
                (widget as FileSystemWidget).loadDefaultFolders()

            widgetPlugin!!.getLockView().setOnClickListener {
                trackEvent("click")

                // A successful unlock stores the flag as false, so later loads skip the lock
                // branch.
                requestUnlock("filesystem2") {
                    trackEvent("unlocked")
                    unlock()
                }
            }
        } else {
            if (widget is FileSystemWidget)
                (widget as FileSystemWidget).checkStoragePermission(false)
        }
    }

    private fun logMessage(message: String) {
        Logger.d("BaseFilesystem", message)
    }

    private fun loadWidget(widgetId: Int, consoleStyle: Int) {
        getBottomView()?.visibility = View.GONE

        val placeholder = findViewById<ViewGroup>(R.id.filesystem_placeholder)

        widget = createWidget(widgetId)

        // With no widget the placeholder is emptied and hidden, and no plugin is created.
        if (widget == null) {
            placeholder.removeAllViews()
            placeholder.visibility = View.GONE
            return
        } else {
            placeholder.visibility = View.VISIBLE
        }

        widgetPlugin = PluginFactory.create(consoleStyle)
        // onCreate runs before the plugin is assigned and attached, so the widget exists by the
        // time the listener can ask it for its label.
        widget!!.onCreate(that, this)
        widget!!.plugin = widgetPlugin

        widgetPlugin!!.attach(object : PluginListener {
            override fun getConsole(): Console {
                return this@BaseBottomWidgetLauncher
            }

            override fun getContext(): Context {
                return that
            }

            override fun getCurrentDir(): String {
                // "/sdcard/0/" is returned whenever there is no widget or it gives a null label.
                return if (widget != null) widget?.getLabel() ?: "/sdcard/0/" else "/sdcard/0/"
            }

            override fun onConfigure() {
                if (widget is FileSystemWidget)
                    showIconSetDialog()
            }

        }, placeholder)

        widgetPlugin!!.setThemeColor(themeTextColor)

        val view = widget!!.getView(widgetPlugin!!.viewId)
        val wrappedView = widgetPlugin!!.wrapView(view)
        // Old views are removed first, so a reload replaces the widget instead of stacking a
        // second one.
        placeholder.removeAllViews()
        placeholder.addView(wrappedView)

        widget!!.setTextColor(themeTextColor)
        widget!!.setTypeface(typeface)

        logMessage("add view")

        // The widget enters only when the plugin's start callback fires, and the lock is applied
        // only after that.
        widgetPlugin!!.start {
            logMessage("console view start finished")
            widget!!.enter({
                logMessage("widget start finished")
                applyLockState()
            }, true)

        }
    }

    open fun createWidget(widgetId: Int): PluginWidget? {
        return WidgetFactory.create(widgetId)
    }

    override fun onAllAdsNotAvailable() {
        logMessage("allAdsNotAvailable")

        trackEvent("show")

        // Only this method sets widgetShown, so repeated callbacks load the widget once, and later
        // reloads wait until it is set.
        if (configurations.isFilesystemEnabled && !widgetShown) {
            widgetShown = true
            loadWidget(configurations.widgetId, getConsoleStyle())
        }
    }

    private var widgetShown = false
    override fun isWidgetShown(): Boolean {
        return widgetShown
    }

    override fun onConsoleStyleChanged(event: ConsoleStyleEvent) {
        super.onConsoleStyleChanged(event)

        // The old widget is destroyed before loadWidget replaces it with one built for the new
        // style.
        if (widgetShown) {
            widget?.onDestroy()
            loadWidget(configurations.widgetId, event.style)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        widget?.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        widget?.onPause()
    }

    override fun onPremiumChangedEvent(event: PurchaseEvent) {
        super.onPremiumChangedEvent(event)

        if (event.premium) {
            unlock()
        }
    }

    override fun onResume() {
        super.onResume()

        widget?.onResume()
    }

    override fun setTypeface(typeface: Typeface) {
        super.setTypeface(typeface)

        widget?.setTypeface(typeface)
        widgetPlugin?.setTypeface(typeface)
    }

    /**
     * Safe to call with no widget loaded; the stored flag is cleared either way.
     */
    private fun unlock() {
        widgetPlugin?.unlock()

        if (widget is FileSystemWidget)
            (widget as FileSystemWidget).checkStoragePermission(true)

        configurations.set("filesystem_locked", false)
    }

    private fun showIconSetDialog() {
        val dialog = Dialog(that, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_filesystem)
        dialog.show()

        val iconSetid = configurations.iconSetId

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(that, RecyclerView.VERTICAL, false)

        // The id -1 row shows the "disable" text and no icons; the rest pair file and folder icons
        // with ids 0 to 3.
        val iconSets = listOf(
                IconSet(-1, 0, 0, R.string.disable),
                IconSet(0, R.drawable.ic_file_white, R.drawable.ic_folder_white),
                IconSet(1, R.drawable.ic_file_1, R.drawable.ic_folder_1),
                IconSet(2, R.drawable.ic_file_2, R.drawable.ic_folder_2),
                IconSet(3, R.drawable.ic_file_3, R.drawable.ic_folder_3)

        )

        val adapter = IconSetAdapter(iconSetid, R.layout.item_filesystem_config, iconSets)
        recyclerView.adapter = adapter

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val selectedStyle = adapter.getItem(position) as IconSet

                // Disabling stores widgetId -1 and empties the placeholder; the dialog is
                // dismissed in both branches.
                if (selectedStyle.iconSetId == -1) {
                    configurations.widgetId = -1
                    widget?.onDestroy()
                    widget = null

                    val placeHolder = findViewById<ViewGroup>(R.id.filesystem_placeholder)
                    placeHolder!!.removeAllViews()
                    placeHolder.visibility = View.GONE
                } else {
                    // The new icon set is saved and applied to the current widget.
                    configurations.iconSetId = selectedStyle.iconSetId
                    (widget as FileSystemWidget).iconStyle = selectedStyle.iconSetId
                }

                dialog.dismiss()
            }
        })
    }

    private fun trackEvent(action: String) {
        Analytics.log(that, "filesystem2", action)
    }

    @Subscribe
    fun onWidgetChangedEvent(event: WidgetIdEvent) {
        // The old widget is paused and then destroyed; the new id is loaded only if the widget has
        // already been shown.
        widget?.onPause()
        widget?.onDestroy()

        if (widgetShown)
            loadWidget(event.widgetId, getConsoleStyle())


    }

}
