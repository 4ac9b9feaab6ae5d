/*
 * Persists the aliases as one JSON list under a single key of a private SharedPreferences file,
 * through Gson. attach must run before any other call, since every read and write dereferences the
 * preferences with !!. Each change reads the whole list, edits it, and writes it back with apply.
 */
package indi.shinado.piping.pipes.impl.manage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * An alias: a name for a script, kept in the order of index.
 */
class ScriptEntity(val script: String, val name: String, var index: Int = 0) {

    companion object {
        private const val KEY = "entities"
        private var preferences: SharedPreferences? = null

        fun attach(context: Context) {
            preferences = context.getSharedPreferences("script_entities", Context.MODE_PRIVATE)
        }

        /**
         * Every alias, by index.
         */
        fun all(): List<ScriptEntity> {
            val json = preferences!!.getString(KEY, null) ?: return emptyList()
            val list: List<ScriptEntity> = Gson().fromJson(json, object : TypeToken<List<ScriptEntity>>() {}.type)
            return list.sortedBy { it.index }
        }

        /**
         * False when nothing was ever saved.
         */
        fun hasSaved(): Boolean = preferences!!.contains(KEY)

        /**
         * Adds the alias at the end, or renames the one with the same script.
         */
        fun save(entity: ScriptEntity) {
            val list = all().toMutableList()
            // The script is the identity: saving an existing script keeps its index and only
            // replaces the name.
            val old = list.indexOfFirst { it.script == entity.script }
            if (old >= 0) {
                list[old] = ScriptEntity(entity.script, entity.name, list[old].index)
            } else {
                // A new alias gets one past the highest index, 0 for an empty list; with indices
                // 0, 1 and 4 it gets 5.
                list.add(ScriptEntity(entity.script, entity.name, (list.maxOfOrNull { it.index } ?: -1) + 1))
            }
            write(list)
        }

        fun update(script: String, index: Int) {
            val list = all()
            // No match still rewrites the unchanged list.
            list.filter { it.script == script }.forEach { it.index = index }
            write(list)
        }

        fun delete(script: String) {
            write(all().filter { it.script != script })
        }

        private fun write(list: List<ScriptEntity>) {
            preferences!!.edit().putString(KEY, Gson().toJson(list)).apply()
        }
    }
}
