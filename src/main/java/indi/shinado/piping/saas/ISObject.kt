/*
 * Key-value access to one backend object, with save reporting its result through a callback.
 */
package indi.shinado.piping.saas

import java.util.Date

/**
 * One object of a backend table.
 */
interface ISObject {

    val objectId: String?

    fun put(key: String, value: Any?)

    fun getString(key: String): String?

    fun getInt(key: String): Int

    fun getBoolean(key: String): Boolean

    fun getDate(key: String): Date?

    fun save(callback: ISucceedCallback?)
}
