// Stands for ActiveAndroid's database: one SQLite file of the app holding a table per stored Model class.
package com.activeandroid

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal class TableInfo(val name: String, val columns: List<Pair<String, Field>>)

internal object ActiveAndroid {

    private var context: Context? = null
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashMap<Class<*>, TableInfo>()

    /** The database of the running application; opened again when the application changes. */
    private fun database(): SQLiteDatabase {
        // ActiveAndroid itself waits for ActiveAndroid.initialize with the application, while this
        // stub fetches the running application on its own.
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        if (app !== context) {
            context = app
            tables.clear()
            helper = object : SQLiteOpenHelper(app, "active_android.db", null, 1) {
                override fun onCreate(db: SQLiteDatabase) {}
                override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
        }
        return helper!!.writableDatabase
    }

    /** The database with the table of [type] created in it. */
    fun database(type: Class<*>): Pair<SQLiteDatabase, TableInfo> {
        val db = database()
        val info = tables.getOrPut(type) {
            val columns = ArrayList<Pair<String, Field>>()
            var c: Class<*>? = type
            while (c != null) {
                for (field in c.declaredFields) {
                    val column = field.getAnnotation(Column::class.java)
                    if (column != null && !Modifier.isStatic(field.modifiers)) {
                        field.isAccessible = true
                        columns.add(column.name to field)
                    }
                }
                c = c.superclass
            }
            val info = TableInfo(type.getAnnotation(Table::class.java)?.name ?: type.simpleName, columns)
            val defs = columns.joinToString("") { ", ${it.first} ${sqlType(it.second.type)}" }
            // Tables are created here on first use with an id column named _id, where
            // ActiveAndroid names that column Id by default.
            db.execSQL("CREATE TABLE IF NOT EXISTS ${info.name} (_id INTEGER PRIMARY KEY AUTOINCREMENT$defs)")
            info
        }
        return db to info
    }

    private fun sqlType(type: Class<*>): String = when (type) {
        String::class.java -> "TEXT"
        else -> "INTEGER"
    }
}
