// Stands for ActiveAndroid's Model: an object stored as one row of its class's table (fields marked @Column).
package com.activeandroid

import android.content.ContentValues
import android.database.Cursor

abstract class Model {

    @Transient
    private var rowId: Long? = null

    /** Inserts the row the first time, updates it after. Returns the row id. */
    fun save(): Long {
        val (db, info) = ActiveAndroid.database(javaClass)
        val values = ContentValues()
        for ((name, field) in info.columns) {
            // Any other value, a Model field included, is stored here as its text, where
            // ActiveAndroid stores a Model field as that row's id.
            when (val value = field.get(this)) {
                null -> values.putNull(name)
                is Int -> values.put(name, value)
                is Long -> values.put(name, value)
                is Boolean -> values.put(name, value)
                else -> values.put(name, value.toString())
            }
        }
        val id = rowId
        if (id == null) {
            rowId = db.insertOrThrow(info.name, null, values)
        } else {
            db.update(info.name, values, "_id = ?", arrayOf(id.toString()))
        }
        return rowId!!
    }

    internal fun load(cursor: Cursor, info: TableInfo) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        for ((name, field) in info.columns) {
            val i = cursor.getColumnIndexOrThrow(name)
            if (cursor.isNull(i) && !field.type.isPrimitive) {
                field.set(this, null)
                continue
            }
            field.set(this, when (field.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(i)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(i) != 0
                else -> cursor.getString(i)
            })
        }
    }
}
