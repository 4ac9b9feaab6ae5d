/*
 * Keeps the drawer's app pipes in apps. The list is filled from base pipe id 2 each time the
 * drawer opens and, while it shows, whenever an app is added or removed. The adapter is made once
 * per drawer view and reads apps directly, so every change to apps must end with
 * notifyDataSetChanged. A carry rests on two fields: carried marks the pipe under the finger, and
 * lastTouch keeps a copy of the newest touch, so the long press, which gets no event of its own,
 * can hand one to onDragEnded.
 */
package com.ss.arison

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.aris.open.pipes.entity.Pipe
import icons.pack.events.IconPackAppliedEvent
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import org.greenrobot.eventbus.Subscribe

/**
 * The app drawer: a grid of the installed apps' pipes over the console. A tap runs the app. Where
 * the launcher has a dock, a long press carries the app out of the drawer: the drawer hides,
 * onDragEnded, then onDragMoved for each move and onPipeReleased where the finger lifts.
 */
abstract class BaseAppDrawerLauncher : BaseFileSystemLauncher() {

    /**
     * Main-thread handler; onPipeReleased uses it to reset the console after the release has been
     * handled.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Null until the drawer is first opened, so closing or checking it before then does nothing.
     */
    private var drawer: View? = null
    private val apps = ArrayList<Pipe>()
    /**
     * Set by a long press when a dock is supported and cleared when the finger lifts or the
     * gesture is cancelled; while it is set, the item's touches drive the carry.
     */
    private var carried: Pipe? = null
    /**
     * An owned copy of the newest touch, recycled when replaced, because the framework may reuse
     * the event object it passes in.
     */
    private var lastTouch: MotionEvent? = null

    open fun isDockSupported(): Boolean = false

    fun openAppDrawer() {
        val drawer = findViewById<View>(R.id.app_drawer)
        this.drawer = drawer
        val list = drawer.findViewById<RecyclerView>(R.id.app_list)
        // The layout manager and adapter are set only on the first open; later opens just reload
        // the apps.
        if (list.adapter == null) {
            list.layoutManager = GridLayoutManager(that, 4)
            list.adapter = AppAdapter()
        }
        loadApps()
        // A carry leaves the drawer at alpha 0, so opening restores full opacity.
        drawer.alpha = 1f
        drawer.visibility = View.VISIBLE
    }

    private fun closeAppDrawer() {
        drawer?.visibility = View.GONE
    }

    private fun loadApps() {
        apps.clear()
        // Without a base pipe of id 2 the list stays empty.
        pipeManager.getBasePipeById(2)?.let { apps.addAll(it.all) }
        drawer?.findViewById<RecyclerView>(R.id.app_list)?.adapter?.notifyDataSetChanged()
    }

    private fun isDrawerOpen(): Boolean = drawer?.visibility == View.VISIBLE

    private inner class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.app_icon)
        val label: TextView = view.findViewById(R.id.app_label)
    }

    private inner class AppAdapter : RecyclerView.Adapter<AppHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder =
            AppHolder(LayoutInflater.from(that).inflate(R.layout.item_app_drawer, parent, false))

        override fun getItemCount(): Int = apps.size

        override fun onBindViewHolder(holder: AppHolder, position: Int) {
            val pipe = apps[position]
            holder.label.text = pipe.displayName
            holder.label.setTextColor(themeTextColor)
            holder.label.typeface = getTypeface()
            try {
                // The executable is used as a package name; an app no longer installed shows no
                // icon instead of failing the bind.
                holder.icon.setImageDrawable(that.packageManager.getApplicationIcon(pipe.executable))
            } catch (e: PackageManager.NameNotFoundException) {
                holder.icon.setImageDrawable(null)
            }

            holder.itemView.setOnClickListener {
                closeAppDrawer()
                pipe.startExecution()
            }
            // Every touch passes through onItemTouch first, so lastTouch is current when the long
            // press fires.
            holder.itemView.setOnTouchListener { v, ev -> onItemTouch(v, ev) }
            holder.itemView.setOnLongClickListener { v ->
                if (!isDockSupported()) return@setOnLongClickListener false
                // Without a dock the long press goes unconsumed; with one, this pipe becomes the
                // carried one and the item's later touches drive the carry.
                carried = pipe
                // Keeps the list from taking over the gesture as a scroll while the app is
                // carried.
                v.parent.requestDisallowInterceptTouchEvent(true)
                // Transparency hides the drawer but leaves it VISIBLE, so the touched item stays
                // in the view tree and isDrawerOpen holds until the lift.
                drawer?.alpha = 0f
                // The copy of the latest touch gives onDragEnded a position; if no touch was seen
                // yet, onDragEnded is skipped.
                lastTouch?.let { onDragEnded(it) }
                true
            }
        }
    }

    private fun onItemTouch(v: View, ev: MotionEvent): Boolean {
        // The old copy is recycled before the new one replaces it.
        lastTouch?.recycle()
        lastTouch = MotionEvent.obtain(ev)
        // Without a carry the touch is left unconsumed, so taps and long presses work as usual.
        val pipe = carried ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> onDragMoved(ev)
            // The drawer closes before onPipeReleased, so the release is handled over the console.
            MotionEvent.ACTION_UP -> {
                carried = null
                closeAppDrawer()
                onPipeReleased(pipe, ev)
            }
            // A cancelled gesture drops the carry without releasing the pipe anywhere.
            MotionEvent.ACTION_CANCEL -> {
                carried = null
                closeAppDrawer()
            }
        }
        // Every touch is consumed during a carry, so the item's click does not fire on the lift.
        return true
    }

    open fun onDragEnded(ev: MotionEvent) {
        log("carry from the app drawer")
    }

    open fun onDragMoved(ev: MotionEvent) {}

    /**
     * Back on the console, the results for no input show again once the release is handled.
     */
    open fun onPipeReleased(pipe: Pipe, ev: MotionEvent) {
        log("released ${pipe.displayName}")
        // Posted, so the reset runs after the current touch handling returns.
        handler.post { mConsoleHelper.reset() }
    }

    @Subscribe
    open fun onAppAddEvent(event: OnAppAddEvent) {
        // A closed drawer picks up the change on its next open instead.
        if (isDrawerOpen()) loadApps()
    }

    @Subscribe
    open fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        if (isDrawerOpen()) loadApps()
    }

    @Subscribe
    open fun onIconPackAppliedEvent(event: IconPackAppliedEvent?) {
        // Rebinds every item, which fetches each icon again.
        drawer?.findViewById<RecyclerView>(R.id.app_list)?.adapter?.notifyDataSetChanged()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes an open drawer first; otherwise the console's own key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDrawerOpen()) {
            closeAppDrawer()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
