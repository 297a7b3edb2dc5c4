package com.session.utils

import com.core.SysCore

object LngUtils {
    /** The label's text from the app's strings; a key with no label gives the key back. */
    @JvmStatic
    fun getLblVal(key: String): String {
        val context = SysCore.getAppContext()
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id == 0) key else context.getString(id)
    }
}
