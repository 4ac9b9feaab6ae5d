/*
 * Wraps one org.json JSONObject in a read-only property.
 */
package com.ss.arison.model

import org.json.JSONObject

class JsonPayload(val json: JSONObject)
