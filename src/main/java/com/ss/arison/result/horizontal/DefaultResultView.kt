/*
 * Shows a list of pipes in the RecyclerView tagged "selections", colors each item from a remotely
 * configured id-to-color list and chooses the grid or horizontal layout from the orientation and a
 * display type. setup must run first because it creates the adapter and sets the context, configs,
 * console and helper; most other methods dereference these with !!. displayResult builds the list
 * by putting the first pipe's chain of previous pipes in front of it, and ResultAdapter marks each
 * item by its links to the items beside it. A drag opens a popup menu with alias, uninstall and
 * app-info actions, moving the item far enough dismisses the menu, and dropping it saves new
 * indices through ScriptEntity and posts OnAppIndexChangeEvent.
 */
package com.ss.arison.result.horizontal

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.results.IResultTextView
import com.ss.aris.open.results.IResultView
import com.ss.aris.open.results.ResultColor
import com.ss.aris.open.util.Logger
import com.ss.arison.R
import com.ss.berris.impl.AppUtils
import com.ss.berris.impl.WrapContentLinearLayoutManager
import com.ss.berris.impl.drag.ItemDragCallback
import config.RemoteConfigManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.core.PipeManager
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppIndexChangeEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.DisplayUtil
import org.greenrobot.eventbus.EventBus

class DefaultResultView : IResultView {

    private var context: Context? = null
    private var textColor = 0
    /**
     * Maps a pipe id to a color string; convert parses the string with Color.parseColor each time
     * an item is bound.
     */
    private val colorMap = SparseArray<String>()
    private var configs: InternalConfigs? = null
    private var console: Console? = null
    private var helper: IConsoleHelper? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Chooses both the layout in updateLayout and the item view class in createResultTextView; 3
     * and 4 give grids, other values give a wrap-content horizontal list.
     */
    private var resultViewType = 1
    private var typeface: Typeface? = null

    private var adapter: ResultAdapter? = null

    /**
     * Applied only in onCreateViewHolder, so a new size reaches only view holders created after
     * the change.
     */
    private var textSize = 11

    private val gridSpanCount: Int = 6

    private val landscapeSpanCount: Int = 3

    override fun setup(context: Context, console: Console, consoleHelper: IConsoleHelper, contentView: ViewGroup) {
        this.context = context

        // Inside a DLProxy host, the configs are read for the proxied target package instead of
        // the default one.
        val pkgName = if (context is DLProxyImpl.DLProxy) {
            context.targetPackageName
        } else {
            null
        }

        configs = if (pkgName != null) {
            InternalConfigs(context, pkgName)
        } else {
            InternalConfigs(context)
        }
        this.console = console
        this.helper = consoleHelper

        // The key with the config suffix is tried first, and the plain key is used only when that
        // lookup returns an empty string.
        var colors = RemoteConfigManager().getString("${RemoteConfigManager.resultColorsKey()}_${AppUtils.getConfigSuffix(context)}")

        if(colors.isEmpty()) {
            colors = RemoteConfigManager().getString(RemoteConfigManager.resultColorsKey())
        }

        // Malformed JSON is only logged and leaves colorMap unchanged; a null list from Gson is
        // skipped by the safe call.
        try {
            val list = Gson().fromJson<List<ResultColor>>(colors, object : TypeToken<List<ResultColor>>() {}.type)
            list?.forEach {
                colorMap.put(it.id, it.color)
            }
        }catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        resultViewType = configs!!.resultView

        // The content view must contain a view with this tag, or the !! below throws.
        recyclerView = contentView.findViewWithTag("selections")
        Logger.d("DefaultResultView", "init1")

        adapter = ResultAdapter()
        recyclerView!!.adapter = adapter

        // The adapter must already be assigned here, because setupDragAndDrop and updateLayout
        // both dereference it.
        setupDragAndDrop()

        updateLayout()

        loadTypeface()

    }

    /**
     * A typeface already given through setTypeface is kept; otherwise the font named by the
     * "result" config is loaded from assets with ".ttf" appended, and any failure falls back to
     * Typeface.DEFAULT.
     */
    private fun loadTypeface() {
        if(typeface != null) {
            return
        }

        val c = context ?: throw NullPointerException()

        try {
            val manager = c.assets
            typeface = Typeface.createFromAsset(manager, configs!!.getFont("result") + ".ttf")
        } catch (e: Exception) {
            e.printStackTrace()
            typeface = Typeface.DEFAULT
        }

    }

    inner class ResultAdapter : BaseItemDraggableAdapter<Pipe, ResultTextViewHolder>(ArrayList()) {
        /**
         * Positions that have already played the entry animation; nothing in this class clears it,
         * so a position animates only on its first bind, even after new data is set.
         */
        private val animatedPositions: MutableSet<Int> = HashSet()

        override fun convert(helper: ResultTextViewHolder, item: Pipe) {
            val i = helper.adapterPosition

            // Example: with [A, B] and B.previous == A, A has no previous but is B's previous, so
            // it gets INPUT; B has a previous and is last, so it gets OUTPUT.
            val hasOutput = item.previous.get() != null
            val hasInput: Boolean
            hasInput = if (i < data.size - 1) {
                val next = data[i + 1]
                item == next.previous.get()
            } else {
                false
            }
            val textView = helper.resultTextView
            val pipe = item
            var color = textColor
            // Falls back to textColor when no color is mapped; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            colorMap.get(pipe.id)?.let { color = Color.parseColor(it) }

            // Text is shown for the first item and for every item linked to a previous pipe.
            val displayText = i == 0 || hasOutput

            val type = if( hasInput && hasOutput ) {
                IResultTextView.Type.BOTH
            } else if( hasInput ) {
                IResultTextView.Type.INPUT
            } else if( hasOutput ) {
                IResultTextView.Type.OUTPUT
            } else {
                IResultTextView.Type.NONE
            }

            textView.display(pipe, color, displayText, type)

            val view = textView.getView()
            view.id = pipe.id

            // A drag moves views without binding them again, so a click runs the item bound here.
            view.setOnClickListener { executePipe(item) }

            val adapterPosition = helper.adapterPosition

            // Example: the first bind of position 3 animates after a 90 ms delay, while a later
            // rebind of position 3 goes to onItemAnimationSkipped, which does nothing.
            if (!animatedPositions.contains(adapterPosition)) {
                animatedPositions.add(adapterPosition)
                animateItemIn(view, adapterPosition)
            } else {
                onItemAnimationSkipped(view, adapterPosition)
            }

        }

        /**
         * Each new holder takes the typeface and text size current at creation time, and its view
         * class comes from createResultTextView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultTextViewHolder {
            val resultTextView = createResultTextView(parent)
            resultTextView.setTypeface(typeface)
            resultTextView.setTextSize(textSize)
            return ResultTextViewHolder(resultTextView)
        }

    }

    private fun setupDragAndDrop() {
        val adapter = adapter!!
        val dragCallback = ItemDragCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(dragCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView!!)
        adapter.enableDragItem(itemTouchHelper)
        adapter.setOnItemDragListener(object: OnItemDragListener {
            // Saved at drag start so onItemDragEnd knows the range of positions whose stored index
            // changed.
            private var dragStartPosition = 0
            private var popupMenu: PopupMenu? = null

            // 10 dp converted to pixels once, when this listener is built during setup.
            private val dragThreshold = DisplayUtil.dip2px(context!!, 10f)
            override fun onItemDragStart(source: RecyclerView.ViewHolder, pos: Int) {
                dragStartPosition = pos
                popupMenu = showPopupMenu(pos, source.itemView)
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            // Only items between the start and drop positions change index, so only that inclusive
            // range is rewritten. Example: a drag from 5 to 2 updates indices 2, 3, 4 and 5, and
            // the break stops the loop at 5; a drag from 2 to 5 updates the same range; dropping
            // in place updates one item.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // A negative position skips both the index updates and the event.
                if(dragStartPosition < 0 || pos < 0) {
                    return
                }
                val size = adapter.data.size

                if (dragStartPosition > pos) {

                    for (i in pos..size - 1) {
                        val pipe = adapter.data[i]
                        ScriptEntity.update(pipe.executable, i)
                        if (i == dragStartPosition) {
                            break
                        }

                    }

                } else if (dragStartPosition <= pos) {

                    for (i in dragStartPosition..size - 1) {
                        val pipe = adapter.data[i]
                        ScriptEntity.update(pipe.executable, i)
                        if (i == pos) {
                            break
                        }

                    }

                }

                EventBus.getDefault().post(OnAppIndexChangeEvent())
            }

            // The popup stays open during a long press without movement, and is dismissed once the
            // finger travels dragThreshold pixels from the start.
            override fun onItemDragging(viewHolder: RecyclerView.ViewHolder, dx: Float, dy: Float, hasMoved: Boolean) {
                if( exceedsThreshold(dx, dy) ) {
                    popupMenu?.let {
                        it.dismiss()
                        popupMenu = null
                    }
                }
            }

            // The menu depends on the pipe: the first item reads remove or add according to
            // membership in AliasPipe.all, and uninstall and app info are shown only for app
            // pipes.
            private fun showPopupMenu(pos: Int, view : View ): PopupMenu {
                val pipe = adapter.data[pos]
                val isAppAlias = isAlias(pipe)
                val isInstalledApp = isInstalledApp(pipe)

                val popup = PopupMenu(context!!, view)
                popup.menuInflater.inflate(R.menu.menu_folder_popup, popup.menu)
                val addOrRemove = popup.menu.findItem(R.id.add_or_remove)
                addOrRemove.title = if (isAppAlias) context!!.getString(R.string.remove) else context!!.getString(R.string.add)

                val uninstall = popup.menu.findItem(R.id.uninstall)
                uninstall.isVisible = isInstalledApp

                val info = popup.menu.findItem(R.id.app_info)
                info.isVisible = isInstalledApp

                popup.setOnMenuItemClickListener(object: PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        val id = item.itemId

                        if(id == R.id.add_or_remove) {

                            if (isAppAlias) {
                                removePipeFromFolder(pipe)
                            } else {
                                addAliasPipe(pipe)
                            }
                        } else if(id == R.id.uninstall) {
                            // Pipes that are not app pipes themselves are first converted with
                            // ScriptExecutor.convert to get the app's executable.
                            AppManager.uninstall(context!!, if(pipe.id == AppManager.ID) pipe.executable else convertPipe(pipe).executable )
                        } else if(id == R.id.app_info) {
                            AppManager.info(context!!, if(pipe.id == AppManager.ID) pipe.executable else convertPipe(pipe).executable)
                        }

                        (console!! as DeviceConsole).onEnter(pipe, "menu")

                        return false
                    }
                })

                popup.show()

                return popup
            }

            private fun exceedsThreshold( dx: Float, dy: Float ): Boolean {
                // Euclidean distance of the drag offset; for example dx = 6 and dy = 8 give 10,
                // which meets a threshold of 10 px.
                return Math.sqrt(Math.pow(dx.toDouble(), 2.0) + Math.pow(dy.toDouble(), 2.0)) >= dragThreshold
            }

        })
    }

    private fun updateLayout() {
        Logger.d("DefaultResultView", "adapter size: ${adapter!!.data.size}")

        var span = 0
        var height = 0
        var manager: RecyclerView.LayoutManager? = null

        val layoutParams = recyclerView!!.layoutParams
        val c = context!!

        // In landscape the display type is ignored, and a 3-column grid 150 dp tall is used.
        if(c.resources.getBoolean(R.bool.landscape)) {
            span = landscapeSpanCount
            manager = GridLayoutManager(c, span)
            height = DisplayUtil.dip2px(c, 150f).toInt()
        } else {

            when(resultViewType) {
                3 -> {
                    span = gridSpanCount
                    manager = GridLayoutManager(c, span)
                    height = DisplayUtil.dip2px(c, 100f).toInt()
                }

                4 -> {
                    span = gridSpanCount
                    manager = GridLayoutManager(c, span)
                    // between 3 and 4 rows of 50dp each
                    val rows = (adapter!!.data.size / span).coerceAtLeast(3).coerceAtMost(4)
                    height = DisplayUtil.dip2px(c, rows * 50f).toInt()
                }

                else -> {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    manager = createLayoutManager()
                }
            }

        }

        layoutParams.height = height
        recyclerView!!.layoutParams = layoutParams

        recyclerView!!.layoutManager = manager


        // Setting the adapter again after 250 ms on the calling thread's Looper makes the
        // RecyclerView rebind every item under the new layout manager.
        Handler().postDelayed(object:Runnable {
            override fun run() {
                recyclerView!!.adapter = adapter!!
            }

        }, 250)

    }

    /**
     * Returns the view of the first item equal to the pipe, or null when no item matches or the
     * layout manager has no view at that position.
     */
    override fun findViewByPipe(pipe: Pipe): View? {
        adapter!!.data.forEachIndexed { index, it ->

            if( pipe == it ) {
                return recyclerView!!.layoutManager?.findViewByPosition(index)
            }

        }


        return null

    }

    /**
     * Matches only alias pipes whose executable parses as a PRI carrying the requested id.
     */
    override fun findViewByAliasId(aliasId: Int): View? {

        adapter!!.data.forEachIndexed { index: Int, pipe: Pipe ->

            if( pipe.id == AliasPipe.ID ) {

                val pri = PRI.parse(pipe.executable)
                if( pri != null && pri.id == aliasId ) {
                    return recyclerView!!.layoutManager?.findViewByPosition(index)
                }

            }
        }
        return null


    }

    /**
     * After the relayout, the console's pipe manager is started again.
     */
    override fun changeResultDisplay(type: Int) {
        Logger.d("DefaultResultView", "init2")

        resultViewType = type

        updateLayout()

        console!!.pipeManager.start()

    }

    /**
     * Membership is checked against every script held by the alias base pipe.
     */
    private fun isAlias(pipe: Pipe): Boolean {
        val manager = console!!.pipeManager
        val aliasPipe = manager.getBasePipeById(AliasPipe.ID)

        val scripts = (aliasPipe as AliasPipe).all

        return scripts.contains(pipe)
    }

    /**
     * A pipe counts as an app if its own id is the app id or its executable parses as a PRI with
     * that id.
     */
    private fun isInstalledApp(pipe: Pipe): Boolean {
        if(pipe.id == AppManager.ID) {
            return true
        }

        val pri = PRI.parse(pipe.executable)
        if( pri != null ) {
            return pri.id == AppManager.ID
        }

        return false
    }

    /**
     * The color type is ignored; one color applies to all unmapped items, and notifyDataSetChanged
     * rebinds them without replaying animations.
     */
    override fun setTextColor(type: ITextureAris.ColorType, color: Int) {
        textColor = color
        adapter!!.notifyDataSetChanged()
    }

    override fun setTextSize(textSize: Int) {
        this.textSize = textSize
    }

    override fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    /**
     * removeAnim is only logged; the list is always replaced with an empty one.
     */
    override fun clear(removeAnim: Boolean) {
        Logger.d("DefaultResultView", "clear: $removeAnim")

        adapter!!.setNewData(ArrayList())
    }

    /**
     * Example: for [C, D] with C.previous == B and B.previous == A, the result is [A, B, C, D];
     * only the first pipe's chain is followed, and null or empty input gives an empty list.
     */
    protected fun buildResultList(result: List<Pipe>?): List<Pipe> {
        if (result == null || result.isEmpty()) {
            return ArrayList()
        }
        val list = result.toMutableList()
        collectPrevious(result[0], list)
        return list
    }

    /**
     * Recurses once for each link, inserting each previous pipe at the front so the oldest ends up
     * first.
     */
    protected fun collectPrevious(p: Pipe, result: MutableList<Pipe>) {
        val previous = p.previous.get()
        if (previous != null) {
            result.add(0, previous)
            collectPrevious(previous, result)
        }
    }

    override fun displayResult(result: List<Pipe>) {
        Logger.d("DefaultResultView", "display result: ${result.size}")

        adapter!!.setNewData(buildResultList(result))
    }

    /**
     * Landscape overrides the type; types 3 and 4 share the landscape view, and unknown types get
     * the default view.
     */
    protected fun createResultTextView(parent: ViewGroup): IResultTextView {
        val c = context!!
        if(c.resources.getBoolean(R.bool.landscape)) {
            return LandscapeResultTextView(c, parent)
        }

        return when (resultViewType) {
            0 -> DefaultResultTextView(c, parent)
            1 -> HorizontalResultTextView(c, parent)
            2 -> ListResultTextView(c, parent)
            3 -> LandscapeResultTextView(c, parent)
            4 -> LandscapeResultTextView(c, parent)
            else -> DefaultResultTextView(c, parent)
        }
    }

    /**
     * APPEAR ANIMATION
     */
    protected fun animateItemIn(view: View, position: Int) {
        // Each item starts 160 px lower and transparent, then slides up and fades in over 80 ms
        // after 30 ms per position, so position 4 starts at 120 ms; on an exception the item is
        // just made opaque.
        try {
            view.translationY = 160f
            view.alpha = 0f
            val animate = ViewCompat.animate(view)
            animate.setDuration(80)
            animate.translationY(0f)
            animate.alpha(1f)
            animate.setStartDelay((30 * position).toLong())
            animate.setInterpolator(DecelerateInterpolator())
            animate.start()
        } catch (e: Exception) {
            e.printStackTrace()
            view.alpha = 1f
        }
    }


    /**
     * Called for items whose position has already animated; it does nothing here.
     */
    protected fun onItemAnimationSkipped(view: View, position: Int) {}

    protected fun createLayoutManager(): RecyclerView.LayoutManager {
        val c = context!!

        return WrapContentLinearLayoutManager(c, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Runs the pipe through the console helper given in setup.
     */
    protected fun executePipe(pipe: Pipe?) {
        helper!!.execute(pipe)
    }

    /**
     * A null target changes nothing and returns false; otherwise the pipe manager must be a
     * PipeManager for the cast.
     */
    private fun addAliasPipe(target: Pipe?): Boolean {
        if (target != null) {
            (console!!.pipeManager as PipeManager).addAlias(target)
            return true
        }

        return false
    }

    private fun removePipeFromFolder(target: Pipe?) {
        if (target != null) {
            (console!!.pipeManager as PipeManager).removeFromFolder(target)
        }
    }

    private fun convertPipe(pipe: Pipe): Pipe {
        return ScriptExecutor.convert(console!!.pipeManager, pipe.executable)
    }

    /**
     * Keeps the IResultTextView so convert can call display on it, while the base holder wraps its
     * view.
     */
    inner class ResultTextViewHolder(var resultTextView: IResultTextView) : BaseViewHolder(resultTextView.getView())

}
