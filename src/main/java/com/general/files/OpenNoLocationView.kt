/*
 * One shared instance lays a full-screen panel that swallows clicks over the current controller's
 * content, with a button that opens the system location settings. configView records whether
 * closing should restart the covered screen. closeView removes the panel and, when that flag is
 * set, relaunches the screen's own intent and finishes the old instance.
 */
package com.general.files

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.core.SysCore
import com.session.utils.LngUtils
import com.view.MTextView

/**
 * Covers the screen in front while location is off, with a way to the location settings.
 */
class OpenNoLocationView private constructor() {
    private var shownView: View? = null
    private var sendToNewIntentOnceDisabled = false

    fun configView(sendToNewIntentOnceDisabled: Boolean) {
        // With no screen in front nothing is shown, and the previous flag is kept.
        val activity = SysCore.getCurrentController() ?: return
        // A panel left by an earlier call is taken off first, so repeated calls do not stack
        // panels.
        shownView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        this.sendToNewIntentOnceDisabled = sendToNewIntentOnceDisabled
        val view = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Clickable, so touches stop at the panel instead of reaching the views underneath.
            isClickable = true
            setBackgroundColor(Color.WHITE)
            addView(MTextView(activity).apply { text = LngUtils.getLblVal("LBL_NO_LOCATION_TXT") })
            addView(Button(activity).apply {
                text = LngUtils.getLblVal("LBL_LOCATION_SETTINGS_TXT")
                setOnClickListener { activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            })
        }
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        shownView = view
    }

    /** Removes the view; when configView was given true, the screen it covered starts anew. */
    fun closeView() {
        val view = shownView ?: return
        // Cleared before any restart, so a second call returns at once.
        shownView = null
        (view.parent as? ViewGroup)?.removeView(view)
        if (sendToNewIntentOnceDisabled) {
            // The panel was built with the activity as its context, so the cast gets back the
            // screen it covered.
            val activity = view.context as Activity
            activity.startActivity(activity.intent)
            activity.finish()
        }
    }

    companion object {
        private val instance = OpenNoLocationView()

        @JvmStatic
        fun getInstance(): OpenNoLocationView = instance
    }
}
