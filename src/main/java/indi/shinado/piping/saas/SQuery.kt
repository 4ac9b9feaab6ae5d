/*
 * Builds a query by chaining conditions and an order key; find then calls the backend directly and
 * wraps each returned id and field map as an SObject of this table.
 */
package indi.shinado.piping.saas

import android.content.Context

/**
 * A query on one backend table: the objects meeting every condition, in the order asked.
 */
class SQuery(context: Context, private val table: String) {

    private val backend = SaasBackend.with(context)
    private val conditions = ArrayList<SaasBackend.Condition>()
    private var orderBy: String? = null

    fun equalTo(key: String, value: Any?): SQuery {
        conditions.add(SaasBackend.Condition(key, SaasBackend.Op.EQUAL, value))
        return this
    }

    fun greaterThan(key: String, value: Any): SQuery {
        conditions.add(SaasBackend.Condition(key, SaasBackend.Op.GREATER, value))
        return this
    }

    fun orderByDescending(key: String): SQuery {
        // Only one order key is kept; a later call replaces it.
        orderBy = key
        return this
    }

    fun find(callback: IFoundCallback) {
        val found = try {
            backend.find(table, conditions, orderBy)
        } catch (e: Exception) {
            // A failure reports the message and skips found.
            callback.onFailed(e.message ?: e.toString())
            return
        }
        callback.found(found.map { SObject(table, it.first, it.second) })
    }
}
