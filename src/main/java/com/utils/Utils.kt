/*
 * Shared key names, plus checkText, which is false for null, empty or blank text.
 */
package com.utils

object Utils {
    const val action_str = "Action"
    const val message_str = "message"

    @JvmStatic
    fun checkText(text: String?): Boolean = !text.isNullOrBlank()
}
