/*
 * Collects the options that Alert.show reads: a layout resource, a text and a visibility listener.
 * Each is set by a chained call that returns the same builder.
 */
package com.alert

import android.content.Context
import com.core.SysCore

class AlertBuilder private constructor(val context: Context) {
    /**
     * 0 means no layout, so Alert builds the text view instead.
     */
    var viewResource: Int = 0; private set
    var content: String = ""; private set
    var listener: Alert.Companion.OnAlertVisibilityListener? = null; private set

    fun withViewResource(viewResource: Int): AlertBuilder = apply { this.viewResource = viewResource }

    fun onVisibility(listener: Alert.Companion.OnAlertVisibilityListener): AlertBuilder = apply { this.listener = listener }

    fun content(content: String): AlertBuilder = apply { this.content = content }

    companion object {
        /** An alert over the screen in front. */
        @JvmStatic
        fun get(): AlertBuilder = AlertBuilder(SysCore.getActContext())

        /**
         * Takes any context, for an alert that should not follow SysCore's screen in front.
         */
        @JvmStatic
        fun get(context: Context): AlertBuilder = AlertBuilder(context)
    }
}
