/*
 * Applies a theme, given as JSON or as explicit values, by storing each setting in InternalConfigs
 * and announcing it on EventBus so the running UI can update. applyTheme parses the string, and
 * applyThemeJson reads the required keys and fills optional ones from stored values or fixed
 * defaults. It records the theme id and hands everything to apply. For the methods preview and
 * original, apply only posts events and leaves stored settings alone, apart from the wallpaper.
 * The run ends with a MethodPreview or a RestartEvent plus an analytics log, while
 * saveAppliedThemes separately updates the signed-in user's record in the remote Users table.
 */
package com.ss.berris.configs

import android.content.Context
import aris.hacker.launcher.ironman2.R
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.PipeEvent
import com.ss.arison.model.ColorSetting
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.arison.model.InputMethodEvent
import com.ss.arison.model.JsonPayload
import com.ss.arison.model.LabelValue
import com.ss.arison.model.MethodPreview
import com.ss.arison.model.TextHolder
import com.ss.arison.model.TextSizeEvent
import com.ss.arison.model.WidgetIdEvent
import com.ss.arison.multiple.PluginsEvent
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.berris.analytics.Analytics
import com.ss.common.Logger
import config.RemoteConfigManager
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Parses theme JSON and applies it to the runtime: configs, wallpaper, colors,
 * plugins, event bus notifications and restart.
 */
object ThemeApplier {

    // "preview" and "original" only broadcast the changes without persisting them
    private fun isPreviewOrOriginal(method: String): Boolean =
        method == "preview" || method == "original"

    /** Parses a theme JSON string and applies it. */
    fun applyTheme(context: Context, theme: String, preview: String, id: Int = 0, method: String = "") {
        // Any failure, such as invalid JSON, a missing required key or a non-numeric start-up
        // item, is caught and printed, so callers never see an error. A failure inside apply can
        // stop partway, after some settings were already stored and announced.
        try {
            applyThemeJson(context, JSONObject(theme), preview, false, id, method)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each setting is stored unless the method is preview or original, and then posted as an
     * event, so listeners receive the values even in preview.
     */
    fun apply(
        context: Context,
        preview: String,
        wallpaper: String,
        textSize: Int,
        initText: String?,
        consoleOutput: String,
        executingString: String,
        colorBase: Int,
        colorApp: Int,
        colorContact: Int,
        colorPipe: Int,
        colorTheme: Int,
        keyboardColor: Int,
        keyboardBackground: Int,
        keyboardTextColor: Int,
        ime: Int,
        keyboardStyle: Int,
        displaySymbols: Boolean,
        widgetId: Int,
        consoleIdeStyle: Int,
        pSlot1: Int,
        pSlot2: Int,
        showPlugins: Boolean,
        consoleStyle: Int,
        consoleBarColor: Int,
        consoleBackgroundColor: Int,
        typeface: String,
        overrideStyle: Boolean,
        sideFolderEnabled: Boolean,
        startUpItems: String?,
        consoleWidgetId: Int,
        fromRemoteManager: Boolean,
        method: String
    ) {
        // Wallpapers on the old storage host are mapped to the current server prefix
        val bg = if (wallpaper.contains("https://avos-cloud-YOUR_APP_ID.s3.amazonaws.com/")) {
            // Keeps only the file name after the last slash and puts the remote-configured
            // wallpaper prefix in front of it, e.g. a URL ending in /abc.jpg becomes the prefix
            // followed by abc.jpg.
            val index = wallpaper.lastIndexOf("/")
            val prefix = RemoteConfigManager().getString(RemoteConfigManager.serverWallpaperPrefix)
            val name = wallpaper.substring(index + 1, wallpaper.length)
            "$prefix$name"
        } else
            wallpaper

        val internalConfigs = InternalConfigs(context, context.packageName)
        val config = AppConfigStore(context)
        // An empty wallpaper, which applyThemeJson passes when the key is absent, leaves the
        // current one unchanged; a non-empty one is stored even for preview and original.
        if (bg.isNotEmpty()) {
            config.setWallpaper(context.packageName, bg)
            EventBus.getDefault().post(TextHolder(bg))
        }

        // A size of zero or less is skipped entirely, keeping the current size.
        if (textSize > 0) {
            if (!isPreviewOrOriginal(method))
                internalConfigs.setTextSize(textSize)
            EventBus.getDefault().post(TextSizeEvent(textSize))
        }

        if (initText != null && !isPreviewOrOriginal(method)) internalConfigs.setInitText(initText)

        if (consoleOutput.isNotEmpty() && !isPreviewOrOriginal(method)) internalConfigs.setConsoleOutput(consoleOutput)

        if (executingString.isNotEmpty() && !isPreviewOrOriginal(method)) {
            internalConfigs.setExecutingString(executingString)
        }

        // The keyboard values are stored as a group; only the input method is posted as an event,
        // in every mode.
        if (!isPreviewOrOriginal(method)) {
            internalConfigs.restoreKeyboardStyle()
            internalConfigs.setKeyboardButtonColor(keyboardColor)
            internalConfigs.setKeyboardTextColor(keyboardTextColor)
            internalConfigs.setKeyboardBackground(keyboardBackground)
            internalConfigs.setInputMethod(ime)
            internalConfigs.setKeyboardStyle(keyboardStyle)
            internalConfigs.setDisplaySymbols(displaySymbols)
        }
        EventBus.getDefault().post(InputMethodEvent(ime))

        // Set when the start-up items changed, which requires a restart
        var restartNeeded = false

        // A theme that carries startUpItems always forces a restart, even when the value is empty.
        // For example "3;7;" splits into 3, 7 and an empty piece that is skipped, while toInt
        // throws on any non-numeric piece.
        if (startUpItems != null) {
            if (!isPreviewOrOriginal(method)) internalConfigs.setStartUpItems(startUpItems)
            val items = startUpItems.split(";")
            val startUpItemsRead = mutableListOf<Int>()
            items.forEach {
                if (it.isNotEmpty()) {
                    startUpItemsRead.add(it.toInt())
                }
            }

            // Each start-up id is sent as its own pipe command carrying ?widgetId= followed by the
            // id.
            startUpItemsRead.forEach {
                EventBus.getDefault()
                    .post(
                        PipeEvent(
                            PRI("pipe")
                                .addId(58)
                                .addExecutable("?widgetId=$it")
                                .toString()
                        )
                    )
            }

            restartNeeded = true
        } else {
            // Without startUpItems the stored list is cleared, even in preview, and a restart is
            // needed only if the list held something.
            val items = internalConfigs.startUpItems
            if (items.isNotEmpty()) {
                internalConfigs.setStartUpItems("")
                restartNeeded = true
            }
        }

        if (!isPreviewOrOriginal(method))
            internalConfigs.consoleStyle = consoleStyle
        EventBus.getDefault().post(ConsoleStyleEvent(consoleStyle))

        // Bar and background colors are handled only for console style 1; other styles leave them
        // untouched and post no color events for them.
        if (consoleStyle == 1) {
            if (!isPreviewOrOriginal(method))
                internalConfigs.setTextColor(ITextureAris.ColorType.TERMINAL_BAR, consoleBarColor)
            EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.TERMINAL_BAR, consoleBarColor))

            if (!isPreviewOrOriginal(method))
                internalConfigs.setTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, consoleBackgroundColor)
            EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.TERMINAL_BACKGROUND, consoleBackgroundColor))
        }

        if (!isPreviewOrOriginal(method))
            internalConfigs.setWidgetId(widgetId)
        EventBus.getDefault().post(WidgetIdEvent(widgetId))

        // The IDE style is only stored; no event is posted for it.
        if (!isPreviewOrOriginal(method))
            internalConfigs.setConsoleIdeStyle(consoleIdeStyle)

        if (!isPreviewOrOriginal(method))
            internalConfigs.setConsoleWidgetId(consoleWidgetId)
        EventBus.getDefault().post(ConsoleWidgetEvent(consoleWidgetId))

        // In preview or original the chosen slots travel in the event without being stored.
        // Otherwise both slots must be set, meaning not -1, before they are stored and an empty
        // PluginsEvent is posted; if either is -1 no plugin event goes out. With plugins hidden,
        // an empty PluginsEvent is always posted.
        if (!isPreviewOrOriginal(method))
            internalConfigs.setShowPlugins(showPlugins)
        if (showPlugins) {
            if (isPreviewOrOriginal(method)) {
                EventBus.getDefault()
                    .post(PluginsEvent(listOf(pSlot1, pSlot2)))
            } else {
                if (pSlot1 != -1 && pSlot2 != -1 || method == "original") {
                    PluginSlots(context).apply {
                        setSlot(1, pSlot1)
                        setSlot(2, pSlot2)
                    }
                    EventBus.getDefault()
                        .post(PluginsEvent())
                }
            }
        } else {
            EventBus.getDefault()
                .post(PluginsEvent())
        }

        // The typeface is announced as a LabelValue holding the font file name, e.g. ubuntu.ttf
        // when neither the theme nor the store names one.
        if (!isPreviewOrOriginal(method)) internalConfigs.setTerminalTypeface(typeface)
        EventBus.getDefault().post(LabelValue(typeface))

        // The five text colors follow the same store-then-post pattern, one ColorSetting event per
        // color type.
        if (!isPreviewOrOriginal(method)) internalConfigs.setTextColor(ITextureAris.ColorType.BASE, colorBase)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.BASE, colorBase))

        if (!isPreviewOrOriginal(method)) internalConfigs.setTextColor(ITextureAris.ColorType.APP, colorApp)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.APP, colorApp))

        if (!isPreviewOrOriginal(method)) internalConfigs.setTextColor(ITextureAris.ColorType.CONTACT, colorContact)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.CONTACT, colorContact))

        if (!isPreviewOrOriginal(method)) internalConfigs.setTextColor(ITextureAris.ColorType.PIPE, colorPipe)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.PIPE, colorPipe))

        if (!isPreviewOrOriginal(method)) internalConfigs.setTextColor(ITextureAris.ColorType.THEME, colorTheme)
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, colorTheme))

        // Preview gets no closing event. Otherwise a restart takes priority over MethodPreview,
        // and a call from the remote manager without a restart posts nothing. E.g. a local apply
        // with method "" and no given or stored start-up items posts MethodPreview("", preview).
        if (method != "preview") {
            if (!fromRemoteManager && !restartNeeded)
                EventBus.getDefault().post(MethodPreview(method, preview))
            else if (restartNeeded) {
                EventBus.getDefault()
                    .post(
                        RestartEvent(
                            RestartEvent.ACTION_APPLY_THEME,
                            preview,
                            method
                        )
                    )
            }
        }

        // Logged for every method, including preview.
        logApplied(context, "apply")
    }

    /**
     * The required keys, textSize through displaySymbols, throw JSONException when missing, before
     * any setting is stored or event posted. Optional keys fall back to the stored value for
     * plugins, console style and colors, typeface and side folder. The widget ids and IDE style
     * fall back to 0 and the start-up items to null.
     */
    fun applyThemeJson(
        context: Context,
        json: JSONObject,
        previewId: String,
        fromRemoteManager: Boolean = false,
        id: Int = 0,
        method: String = ""
    ) {
        val backgroundId =
            if (json.has("wallpaper")) json.getString("wallpaper") else ""
        val textSize = json.getInt("textSize")
        val initText = json.getString("initText")
        val consoleOutput = json.getString("consoleOutput")
        val executingString = json.getString("executingString")
        val colorBase = json.getInt("colorBase")
        val colorApp = json.getInt("colorApp")
        val colorContact = json.getInt("colorContact")
        val colorPipe = json.getInt("colorPipe")
        val colorTheme = json.getInt("colorTheme")

        val keyboardColor = json.getInt("keyboardButtonColor")
        val keyboardBackground = json.getInt("keyboardBackground")
        val keyboardTextColor = json.getInt("keyboardTextColor")

        val ime = json.getInt("InputMethod")
        val keyboardStyle = json.getInt("keyboardStyle")

        val displaySymbols = json.getBoolean("displaySymbols")

        // Extras are posted unchanged before anything else is applied.
        if (json.has("extras")) {
            val extras = json.getJSONObject("extras")
            EventBus.getDefault().post(JsonPayload(extras))
        }

        val config = InternalConfigs(context, context.packageName)

        val showPlugins =
            if (json.has("showPlugins")) json.getBoolean("showPlugins") else config.showPlugins()
        val consoleStyle =
            if (json.has("consoleStyle")) json.getInt("consoleStyle") else config.getConsoleStyle()
        val consoleBarColor =
            if (json.has("consoleBarColor")) json.getInt("consoleBarColor") else config.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, context.resources.getColor(
                R.color.terminal_bar_color)
            )
        val consoleBackgroundColor =
            if (json.has("consoleBackgroundColor")) json.getInt("consoleBackgroundColor") else config.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, context.resources.getColor(
                R.color.terminal_console_color)
            )
        val terminalTypeface =
            if (json.has("terminalTypeface")) json.getString("terminalTypeface") else config.getTerminalTypeface(
                "ubuntu.ttf")
        val sideFolderEnabled =
            if (json.has("isSideFolderEnabled")) json.getBoolean("isSideFolderEnabled") else config.isSideFolderEnabled()
        val startupItems = if (json.has("startUpItems")) json.getString("startUpItems") else null
        val widgetId = if (json.has("widgetId")) json.getInt("widgetId") else 0
        val consoleIdeStyle =
            if (json.has("consoleIdeStyle")) json.getInt("consoleIdeStyle") else 0
        val consoleWidgetId =
            if (json.has("consoleWidgetId")) json.getInt("consoleWidgetId") else 0

        // The theme id is recorded only for a real apply, and before the settings themselves are
        // written; the string returned by config.applyTheme is what gets sent to the user record.
        if (!isPreviewOrOriginal(method)) {
            val existingThemes = config.applyTheme(id)
            saveAppliedThemes(context, existingThemes)
        }

        // A missing slot is -1, which apply treats as unset.
        val pSlot1 = if (json.has("p_slot1")) json.getInt("p_slot1") else -1
        val pSlot2 = if (json.has("p_slot2")) json.getInt("p_slot2") else -1

        apply(
            context,
            previewId,
            backgroundId,
            textSize,
            initText,
            consoleOutput,
            executingString,
            colorBase,
            colorApp,
            colorContact,
            colorPipe,
            colorTheme,
            keyboardColor,
            keyboardBackground,
            keyboardTextColor,
            ime,
            keyboardStyle,
            displaySymbols,
            widgetId,
            consoleIdeStyle,
            pSlot1,
            pSlot2,
            showPlugins,
            consoleStyle,
            consoleBarColor,
            consoleBackgroundColor,
            terminalTypeface,
            overrideStyle = false,
            sideFolderEnabled = sideFolderEnabled,
            startUpItems = startupItems,
            consoleWidgetId = consoleWidgetId,
            fromRemoteManager = fromRemoteManager,
            method = method
        )
    }

    /**
     * The analytics label joins the action, the build tag and the remote config version with
     * underscores, e.g. apply_ followed by the tag and _0 when no version is configured.
     */
    fun logApplied(context: Context, action: String) {
        val build = AppUtils.getBuildTag()
        val version = RemoteConfigManager().getIntWithSuffix(context, "config_version", 0)
        Analytics.logEvent(context, "APL", "${action}_${build}_$version")
    }

    /**
     * Looks up the signed-in user's record by platformId and lets ThemeQueryCallback append id to
     * it asynchronously; with no signed-in user it opens LoginActivity instead, and id is not
     * recorded.
     */
    fun saveAppliedThemes(context: Context, id: String) {
        val manager = UserManager(context)
        val user = manager.user

        if (user != null) {
            Logger.d("ApplyTheme", "looking for ${user.platformId}")
            SaasFactory.getQuery(context, "Users")
                .equalTo("platformId", user.platformId)
                .find(ThemeQueryCallback(id))
        } else {
            LoginActivity.start(context, 5)
        }
    }
}
