package com.ss.berris.saas

import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SObject

/**
 * A backend object written by table name and id.
 */
class LeanCloudObject {

    private val obj = SObject("")

    fun setName(name: String) {
        obj.table = name
    }

    fun setObjectId(id: String?) {
        obj.objectId = id
    }

    fun put(key: String, value: Any?) = obj.put(key, value)

    fun save(callback: ISucceedCallback?) = obj.save(callback)
}
