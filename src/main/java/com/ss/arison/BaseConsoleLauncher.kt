/*
 * Ties the launcher's parts together. The ConsoleHelper inner class is the single IConsoleHelper
 * given to the pipe manager, the keyboard and the result view, so both input paths, the launcher's
 * keys and the system input field, end in ConsoleHelper.input. That method redraws the prompt line
 * and searches again. Stored colours, typeface and text size are read in onContentViewSet and
 * pushed to the console's three text views, the result view and any attached display; later
 * changes arrive through the setters or through EventBus events. Work asked for before the system
 * starts waits in whenReady, and showConsoleWidget swaps in a widget whose pause, resume and
 * destroy follow the host's.
 */
package com.ss.arison

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLPluginPackage
import com.shinado.piping.keyboard.KeyboardIOHelper
import com.ss.aris.TerminalTheme
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.display.ConsoleDisplay
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.arison.model.LabelValue
import com.ss.arison.result.horizontal.DefaultResultView
import com.ss.arison.widget2.WidgetRegistry
import com.ss.berris.BaseBerrisLauncher
import com.ss.berris.IContact
import com.ss.berris.IKeyboardV24
import com.ss.berris.IKeyboardV26
import com.ss.berris.ISystemWallpaper
import com.ss.berris.ITexture
import com.ss.berris.ITextureSize
import com.ss.berris.LongClickable
import com.ss.berris.PremiumDialogListener
import com.ss.berris.PremiumHost
import com.ss.berris.event.PurchaseEvent
import com.ss.common.Logger
import config.RemoteConfigManager
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.IPushNotification
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.core.PipeManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The console launcher, run inside a host activity (`that`) through the dynamic-load proxy: its
 * views, resources and activity calls are the host's. Typed input goes through the console helper
 * to the pipe manager, whose matches the result view shows; a tapped result runs its pipe.
 *
 * Start: attach, then onCreate: onInitCreate, the content view, onContentViewSet, doCreate, and
 * goodToGo, which starts the system and calls onSystemReady once it runs.
 */
abstract class BaseConsoleLauncher : Activity(), DLPlugin, AdvanceConsole, ITextureAris, BaseBerrisLauncher,
    IKeyboardV24, IKeyboardV26, ITexture, ITextureSize, ISystemWallpaper, LongClickable,
    IPushNotification, IScriptExecutor, IContact, IInstantRun {

    /**
     * The host activity set in attach; every view, resource and system service goes through it, so
     * attach must come first.
     */
    lateinit var that: Activity
        private set
    lateinit var configurations: InternalConfigs
        private set
    /**
     * The ConsoleHelper made in onCreate and shared by the pipe manager, the keyboard and the
     * result view.
     */
    lateinit var mConsoleHelper: IConsoleHelper
        private set
    private lateinit var mPipeManager: PipeManager
    /**
     * Set up in onContentViewSet with the view the results draw into.
     */
    val resultView = DefaultResultView()

    /**
     * The THEME colour, which the app drawer's labels and subclasses read.
     */
    var themeTextColor = 0
        private set
    private var baseTextColor = 0
    private var consoleBarColor = 0
    private var consoleBackgroundColor = 0
    private var consoleStyle = 0
    private var mTypeface: Typeface = Typeface.MONOSPACE

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * False until startSystem calls back; until then runWhenReady queues work instead of posting
     * it.
     */
    private var systemReady = false
    /**
     * Queued pairs of delay and block, each posted when the system becomes ready, with its delay
     * counted from that moment.
     */
    private val whenReady = ArrayList<Pair<Long, () -> Unit>>()

    private lateinit var initTextView: TextView
    private lateinit var outputView: TextView
    private lateinit var inputView: TextView
    /**
     * While set, console lines go to this display instead of outputView; showConsoleWidget clears
     * it.
     */
    private var consoleDisplay: ConsoleDisplay? = null
    private var consoleWidget: ArisWidget? = null
    /**
     * The callback of the one permission request in flight; a second request replaces it.
     */
    private var permissionCallback: PermissionCallback? = null

    lateinit var mIOHelper: KeyboardIOHelper
        private set
    private lateinit var keyboardView: ViewGroup
    private lateinit var systemInput: EditText
    /**
     * True once setInputMethod picks a non-zero method; it decides which input source feeds the
     * console and which one reset clears.
     */
    private var useSystemInput = false
    private var keyboardVibrate = false
    private var keyboardSound = false

    /** True when the host showed its boot log before this launcher was created. */
    val isShouldAnimate: Boolean
        get() = that.intent.getBooleanExtra("extra.should.animate", false)

    /**
     * A subclass can return false to drop typed input; clearing through reset still goes through.
     */
    open val isInputAllowed: Boolean
        get() = true

    //region the host's views, resources and activity calls
    override fun setContentView(layoutResID: Int) {
        that.setContentView(layoutResID)
    }

    override fun <T : View?> findViewById(id: Int): T = that.findViewById<T>(id)

    override fun getResources(): Resources = that.resources

    override fun getPackageName(): String = that.packageName

    override fun startActivity(intent: Intent) {
        that.startActivity(intent)
    }
    //endregion

    //region DL lifecycle
    override fun attach(proxyActivity: Activity, pluginPackage: DLPluginPackage) {
        // Must come before onCreate, which uses that at once.
        that = proxyActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // onContentViewSet reads the configs and passes the helper to the keyboard and the
        // results, so both are made before it runs.
        configurations = InternalConfigs(that)
        mConsoleHelper = ConsoleHelper()
        mPipeManager = PipeManager(that, this, mConsoleHelper)
        EventBus.getDefault().register(this)

        onInitCreate()
        setContentView(R.layout.layout_home)
        onContentViewSet()
        // The stored colours reach the launcher's parts as a ColorSetting would; the console frame
        // colours only when they were stored.
        setupThemeColor(themeTextColor)
        // A stored background of 0 means none was chosen, since onContentViewSet reads it with a
        // default of 0.
        if (consoleBackgroundColor != 0) setupConsoleThemeColor(consoleBarColor, consoleBackgroundColor)
        // goodToGo, and with it startSystem and onSystemReady, runs only when doCreate returns
        // true.
        if (doCreate()) {
            goodToGo()
        }
    }

    override fun onStart() {}

    override fun onRestart() {}

    /**
     * Pause and resume go only to the console widget, so an AbsArisWidget's interval tasks skip
     * their work between these calls.
     */
    override fun onResume() {
        consoleWidget?.onResume()
    }

    override fun onPause() {
        consoleWidget?.onPause()
    }

    override fun onStop() {}

    override fun onDestroy() {
        // The widget is destroyed first, so its receiver and timers stop before the launcher
        // leaves EventBus.
        consoleWidget?.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onNewIntent(intent: Intent) {}

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for other request codes are ignored; only requestPermission's code is handled.
        if (requestCode != PERMISSION_REQUEST) return
        val callback = permissionCallback ?: return
        // Cleared before the call, so the callback may start a new request.
        permissionCallback = null
        // Granted only when the result is non-empty and every permission was granted; an empty
        // result, as from a cancelled request, counts as denied.
        callback.onPermissionResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }, true)
    }

    override fun onBackPressed() {}

    /**
     * Back hides the keyboard while it shows.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In system-input mode the launcher keyboard is GONE, so Back is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardView.visibility == View.VISIBLE) {
            return hideInputMethod(false)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {}

    override fun onWindowFocusChanged(hasFocus: Boolean) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean = false
    //endregion

    //region start
    open fun onInitCreate() {}

    /**
     * The content view is set: the console's text, the results and the stored look are set up.
     */
    open fun onContentViewSet() {
        // The three views that every console text setting is applied to.
        initTextView = findViewById(R.id.initTextView)
        outputView = findViewById(R.id.console_output)
        inputView = findViewById(R.id.console_input)

        val theme = TerminalTheme()
        baseTextColor = configurations.getTextColor(ITextureAris.ColorType.BASE, theme.baseColor)
        themeTextColor = configurations.getTextColor(ITextureAris.ColorType.THEME, theme.themeColor)
        consoleBarColor = configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, theme.themeColor)
        // A default of 0 marks the console background as never set; onCreate checks for it.
        consoleBackgroundColor = configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, 0)
        consoleStyle = configurations.getConsoleStyle()

        // An empty path keeps MONOSPACE.
        val typefacePath = configurations.getTerminalTypeface("")
        if (typefacePath.isNotEmpty()) {
            try {
                mTypeface = Typeface.createFromAsset(that.assets, typefacePath)
                resultView.setTypeface(mTypeface)
            } catch (e: RuntimeException) {
                log("no font $typefacePath")
            }
        }

        // The stored size, or DEFAULT_TEXT_SIZE of 11, in sp, as TextView.textSize takes it.
        val textSize = configurations.getTextSize(getDefaultTextSize())
        listOf(initTextView, outputView, inputView).forEach {
            it.setTextColor(baseTextColor)
            it.typeface = mTypeface
            it.textSize = textSize
        }
        // The input line always starts with the prompt; ConsoleHelper.input puts the typed text
        // after it.
        inputView.text = PROMPT
        inputView.setOnClickListener { onKeyboardRequested() }
        keyboardView = findViewById(R.id.home_keyboard)
        // The keyboard builds its keys at once, and each key press goes through the helper.
        mIOHelper = KeyboardIOHelper(that, keyboardView, mConsoleHelper)
        // The default WRAP_CONTENT fits the keys' own height.
        setKeyboardHeight(configurations.getKeyboardHeight(ViewGroup.LayoutParams.WRAP_CONTENT))
        keyboardVibrate = configurations.isKeyboardVibrate()
        keyboardSound = configurations.isKeyboardSoundEffectEnabled()
        systemInput = findViewById(R.id.system_input)
        systemInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Counts only while the system input method is chosen; its own reset, setText(""),
            // comes back here as an empty input.
            override fun afterTextChanged(s: Editable) {
                if (useSystemInput) mConsoleHelper.input(s.toString())
            }
        })

        // The results draw into the home background view.
        resultView.setup(that, this, mConsoleHelper, findViewById(R.id.home_background))
        resultView.setTextSize(textSize.toInt())
        // Results take the stored PIPE colour, by default TerminalTheme's pipe colour.
        resultView.setTextColor(ITextureAris.ColorType.PIPE,
            configurations.getTextColor(ITextureAris.ColorType.PIPE, theme.pipeColor))
    }

    /**
     * The last step of creation; false stops the launcher before it starts.
     */
    open fun doCreate(): Boolean = true

    open fun goodToGo() {
        // The ready steps run in startSystem's callback, so a subclass that starts later still
        // runs them in this order.
        startSystem {
            // Set before onSystemReady, so runWhenReady calls made from it post at once instead of
            // queuing.
            systemReady = true
            onSystemReady()
            // Each queued block is posted with its delay counted from now, and the queue is then
            // emptied so nothing runs twice.
            whenReady.forEach { (delay, block) -> mainHandler.postDelayed(block, delay) }
            whenReady.clear()
        }
    }

    /**
     * Shows the results for no input, then runs then.
     */
    open fun startSystem(then: () -> Unit) {
        mPipeManager.start()
        then()
    }

    /**
     * Empties the input, which shows the results for no input again.
     */
    open fun reloadSystem() {
        mConsoleHelper.reset()
    }

    /**
     * This launcher has no ad view of its own, so the bottom widget may show at once.
     */
    open fun onSystemReady() {
        // A stored method of 0 keeps the launcher's keyboard; any other value switches to the
        // system one.
        configurations.getInputMethod(0).let { if (it != 0) setInputMethod(it) }
        checkNewThemesOnStart()
        onAllAdsNotAvailable()
    }

    open fun checkNewThemesOnStart() {}

    open fun onAllAdsNotAvailable() {}

    open fun isWidgetShown(): Boolean = false

    /**
     * Runs block delay ms from now, or from when the system is ready if it is not yet.
     */
    fun runWhenReady(delay: Long, block: () -> Unit) {
        // Called before ready with a delay of 500, the block runs 500 ms after the system becomes
        // ready; called after, 500 ms from now.
        if (systemReady) mainHandler.postDelayed(block, delay) else whenReady.add(Pair(delay, block))
    }

    fun getMainHandler(): Handler = mainHandler

    override fun reset() {
        // The console output is emptied before the input is reset.
        outputView.text = ""
        reloadSystem()
    }
    //endregion

    //region console
    override fun getPipeManager(): PipeManager = mPipeManager

    override fun requestPermission(permissions: Array<String>, callback: PermissionCallback) {
        // With every permission already held, the callback hears true with fromUser false and no
        // dialog shows; an empty array counts as all held.
        if (permissions.all { that.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionResult(true, false)
        } else {
            permissionCallback = callback
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST.
            that.requestPermissions(permissions, PERMISSION_REQUEST)
        }
    }

    override fun loadContactPipe() = mPipeManager.setContactsEnabled(true)

    override fun disableContactPipe() = mPipeManager.setContactsEnabled(false)

    /** Searches the current input again, so the results follow the changed settings. */
    override fun updateInstantRuns() = mPipeManager.search(if (useSystemInput) systemInput.text.toString() else mIOHelper.input)

    override fun getTypeface(): Typeface = mTypeface

    override fun getTextColor(): Int = baseTextColor

    /**
     * Types the stored init text line by line, into the attached display if there is one, then
     * runs then.
     */
    override fun displayInitText(then: Runnable) {
        // Empty lines are dropped, so blank lines add no pause; with no stored text, then runs at
        // once.
        val lines = configurations.getInitText("").split("\n").filter { it.isNotEmpty() }
        var index = 0
        // Reposts itself every 40 ms, one line per step. With three lines, the first is written at
        // once, the others at 40 and 80 ms, and then runs at 120 ms.
        object : Runnable {
            override fun run() {
                if (index < lines.size) {
                    writeLine(lines[index++])
                    mainHandler.postDelayed(this, 40)
                } else {
                    then.run()
                }
            }
        }.run()
    }

    override fun onEnter(pipe: Pipe, from: String) {
        // A pipe entered from elsewhere empties the input, so the results for no input show.
        log("entered ${pipe.displayName} from $from")
        mConsoleHelper.reset()
    }

    /**
     * Writes a line to the console, or to the attached display.
     */
    fun printLog(message: String) {
        writeLine(message)
    }

    private fun writeLine(line: String) {
        val display = consoleDisplay
        if (display != null) display.println(line) else outputView.append(line + "\n")
    }

    fun log(message: String) {
        Logger.d(javaClass.simpleName, message)
    }

    fun attachDisplay(display: ConsoleDisplay) {
        consoleDisplay = display
    }

    override fun execute(script: String?) {
        // A null script is ignored; others wait until the system is ready, then run only if their
        // pipe id is known.
        if (script != null) runWhenReady(0) { ScriptExecutor.execute(mPipeManager, script) }
    }

    /**
     * Shows console widget id (WidgetRegistry) in the console, in place of the one shown before.
     */
    private fun showConsoleWidget(id: Int) {
        // The old widget is destroyed first, so its receiver and timers stop, and any display it
        // attached is dropped.
        consoleWidget?.onDestroy()
        consoleDisplay = null
        val container = findViewById<ViewGroup>(R.id.console_widget_container)
        container.removeAllViews()

        val widget = WidgetRegistry.createWidget(id)
        widget.onCreate(that, this)
        container.addView(widget.getView(container, PRI("pipe").addId(58).addExecutable("?widgetId=$id")))
        widget.setTextColor(baseTextColor)
        // Stored before enter, so the lifecycle calls reach it from now on.
        consoleWidget = widget
        // Animated only when isShouldAnimate holds; nothing runs after the entrance.
        widget.enter({}, isShouldAnimate)
    }

    @Subscribe
    fun onConsoleWidgetEvent(event: ConsoleWidgetEvent) {
        showConsoleWidget(event.widgetId)
    }

    @Subscribe
    fun onPipeEvent(event: PipeEvent) {
        // Script events take the same ready-queue path as execute.
        execute(event.pri)
    }

    override fun displayNotification(title: String, content: String, icon: String, link: String, extra: String?, onClick: () -> Unit) {
        writeLine("$title: $content")
        // The click goes to whichever text view shows the line: the display's or outputView.
        val shown = consoleDisplay?.textView ?: outputView
        shown.setOnClickListener {
            // The listener removes itself first, so onClick runs at most once; a newer
            // notification replaces an unclicked older one.
            shown.setOnClickListener(null)
            onClick()
        }
    }
    //endregion

    //region look
    override fun setTextColor(color: Int) {
        baseTextColor = color
        // Only the console's own text and the attached display change; the results and the
        // keyboard keep their colours.
        listOf(initTextView, outputView, inputView).forEach { it.setTextColor(color) }
        consoleDisplay?.setTextColor(color)
    }

    /**
     * BASE is the console's text, THEME the plugins' and windows', PIPE the results'; the terminal
     * bar and background colour the console frames.
     */
    override fun setTextColor(type: ITextureAris.ColorType, color: Int) {
        // APP and CONTACT fall to the empty branch and change nothing.
        when (type) {
            ITextureAris.ColorType.BASE -> setTextColor(color)
            ITextureAris.ColorType.THEME -> setupThemeColor(color)
            ITextureAris.ColorType.PIPE -> resultView.setTextColor(type, color)
            ITextureAris.ColorType.TERMINAL_BAR -> {
                consoleBarColor = color
                // The bar and background colours are always passed together, the other one keeping
                // its last value.
                setupConsoleThemeColor(consoleBarColor, consoleBackgroundColor)
            }
            ITextureAris.ColorType.TERMINAL_BACKGROUND -> {
                consoleBackgroundColor = color
                setupConsoleThemeColor(consoleBarColor, consoleBackgroundColor)
            }
            else -> {}
        }
    }

    open fun setupThemeColor(color: Int) {
        // The base only stores the colour; overrides apply it.
        themeTextColor = color
    }

    /**
     * light is the bar colour and dark is the background, as setTextColor and onCreate pass them.
     */
    open fun setupConsoleThemeColor(light: Int, dark: Int) {}

    override fun setTextSize(size: Int) {
        // Sizes are in sp; the keyboard keys keep their own size.
        listOf(initTextView, outputView, inputView).forEach { it.textSize = size.toFloat() }
        resultView.setTextSize(size)
    }

    fun getDefaultTextSize(): Int = DEFAULT_TEXT_SIZE

    open fun setTypeface(typeface: Typeface) {
        applyTypeface(typeface)
    }

    open fun applyTypeface(typeface: Typeface) {
        // Stored so getTypeface and later views use it, then applied to the console views, the
        // results and any attached display.
        mTypeface = typeface
        listOf(initTextView, outputView, inputView).forEach { it.typeface = typeface }
        resultView.setTypeface(typeface)
        consoleDisplay?.typeface = typeface
    }

    @Subscribe
    fun onTypefaceChanged(event: LabelValue) {
        // The event's value is used as a font asset path.
        setTypeface(Typeface.createFromAsset(that.assets, event.value))
    }

    fun applyConsoleStyle(style: Int) {
        // Only stored; getCurrentConsoleStyle and getConsoleStyle both return it.
        consoleStyle = style
    }

    fun getCurrentConsoleStyle(): Int = consoleStyle

    fun getConsoleStyle(): Int = consoleStyle

    @Subscribe
    open fun onConsoleStyleChanged(event: ConsoleStyleEvent) {
        applyConsoleStyle(event.style)
    }

    override val loadingView: View
        get() = findViewById(R.id.wallpaper_loading)

    override val backgroundView: View
        get() = findViewById(R.id.home_background)

    override val longClickView: View?
        get() = findViewById(R.id.console_container)
    //endregion

    //region keyboard
    /**
     * Shows the launcher's keyboard, or the system's input method once setInputMethod chose it.
     */
    open fun showInputMethod(force: Boolean): Boolean {
        // The system method hides the launcher's keys, focuses the input field and asks for the
        // soft keyboard.
        if (useSystemInput) {
            keyboardView.visibility = View.GONE
            systemInput.requestFocus()
            inputMethodManager().showSoftInput(systemInput, InputMethodManager.SHOW_IMPLICIT)
        } else {
            keyboardView.visibility = View.VISIBLE
        }
        onInputMethodShown()
        // Always reports the request as handled.
        return true
    }

    open fun hideInputMethod(immediate: Boolean): Boolean {
        if (useSystemInput) {
            // The launcher's keys are already GONE in this mode, so only the soft keyboard is
            // closed.
            inputMethodManager().hideSoftInputFromWindow(systemInput.windowToken, 0)
        } else {
            keyboardView.visibility = View.GONE
        }
        onInputMethodHidden()
        return true
    }

    private fun inputMethodManager() = that.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * 0 types with the launcher's keyboard, any other value with the system's input method. The
     * keys are drawn again in the stored keyboard look either way.
     */
    override fun setInputMethod(inputMethod: Int) {
        // Refreshes even when the method stays the same, so a changed keyboard look still shows.
        mIOHelper.refresh()
        // Choosing a method of the same kind stops here; 2 after 1 changes nothing, since both
        // mean system input.
        if (useSystemInput == (inputMethod != 0)) return
        // Hides with the old method before switching, so its keys or soft keyboard do not stay up.
        hideInputMethod(true)
        useSystemInput = inputMethod != 0
        // Clears the newly chosen source, so the console starts from no input.
        mConsoleHelper.reset()
        showInputMethod(true)
    }

    /** A tap on the console's input line asks for the keyboard. */
    open fun onKeyboardRequested() {
        showInputMethod(true)
    }

    open fun onInputMethodShown() {}

    open fun onInputMethodHidden() {}

    open fun onInputMethodReady() {}

    fun hideStatusBar() {
        that.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun setKeyboardHeight(height: Int) {
        // The height is in pixels or a LayoutParams constant such as WRAP_CONTENT; setting
        // layoutParams again makes the view lay out anew.
        val params = keyboardView.layoutParams
        params.height = height
        keyboardView.layoutParams = params
    }

    override fun setKeyboardStyle(style: Int) {
        // Stored first, because refresh reads the style from the configs.
        configurations.setKeyboardStyle(style)
        mIOHelper.refresh()
    }

    override fun displaySymbols(display: Boolean) {
        // Stored first for the same reason: refresh reads the setting from the configs.
        configurations.setDisplaySymbols(display)
        mIOHelper.refresh()
    }

    override fun setKeyboardVibrate(vibrate: Boolean) {
        keyboardVibrate = vibrate
    }

    override fun setKeyboardSoundEffectEnabled(enabled: Boolean) {
        keyboardSound = enabled
    }

    override fun setKeyboardTextColor(color: Int) {
        // Recolours the keys in place without storing the colour; a later refresh draws them again
        // from the configs.
        forEachKey { it.setTextColor(color) }
    }

    override fun setKeyboardButtonColor(color: Int) {
        // Each key gets a new face in the current style through keyBackground.
        forEachKey { it.background = mIOHelper.keyBackground(color) }
    }

    override fun setKeyboardBackgroundColor(color: Int) {
        keyboardView.setBackgroundColor(color)
    }

    private fun forEachKey(action: (TextView) -> Unit) {
        for (i in 0 until keyboardView.childCount) {
            // Only TextView children of ViewGroup rows count, matching how KeyboardIOHelper builds
            // the rows.
            val row = keyboardView.getChildAt(i) as? ViewGroup ?: continue
            for (j in 0 until row.childCount) (row.getChildAt(j) as? TextView)?.let(action)
        }
    }

    /** A key press: the keyboard's feedback, as set. */
    private fun onKeyTyped() {
        // Called by ConsoleHelper.input for each typed change but not for resets; the vibration is
        // a 20 ms one-shot at default strength.
        if (keyboardVibrate) {
            (that.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(VibrationEffect.createOneShot(KEY_VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        if (keyboardSound) {
            keyboardView.playSoundEffect(SoundEffectConstants.CLICK)
        }
    }
    //endregion

    //region premium
    fun isPremium(): Boolean = (that as? PremiumHost)?.isPremium() ?: false

    /**
     * Offers premium through the host; then runs once it is bought.
     */
    fun requestUnlock(from: String, then: () -> Unit) {
        (that as? PremiumHost)?.checkPremium(false, from) {
            // Only a single or VIP purchase runs then; any other status does nothing, and when the
            // host is not a PremiumHost nothing is offered at all.
            if (it == PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE || it == PremiumDialogListener.PurchaseStatus.PURCHASED_VIP) {
                then()
            }
        }
    }

    @Subscribe
    open fun onPremiumChangedEvent(event: PurchaseEvent) {}

    fun getRemoteConfig(): RemoteConfigManager = RemoteConfigManager.getInstance()

    /** The view an ad would take at the bottom; this launcher has none. */
    fun getBottomView(): View? = null
    //endregion

    private inner class ConsoleHelper : IConsoleHelper {

        /**
         * True while reset clears the input, so that clearing skips the isInputAllowed check and
         * the key feedback.
         */
        private var resetting = false

        override fun input(input: String) {
            if (!resetting) {
                // Disallowed typing is dropped before the prompt or the results change.
                if (!isInputAllowed) return
                onKeyTyped()
            }
            inputView.text = PROMPT + input
            // An empty input searches too, which gives the results for no input.
            mPipeManager.search(input)
        }

        override fun onResult(results: List<Pipe>) {
            resultView.displayResult(results)
        }

        override fun execute(pipe: Pipe?) {
            // A null pipe is ignored.
            if (pipe == null) return
            // The pipe's name is echoed as a command line before it runs.
            writeLine(PROMPT + pipe.displayName)
            // Clears the input first, so the pipe starts with the results for no input showing.
            reset()
            pipe.startExecution()
        }

        /**
         * Empties the input, which shows the results for no input.
         */
        override fun reset() {
            resetting = true
            // Clears whichever source is active; the change comes back to input with resetting
            // set, giving an empty prompt and a fresh search.
            if (useSystemInput) systemInput.setText("") else mIOHelper.clear()
            resetting = false
        }
    }

    companion object {
        /**
         * The request code that onRequestPermissionsResult matches.
         */
        private const val PERMISSION_REQUEST = 7301
        /**
         * The text size in sp used when none is stored.
         */
        const val DEFAULT_TEXT_SIZE = 11
        private const val PROMPT = "> "
        private const val KEY_VIBRATION_MS = 20L
    }
}
