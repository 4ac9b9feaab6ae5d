// Stands for the app's cloud backend, a server this machine lacks: keeps each table's objects on
// the device and answers queries from what was saved.
package indi.shinado.piping.saas

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import java.util.Date
import java.util.UUID

class SaasBackend private constructor(context: Context) {

    enum class Op { EQUAL, GREATER }

    class Condition(val key: String, val op: Op, val value: Any?)

    private val preferences: SharedPreferences =
        context.getSharedPreferences("saas_backend", Context.MODE_PRIVATE)

    /**
     * Writes the fields into the table's object (a new one when objectId is null), stamps
     * createdAt/updatedAt and returns the object's id.
     */
    fun save(table: String, objectId: String?, fields: Map<String, Any?>): String {
        val rows = readTable(table)
        val id = objectId ?: UUID.randomUUID().toString()
        val row = rows.optJSONObject(id) ?: JSONObject()
        val now = Date()
        for ((key, value) in fields) {
            if (key != CREATED_AT && key != UPDATED_AT) row.put(key, encode(value))
        }
        if (!row.has(CREATED_AT)) row.put(CREATED_AT, encode(now))
        row.put(UPDATED_AT, encode(now))
        rows.put(id, row)
        preferences.edit().putString(table, rows.toString()).apply()
        return id
    }

    /**
     * The table's objects (id, fields) that meet every condition, by orderDescending's value from
     * high to low when given.
     */
    fun find(table: String, conditions: List<Condition>, orderDescending: String?): List<Pair<String, Map<String, Any?>>> {
        val rows = readTable(table)
        val found = ArrayList<Pair<String, Map<String, Any?>>>()
        for (id in rows.keys()) {
            val row = rows.getJSONObject(id)
            val fields = HashMap<String, Any?>()
            for (key in row.keys()) fields[key] = decode(row.get(key))
            if (conditions.all { meets(fields[it.key], it) }) found.add(id to fields)
        }
        if (orderDescending != null) {
            found.sortWith { a, b -> compare(b.second[orderDescending], a.second[orderDescending]) }
        }
        return found
    }

    private fun meets(value: Any?, condition: Condition): Boolean = when (condition.op) {
        Op.EQUAL -> if (value is Number && condition.value is Number) compare(value, condition.value) == 0
                    else value == condition.value
        Op.GREATER -> value != null && condition.value != null && compare(value, condition.value) > 0
    }

    /**
     * Numbers by value, dates by time, anything else by its text; a missing value comes first.
     */
    private fun compare(a: Any?, b: Any?): Int = when {
        a == null || b == null -> (if (a == null) 0 else 1) - (if (b == null) 0 else 1)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is Date && b is Date -> a.compareTo(b)
        else -> a.toString().compareTo(b.toString())
    }

    private fun readTable(table: String): JSONObject =
        preferences.getString(table, null)?.let { JSONObject(it) } ?: JSONObject()

    private fun encode(value: Any?): Any =
        if (value is Date) JSONObject().put(DATE, value.time) else value ?: JSONObject.NULL

    private fun decode(value: Any): Any? = when {
        value == JSONObject.NULL -> null
        value is JSONObject && value.has(DATE) -> Date(value.getLong(DATE))
        else -> value
    }

    companion object {
        private const val CREATED_AT = "createdAt"
        private const val UPDATED_AT = "updatedAt"
        private const val DATE = "__date"

        private var instance: SaasBackend? = null
        private var owner: Context? = null

        /**
         * The backend of the app the context belongs to.
         */
        fun with(context: Context): SaasBackend {
            val app = context.applicationContext
            if (owner !== app) {
                instance = SaasBackend(app)
                owner = app
            }
            return instance!!
        }

        /**
         * The backend last reached through with(context).
         */
        fun current(): SaasBackend = instance ?: throw IllegalStateException("backend not reached yet")
    }
}
