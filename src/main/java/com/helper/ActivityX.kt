/*
 * Starts an intent from SysCore's screen in front. When only the app context is available it adds
 * FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires.
 */
package com.helper

import android.app.Activity
import android.content.Intent
import com.core.SysCore

/**
 * Starts screens from the screen in front.
 */
class ActivityX private constructor() {

    fun launch(intent: Intent) {
        val context = SysCore.getActContext()
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val shared = ActivityX()

        @JvmStatic
        fun shared(): ActivityX = shared
    }
}
