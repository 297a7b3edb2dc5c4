package com.utils

import org.json.JSONException
import org.json.JSONObject

object Json {
    /** The field's text, or "" when the JSON lacks it or is no object. */
    @JvmStatic
    fun get(key: String, json: String): String = try {
        JSONObject(json).optString(key)
    } catch (e: JSONException) {
        ""
    }
}
