package com.ss.arison.plugins

import android.content.Context
import com.ss.arison.R

/**
 * The plugin type stored for each slot (slots 1 and 2 hold plugins, slot 3 the console widget
 * shown at start), and the plugins' own string settings.
 */
class PluginSlots(private val context: Context) {

    private val prefs = context.getSharedPreferences("plugin_slots", Context.MODE_PRIVATE)

    /** The stored type, or -1 when the slot was never set. */
    fun getSlotPluginId(slot: Int): Int = prefs.getInt("slot$slot", -1)

    /** The stored type, or the slot's default when none is stored. */
    fun getPluginType(slot: Int): Int {
        val type = getSlotPluginId(slot)
        return if (type == -1) defaultType(context, slot) else type
    }

    fun setSlot(slot: Int, type: Int) {
        prefs.edit().putInt("slot$slot", type).apply()
    }

    fun savePluginAt(position: Int, type: Int) = setSlot(position, type)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        fun defaultType(context: Context, slot: Int): Int = context.resources.getInteger(
            when (slot) {
                1 -> R.integer.slot1_default_id
                2 -> R.integer.slot2_default_id
                else -> R.integer.slot3_default_id
            }
        )
    }
}
