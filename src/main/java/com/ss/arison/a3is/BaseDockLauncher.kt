/*
 * Adds a dock to the app-drawer launcher: a list that dragged pipes can be dropped onto, Apps and
 * Keyboard buttons, and a popup that previews newly arrived themes. Input starts blocked, and
 * keyboard show and hide calls do nothing until dock state, a keyboard request or content setup
 * clears the block. setupDock reads the alias base pipe's entries, retries on the handler until
 * the list is non-empty, and passes the entries to showDockPipes. A drag measures the dock bounds
 * once, and a release inside them saves the pipe as an alias script. EventBus events for dock
 * state, fonts, theme previews, app changes and icon packs drive updates.
 */
package com.ss.arison.a3is

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.util.DisplayUtil
import com.shinado.piping.keyboard.KeyboardIOHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.arison.BaseAppDrawerLauncher
import com.ss.arison.R
import com.ss.arison.model.BooleanFlag
import com.ss.arison.model.FontHelper
import com.ss.arison.model.PreviewItem
import com.ss.berris.DockListener
import com.ss.common.WrapImageLoader
import config.RemoteConfigManager.ConfigKeys
import icons.pack.events.IconPackAppliedEvent

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.pipes.impl.manage.AddPipe
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity

import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses draw the dock through showDockPipes. They can override shouldSetupDock,
 * isDeferredStart, applyDockState and shouldShowResultsOnHide to change when the dock loads, when
 * startup goes on, and how results react to the keyboard.
 */
abstract class BaseDockLauncher : BaseAppDrawerLauncher(), DockListener {

    /**
     * Lookup for the theme preview anchor, stored with its preview when the anchor could not be
     * found yet. It is retried by checkNewThemesOnStart. By default it returns null, so nothing is
     * shown.
     */
    private var resultViewProvider: () -> View? = { null }
    /**
     * Holds the preview that displayThemeArrival stores when its anchor view is missing;
     * checkNewThemesOnStart shows it later if resultViewProvider then finds that anchor.
     */
    private var pendingPreview = ""
    /**
     * These lateinit views are set in onContentViewSet; any method that reads them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var selectionsList: RecyclerView
    lateinit var dropHereTextView: TextView
    lateinit var bp: View
    lateinit var keyboard: View
    lateinit var btnAppDrawer: View
    lateinit var btnKeyboard: View
    /**
     * Set from a resource boolean in onInitCreate; when true, onContentViewSet hides the home
     * keyboard view.
     */
    private var isLandscape: Boolean = false
    /**
     * Marks that a keyboard hide also hid the results, so onInputMethodShown restores them only
     * after such a hide.
     */
    private var keyboardHiddenPending = false
    /**
     * Starts true. While it is set, hideInputMethod and showInputMethod return false without
     * acting, isInputAllowed is false, and onInputMethodReady hides the status bar instead of
     * calling super.
     */
    private var inputBlocked = true
    /**
     * Only the first keyboard request made with a KeyboardIOHelper takes the delayed
     * hide-then-show path in onKeyboardRequested.
     */
    private var firstKeyboardShow = true
    /**
     * Changed only by BooleanFlag events; doCreate applies its first false value, which reveals
     * the home views.
     */
    var dockOpen = false
        private set

    /*should setup dock if we're not showing animation*/
    open fun shouldSetupDock(): Boolean = !isShouldAnimate

    override fun isDockSupported(): Boolean = true

    /**
     * After 500 ms on the handler it prefers a new-theme preview stored in configurations; if none
     * is stored, it retries the anchor lookup captured by displayThemeArrival.
     */
    override fun checkNewThemesOnStart() {

        super.checkNewThemesOnStart()
        handler.postDelayed({
            val preview = configurations.hasNewThemes()
            if (preview.isNotEmpty()) {
                log("arrival: has new theme on start")
                displayThemeArrival(preview)
            } else {
                log("arrival: displayThemeArrivalLater()")

                this.resultViewProvider()?.let {
                    showThemePreview(pendingPreview, it)
                }

            }
        }, 500)

    }

    /**
     * Loads the image asynchronously and, on success, replaces the popup container's content and
     * places the popup's bar above target. Example: if 80 dp is 160 px, a 400x800 bitmap gives h =
     * 160*800/400 = 320, and a target at x = 500 that is 100 px wide gives leftMargin = 500 -
     * (160-100)/2 = 470, which centres the bar over the target. A null bitmap or a failed load
     * shows nothing.
     */
    private fun showThemePreview(
        preview: String,
        target: View
    ) {
        log("arrival: loading: $preview")

        WrapImageLoader.getInstance().loadImage(preview, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {
                if (bitmap != null) {
                    val themePreviewContainer: ViewGroup = findViewById(R.id.theme_preview_container)
                    themePreviewContainer.removeAllViews()

                    val layout =
                        LayoutInflater.from(that).inflate(R.layout.layout_popup_new_themes, themePreviewContainer, false)

                    val themePreview: ImageView = layout.findViewById(R.id.theme_preview)
                    themePreview.setImageBitmap(bitmap)

                    val dialog_bar: View = layout.findViewById(R.id.dialog_bar)
                    val layoutParam: ViewGroup.MarginLayoutParams = dialog_bar.layoutParams as ViewGroup.MarginLayoutParams

                    val location = intArrayOf(0, 0)
                    target.getLocationOnScreen(location)


                    themePreviewContainer.addView(layout)

                    val w = DisplayUtil.dip2px(that, 80f).toInt()
                    // Keeps the bitmap's aspect ratio at the fixed width; integer division
                    // truncates.
                    val h: Int = w * bitmap.height / bitmap.width

                    layoutParam.leftMargin = location[0] - (w - target.width) / 2
                    // Subtracting h and a further 8 dp lifts the bar above the target's top edge
                    // on screen.
                    layoutParam.topMargin = location[1] - h - DisplayUtil.dip2px(
                        that, 8f
                    ).toInt()

                    // Assigning the params again requests a new layout, so the changed margins
                    // take effect.
                    dialog_bar.layoutParams = layoutParam

                    // A tap removes the popup and opens the theme list; the stored new-theme
                    // preview is reset only when the remote config key is true.
                    layout.setOnClickListener {
                        themePreviewContainer.removeAllViews()
                        (that as IConfigBridge).displayThemes("btn_terminal")

                        if (getRemoteConfig().getBoolean(ConfigKeys.shouldClearNewThemeHint)) {
                            configurations.setHasNewThemes("")
                        }
                    }
                }
            }

            override fun onFailed() {

            }

        })
    }

    /**
     * Does nothing for null or while input is blocked. If resultView holds the view with alias id
     * 19, the popup shows now; otherwise the preview and a lookup of that view are stored for
     * checkNewThemesOnStart to retry.
     */
    open fun displayThemeArrival(preview: String?) {
        if (preview == null) return

        if (isInputAllowed) {
            val target = resultView.findViewByAliasId(19)
            if (target != null) {
                log("arrival: target is not null")
                showThemePreview(preview, target)
            } else {
                log("arrival: target is null")
                this.pendingPreview = preview
                this.resultViewProvider = {
                    resultView.findViewByAliasId(19)
                }
            }
        }
    }

    /**
     * EventBus handler that passes the event's preview string on to displayThemeArrival.
     */
    @Subscribe
    fun hasNewThemes(preview: PreviewItem) {
        displayThemeArrival(preview.preview)
    }

    /**
     * Only the PIPE colour type is copied onto the dock: the icon tint and the label colour of
     * both the Apps and Keyboard buttons.
     */
    override fun setTextColor(type: ITextureAris.ColorType, color: Int) {
        super.setTextColor(type, color)
        if (type == ITextureAris.ColorType.PIPE) {
            btnAppDrawer.findViewById<ImageView>(R.id.icon)
                .setColorFilter(
                    color
                )

            btnAppDrawer.findViewById<TextView>(R.id.label)
                .setTextColor(
                    color
                )

            btnKeyboard.findViewById<ImageView>(R.id.icon).setColorFilter(color)
            btnKeyboard.findViewById<TextView>(R.id.label).setTextColor(color)
        }
    }

    override fun hideInputMethod(immediate: Boolean): Boolean {
        if (inputBlocked) return false
        return super.hideInputMethod(immediate)
    }

    override fun showInputMethod(force: Boolean): Boolean {
        if (inputBlocked) return false
        return super.showInputMethod(force)
    }

    /**
     * Dock setup waits for the system-ready callback; when shouldSetupDock is false, this class
     * never calls setupDock.
     */
    override fun onSystemReady() {
        super.onSystemReady()
        if (shouldSetupDock()) {
            setupDock()
        }
    }

    /**
     * After 100 ms on the handler it resets the console helper and restarts the pipe manager; the
     * log line runs at once, before that reset.
     */
    private fun refreshResults() {
        handler.postDelayed({
            mConsoleHelper.reset()
            pipeManager.start()

        }, 100)
        log("refreshResultDisplay")
    }
    open fun isDeferredStart(): Boolean = false
    /**
     * Clears the input block and shows the results and keyboard views; applyDockState calls it
     * when the dock is disabled.
     */
    private fun revealHomeViews() {
        inputBlocked = false
        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
    }

    /**
     * When isDeferredStart is true, super.goodToGo runs only once something calls proceedGoodToGo.
     */
    override fun goodToGo() {
        if (!isDeferredStart()) {
            proceedGoodToGo()
        }
    }

    open fun proceedGoodToGo() {
        super.goodToGo()
    }

    /**
     * Applies the dock state before base creation; with dockOpen still false this calls
     * revealHomeViews, which uses bp and keyboard, so onContentViewSet must already have set them.
     */
    override fun doCreate(): Boolean {
        applyDockState(dockOpen)
        return super.doCreate()
    }

    @Subscribe
    open fun onDockEnableChangeEvent(dockEnabledEvent: BooleanFlag) {
        dockOpen = dockEnabledEvent.isEnabled
        applyDockState(dockOpen)
    }

    /**
     * An enabled dock leaves input state and views unchanged here.
     */
    open fun applyDockState(enabled: Boolean) {
        if (!enabled) {
            revealHomeViews()
        }
    }

    /**
     * The block is cleared first so the show and hide calls below are not cut short. On the first
     * request with a KeyboardIOHelper the input method is hidden, then shown 150 ms later,
     * followed by onInputMethodReady; later requests show it at once.
     */
    override fun onKeyboardRequested() {
        inputBlocked = false
        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
        if (firstKeyboardShow && mIOHelper is KeyboardIOHelper) {
            firstKeyboardShow = false
            hideInputMethod(false)
            handler.postDelayed({
                showInputMethod(true)
                onInputMethodReady()
            }, 150)
        } else {
            showInputMethod(true)
            onInputMethodReady()
        }
    }

    override val isInputAllowed: Boolean
        get() = !inputBlocked

    @Subscribe
    fun onTerminalFontChangeEvent(fontHelper: FontHelper) {
        refreshDockStyle()
        val tf = Typeface.createFromAsset(that.assets, fontHelper.label)
        applyTypeface(tf)
    }

    fun refreshDockStyle() {

    }

    override fun applyTypeface(tf: Typeface) {
        super.applyTypeface(tf)
        btnAppDrawer.findViewById<TextView>(R.id.label).typeface = tf
        btnKeyboard.findViewById<TextView>(R.id.label).typeface = tf
    }

    /**
     * Retries every 1000 ms until base pipe 18 yields at least one pipe, or the launcher is
     * destroyed. A missing base pipe counts as empty.
     */
    open fun setupDock() {
        var base = pipeManager.getBasePipeById(AliasPipe.ID)
        val pipes: ArrayList<Pipe> = if (base == null) arrayListOf() else (base as AliasPipe).all
        log("setup dock: ${pipes.size}")
        if (pipes.isEmpty()) {
            handler.postDelayed({ setupDock() }, 1000)
        } else {
            showDockPipes(pipes)
        }
    }

    /**
     * Hook for subclasses to draw the dock; setupDock calls it only with a non-empty list, and it
     * does nothing here.
     */
    protected open fun showDockPipes(
        entries: ArrayList<Pipe>
    ) {

    }

    /**
     * Installs and removals both start the delayed console reset in refreshResults.
     */
    override open fun onAppAddEvent(event: OnAppAddEvent) {
        super.onAppAddEvent(event)
        refreshResults()
    }

    override open fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        super.onAppRemoveEvent(event)
        refreshResults()
    }

    /**
     * Binds the dock views and wires Apps to openAppDrawer and Keyboard to showInputMethod(true);
     * both labels take the current typeface and the configured text size.
     */
    override open fun onContentViewSet() {
        super.onContentViewSet()

        selectionsList = findViewById(R.id.selections)
        dropHereTextView = findViewById(R.id.drop_here_to_add_view)
        btnAppDrawer = findViewById(R.id.btn_app_drawer)

        btnAppDrawer.findViewById<ImageView>(R.id.icon)
            .setImageResource(R.drawable.ic_p_app_drawer2)
        btnAppDrawer.findViewById<TextView>(R.id.label).apply {
            text = "Apps"
            typeface = this@BaseDockLauncher.getTypeface()
            textSize = configurations.getTextSize(getDefaultTextSize())
        }

        btnAppDrawer.setOnClickListener {
            openAppDrawer()
        }
        btnKeyboard = findViewById(R.id.btn_keyboard)

        btnKeyboard.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_p_keyboard)
        btnKeyboard.findViewById<TextView>(R.id.label).apply {
            text = "Keyboard"
            textSize = configurations.getTextSize(getDefaultTextSize())
            typeface = this@BaseDockLauncher.getTypeface()
        }
        btnKeyboard.setOnClickListener {
            showInputMethod(true)
        }

        // Resets dock and input state for the newly set content view.
        dockOpen = false
        inputBlocked = false

        DisplayUtil.dip2px(that, 4f)
        DisplayUtil.dip2px(that, 14f)

        // In landscape only the keyboard view is hidden; bp keeps the visibility set by its
        // layout.
        bp = findViewById(R.id.bp_results)
        keyboard = findViewById(R.id.home_keyboard)
        if (isLandscape) {
            keyboard.visibility = View.GONE
        } else {
            if (inputBlocked) {
                bp.visibility = View.GONE
                keyboard.visibility = View.GONE
            } else {
                bp.visibility = View.VISIBLE
                keyboard.visibility = View.VISIBLE
            }
        }
    }

    override open fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Removing every pending handler callback also stops the delayed theme, results and keyboard
     * posts after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override open fun onInitCreate() {
        super.onInitCreate()
        // Turns 24 dp into pixels and replaces the field's starting value of 24.
        dockOffsetY = DisplayUtil.dip2px(that, 24f).toInt()
        isLandscape = that.resources.getBoolean(R.bool.landscape)
    }

    /**
     * Subtracted from a touch's rawY before the point is tested against dockBounds.
     */
    private var dockOffsetY = 24
    /**
     * Window rectangle of selectionsList; it is measured on the first drag move and reused for
     * every later drag, and while it is null isInsideDock returns false.
     */
    private var dockBounds: Rect? = null

    /**
     * Example: with bounds (0, 1500, 1080, 1700) and an offset of 72, rawY 1560 becomes 1488,
     * which is outside, and rawY 1600 becomes 1528, which is inside; Rect.contains excludes the
     * right and bottom edges.
     */
    private fun isInsideDock(ev: MotionEvent): Boolean =
        dockBounds?.contains(ev.rawX.toInt(), (ev.rawY - dockOffsetY).toInt()) ?: false

    /**
     * Hides the drop hint and, if the release falls inside the dock, saves the pipe as an alias
     * script.
     */
    override open fun onPipeReleased(pipe: Pipe, ev: MotionEvent) {
        log("release icon: $dockBounds, ${ev.rawX}, ${ev.rawY}")
        super.onPipeReleased(pipe, ev)
        dropHereTextView.visibility = View.GONE

        if (isInsideDock(ev)) {
            log("add alias")
            saveAliasForPipe(pipe)
        }
    }

    /**
     * While dragging, the hint text tells whether a release here would add the pipe to the dock.
     */
    override open fun onDragMoved(ev: MotionEvent) {
        super.onDragMoved(ev)
        if(this.dockBounds == null) {
            val screenLocation = intArrayOf(0, 0)
            selectionsList.getLocationInWindow(screenLocation)
            dockBounds =
                Rect(
                    screenLocation[0],
                    screenLocation[1],
                    screenLocation[0] + selectionsList.width,
                    screenLocation[1] + selectionsList.height
                )
        }

        if (isInsideDock(ev)) {
            dropHereTextView.setText(R.string.relese_to_add_to_dock)
        } else {
            dropHereTextView.setText(R.string.drop_here)
        }
    }

    override open fun onDragEnded(ev: MotionEvent) {
        super.onDragEnded(ev)
        dropHereTextView.visibility = View.VISIBLE
    }

    /*ensure the pipe added to dock has an alias*/
    private fun saveAliasForPipe(pipe: Pipe) {
        (getPipeManager().getBasePipeById(AddPipe.ID) as AddPipe)
            .save(
                ScriptEntity(
                    ScriptConvertor.getScript(pipe),
                    pipe.displayName
                ),
                null
            )
    }

    override open fun onIconPackAppliedEvent(event: IconPackAppliedEvent?) {
        super.onIconPackAppliedEvent(event)
        refreshDockStyle()
    }

    /**
     * When shouldShowResultsOnHide is true, hiding the keyboard shows the Keyboard button, makes
     * the results invisible, and marks the hide so onInputMethodShown can undo it.
     */
    override open fun onInputMethodHidden() {
        super.onInputMethodHidden()
        if (shouldShowResultsOnHide()) {
            keyboardHiddenPending = true
            btnKeyboard.visibility = View.VISIBLE
            resultView.changeResultDisplay(View.INVISIBLE)
        }
    }

    /**
     * While input is blocked, the base ready handling is skipped and only the status bar is
     * hidden.
     */
    override open fun onInputMethodReady() {

        if (inputBlocked) {
            hideStatusBar()
        } else {
            super.onInputMethodReady()
        }

    }

    /**
     * Undoes a marked hide once: it hides the Keyboard button and restores the result display mode
     * stored in configurations.
     */
    override open fun onInputMethodShown() {
        super.onInputMethodShown()
        if (shouldShowResultsOnHide() && keyboardHiddenPending) {
            keyboardHiddenPending = false
            btnKeyboard.visibility = View.GONE
            resultView.changeResultDisplay(configurations.resultView)
        }
    }

    /**
     * Returning false stops keyboard hide and show from toggling the results and the Keyboard
     * button.
     */
    open fun shouldShowResultsOnHide(): Boolean = true

}
