/*
 * Holds an object's fields in a private copy and saves them through the current SaasBackend,
 * storing the returned id.
 */
package indi.shinado.piping.saas

import java.util.Date

/**
 * An object of the table, new until saved.
 */
class SObject(
    var table: String,
    override var objectId: String? = null,
    fields: Map<String, Any?> = emptyMap()
) : ISObject {

    private val fields = HashMap(fields)

    override fun put(key: String, value: Any?) {
        fields[key] = value
    }

    override fun getString(key: String): String? = fields[key]?.toString()

    /**
     * Missing or non-numeric values read as 0; a stored 3.9 reads as 3.
     */
    override fun getInt(key: String): Int = (fields[key] as? Number)?.toInt() ?: 0

    /**
     * Only a stored Boolean true counts; the string "true" reads false.
     */
    override fun getBoolean(key: String): Boolean = fields[key] == true

    override fun getDate(key: String): Date? = fields[key] as? Date

    override fun save(callback: ISucceedCallback?) {
        try {
            val id = SaasBackend.current().save(table, objectId, fields)
            objectId = id
            callback?.onSucceed(id)
        } catch (e: Exception) {
            // A failure leaves objectId unchanged.
            callback?.onFail(e.message ?: e.toString())
        }
    }

    override fun toString(): String = "$table/$objectId$fields"
}
