/*
 * A Dialog without a title bar; the feature is requested in init, before Alert sets any content.
 */
package com.alert

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Window

class AlertBox(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun setBackgroundDrawable(drawable: Drawable) {
        window?.setBackgroundDrawable(drawable)
    }
}
