/*
 * Wraps one SharedPreferences file, named after a package, behind typed getters and setters. Every
 * setter writes with apply, so later reads see the change at once while the disk write happens in
 * the background. Most keys are fixed strings; per-item values append a name, such as a color
 * type, a campaign key or a first-time key, to a shared prefix. Integer access is private, so ints
 * go through the named methods, while boolean and string access is public and takes any key.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.console.functionality.ITextureAris;

/**
 * The launcher's settings, kept per package in SharedPreferences.
 */
public class InternalConfigs {

    /**
     * The prefixed names end in "_" because a per-item name is appended to them.
     */
    private static final String TEXT_COLOR = "text_color_";
    private static final String CAMPAIGN_TIMES = "campaign_times_";
    private static final String CAMPAIGN_LAST = "campaign_last_";
    private static final String FIRST_TIME = "first_time_";
    private static final String KEYBOARD_BUTTON_COLOR = "keyboard_button_color";
    private static final String KEYBOARD_TEXT_COLOR = "keyboard_text_color";
    private static final String KEYBOARD_BACKGROUND = "keyboard_background";
    private static final String KEYBOARD_STYLE = "keyboard_style";
    private static final String KEYBOARD_LAYOUT = "keyboard_layout";
    private static final String DISPLAY_SYMBOLS = "display_symbols";
    private static final String APPLIED_THEMES = "applied_themes";
    private static final String CURRENT_THEME = "current_theme";

    private final SharedPreferences preferences;

    public InternalConfigs(Context context) {
        this(context, context.getPackageName());
    }

    public InternalConfigs(Context context, String packageName) {
        // Each package gets its own file, so instances for different packages never share values;
        // the one-argument constructor uses the app's own package.
        preferences = context.getSharedPreferences("internal_configs_" + packageName, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Each key has one stored type; reading a key written with another type throws
        // ClassCastException, so a key must keep using the same setter.
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    private void set(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getTextColor(ITextureAris.ColorType type, int defaultColor) {
        // The key is the prefix plus the enum constant's name, so every color type has its own
        // entry and renaming a constant loses its stored color.
        return getInt(TEXT_COLOR + type.name(), defaultColor);
    }

    public void setTextColor(ITextureAris.ColorType type, int color) {
        set(TEXT_COLOR + type.name(), color);
    }

    public float getTextSize(int defaultSize) {
        // Stored as an int; the result widens to float on return.
        return getInt("text_size", defaultSize);
    }

    public void setTextSize(int size) {
        set("text_size", size);
    }

    public String getTerminalTypeface(String defaultTypeface) {
        return getString("terminal_typeface", defaultTypeface);
    }

    public void setTerminalTypeface(String typeface) {
        set("terminal_typeface", typeface);
    }

    /**
     * The font file name, without ".ttf", for one part of the console such as "result".
     */
    public String getFont(String part) {
        // Defaults to "ubuntu" when no font is stored for the part.
        return getString("font_" + part, "ubuntu");
    }

    public int getResultView() {
        return getInt("result_view", 1);
    }

    public void setResultView(int type) {
        set("result_view", type);
    }

    public void setInitText(String text) {
        set("init_text", text);
    }

    public String getInitText(String defaultText) {
        return getString("init_text", defaultText);
    }

    public void setConsoleOutput(String output) {
        set("console_output", output);
    }

    public void setExecutingString(String executing) {
        set("executing_string", executing);
    }

    public int getConsoleStyle() {
        return getInt("console_style", 0);
    }

    public void setConsoleStyle(int style) {
        set("console_style", style);
    }

    public void setConsoleIdeStyle(int style) {
        set("console_ide_style", style);
    }

    public int getConsoleWidgetId() {
        return getInt("console_widget_id", 0);
    }

    public void setConsoleWidgetId(int id) {
        set("console_widget_id", id);
    }

    /**
     * The bottom widget; -1 shows none.
     */
    public int getWidgetId() {
        // With nothing stored this returns 0, not -1.
        return getInt("widget_id", 0);
    }

    public void setWidgetId(int id) {
        set("widget_id", id);
    }

    public int getIconSetId() {
        return getInt("icon_set_id", 0);
    }

    public void setIconSetId(int id) {
        set("icon_set_id", id);
    }

    public boolean isFilesystemEnabled() {
        // Defaults differ per flag: the filesystem and the plugin list are on unless turned off,
        // the side folder is off.
        return getBoolean("filesystem_enabled", true);
    }

    public boolean isSideFolderEnabled() {
        return getBoolean("side_folder_enabled", false);
    }

    public boolean showPlugins() {
        return getBoolean("show_plugins", true);
    }

    public void setShowPlugins(boolean show) {
        set("show_plugins", show);
    }

    /**
     * Widget ids to show on start, each followed by ";".
     */
    public String getStartUpItems() {
        // An empty string when nothing is stored.
        return getString("start_up_items", "");
    }

    public void setStartUpItems(String items) {
        set("start_up_items", items);
    }

    public int getKeyboardButtonColor(int defaultColor) {
        return getInt(KEYBOARD_BUTTON_COLOR, defaultColor);
    }

    public void setKeyboardButtonColor(int color) {
        set(KEYBOARD_BUTTON_COLOR, color);
    }

    public int getKeyboardTextColor(int defaultColor) {
        return getInt(KEYBOARD_TEXT_COLOR, defaultColor);
    }

    public void setKeyboardTextColor(int color) {
        set(KEYBOARD_TEXT_COLOR, color);
    }

    public int getKeyboardBackground(int defaultColor) {
        return getInt(KEYBOARD_BACKGROUND, defaultColor);
    }

    public void setKeyboardBackground(int color) {
        set(KEYBOARD_BACKGROUND, color);
    }

    public int getKeyboardStyle(int defaultStyle) {
        return getInt(KEYBOARD_STYLE, defaultStyle);
    }

    public void setKeyboardStyle(int style) {
        set(KEYBOARD_STYLE, style);
    }

    public void setKeyboardLayout(int layout) {
        set(KEYBOARD_LAYOUT, layout);
    }

    public boolean isDisplaySymbols(boolean defaultValue) {
        return getBoolean(DISPLAY_SYMBOLS, defaultValue);
    }

    public void setDisplaySymbols(boolean display) {
        set(DISPLAY_SYMBOLS, display);
    }

    public int getKeyboardHeight(int defaultHeight) {
        return getInt("keyboard_height", defaultHeight);
    }

    public void setKeyboardHeight(int height) {
        set("keyboard_height", height);
    }

    public boolean isKeyboardVibrate() {
        return getBoolean("keyboard_vibrate", false);
    }

    public void setKeyboardVibrate(boolean vibrate) {
        set("keyboard_vibrate", vibrate);
    }

    public boolean isKeyboardSoundEffectEnabled() {
        return getBoolean("keyboard_sound_effect", false);
    }

    public void setKeyboardSoundEffectEnabled(boolean enabled) {
        set("keyboard_sound_effect", enabled);
    }

    /**
     * Drops the stored keyboard look, so the defaults apply again.
     */
    public void restoreKeyboardStyle() {
        // One apply removes all six keys together, so the getters fall back to the defaults their
        // callers pass; keyboard height, vibration and sound settings are kept.
        preferences.edit()
                .remove(KEYBOARD_BUTTON_COLOR)
                .remove(KEYBOARD_TEXT_COLOR)
                .remove(KEYBOARD_BACKGROUND)
                .remove(KEYBOARD_STYLE)
                .remove(KEYBOARD_LAYOUT)
                .remove(DISPLAY_SYMBOLS)
                .apply();
    }

    public void setInputMethod(int inputMethod) {
        set("input_method", inputMethod);
    }

    public int getInputMethod(int defaultInputMethod) {
        return getInt("input_method", defaultInputMethod);
    }

    /**
     * The preview of the newest theme not yet shown, or "".
     */
    public String hasNewThemes() {
        // Empty when no preview is stored, so callers can test it with isEmpty.
        return getString("has_new_themes", "");
    }

    public void setHasNewThemes(String preview) {
        set("has_new_themes", preview);
    }

    /**
     * Appends theme ids, each followed by ";".
     */
    public void addNewThemes(String ids) {
        set("new_themes", getString("new_themes", "") + ids);
    }

    /**
     * Records the theme as applied and returns its entry for the user's list of applied themes.
     */
    public String applyTheme(int id) {
        String entry = id + ";";
        String applied = getString(APPLIED_THEMES, "");
        // Prefixing both sides with ";" matches whole ids only: with applied "11;21;", id 1 looks
        // for ";1;" in ";11;21;", finds none and appends, giving "11;21;1;". An id already present
        // is never added twice.
        if (!(";" + applied).contains(";" + entry)) {
            set(APPLIED_THEMES, applied + entry);
        }
        // Returns the entry even when it was already stored.
        return entry;
    }

    public int getAppliedThemesCount() {
        String applied = getString(APPLIED_THEMES, "");
        // split drops trailing empty strings, so "3;5;" counts 2; the empty case is checked first
        // because splitting "" gives one element.
        return applied.isEmpty() ? 0 : applied.split(";").length;
    }

    /**
     * The theme config saved to go back to after a preview.
     */
    public String getCurrentTheme() {
        // Empty when nothing was saved.
        return getString(CURRENT_THEME, "");
    }

    public void setCurrentTheme(String theme) {
        set(CURRENT_THEME, theme);
    }

    public String getRestoredTheme() {
        // Reads the same key as getCurrentTheme.
        return getCurrentTheme();
    }

    public boolean hasAdBeenFailing() {
        return getBoolean("ad_failing", false);
    }

    public int getCampaignDisplayTimes(String key) {
        // Counted per campaign key; 0 when never counted.
        return getInt(CAMPAIGN_TIMES + key, 0);
    }

    /**
     * 0 when never displayed.
     */
    public long getCampaignLastDisplayTime(String key) {
        return preferences.getLong(CAMPAIGN_LAST + key, 0L);
    }

    /**
     * Counts one more display, now.
     */
    public void updateCampaignLastDisplayTime(String key) {
        // Reads the current count, then stores count + 1 and the wall-clock time in one edit
        // applied together.
        preferences.edit()
                .putInt(CAMPAIGN_TIMES + key, getCampaignDisplayTimes(key) + 1)
                .putLong(CAMPAIGN_LAST + key, System.currentTimeMillis())
                .apply();
    }

    /**
     * True only the first time it is asked for a key.
     */
    public boolean isFirstTimeUsing(String key) {
        // Stores false on the first read, so every later call for the same key gets false; each
        // key suffix has its own flag.
        boolean first = getBoolean(FIRST_TIME + key, true);
        if (first) set(FIRST_TIME + key, false);
        return first;
    }
}
