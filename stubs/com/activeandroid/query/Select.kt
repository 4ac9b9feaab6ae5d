// Stands for ActiveAndroid's query builder: Select().from(Model class).where(..).orderBy(..).execute().
package com.activeandroid.query

import com.activeandroid.ActiveAndroid
import com.activeandroid.Model

class Select {
    fun from(table: Class<out Model>): From = From(table)
}

class From internal constructor(private val table: Class<out Model>) {

    private var where: String? = null
    private val args = ArrayList<String>()
    private var orderBy: String? = null

    /** [clause] takes its values as "?" placeholders, filled from [args] in order. */
    fun where(clause: String, vararg args: Any?): From {
        where = clause
        // Booleans pass as "true" or "false"; ActiveAndroid binds them as 1 or 0.
        this.args.addAll(args.map { it.toString() })
        return this
    }

    fun orderBy(orderBy: String): From {
        this.orderBy = orderBy
        return this
    }

    fun <T : Model> execute(): List<T> {
        val (db, info) = ActiveAndroid.database(table)
        val result = ArrayList<T>()
        db.query(info.name, null, where, args.toTypedArray(), null, null, orderBy).use { cursor ->
            while (cursor.moveToNext()) {
                @Suppress("UNCHECKED_CAST")
                val model = table.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as T
                model.load(cursor, info)
                result.add(model)
            }
        }
        return result
    }
}
