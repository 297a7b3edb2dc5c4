/*
 * Builds an AlertBox from an AlertBuilder and shows it. The box holds either the builder's layout
 * resource or a generated layout with the content text and an OK button. When the builder has a
 * listener, the box reports to it when it is shown and when it is dismissed. showError is the
 * shortcut that shows the localized error label over the screen in front.
 */
package com.alert

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.session.utils.LngUtils
import com.view.MTextView

class Alert {
    enum class Visibility {
        VISIBLE, DISMISSED
    }

    companion object {
        interface OnAlertVisibilityListener {
            fun onVisibility(mVisibility: Visibility, box: AlertBox?)
        }

        /** Opens the builder's layout, or its content text with an OK button. */
        @JvmStatic
        fun show(builder: AlertBuilder) {
            val box = AlertBox(builder.context)
            // A non-zero resource wins, and then the builder's content text and the generated OK
            // button are not used.
            if (builder.viewResource != 0) box.setContentView(builder.viewResource)
            else box.setContentView(contentView(box, builder.content))
            builder.listener?.let { listener ->
                box.setOnShowListener { listener.onVisibility(Visibility.VISIBLE, box) }
                box.setOnDismissListener { listener.onVisibility(Visibility.DISMISSED, box) }
            }
            box.show()
        }

        @JvmStatic
        fun showError() {
            show(AlertBuilder.get().content(LngUtils.getLblVal("LBL_ERROR_TXT")))
        }

        private fun contentView(box: AlertBox, content: String): View {
            val context = box.context
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // setPadding takes raw pixels, so this spacing does not scale with screen density.
                setPadding(48, 48, 48, 24)
                addView(MTextView(context).apply {
                    id = android.R.id.message
                    text = content
                })
                addView(Button(context).apply {
                    id = android.R.id.button1
                    text = LngUtils.getLblVal("LBL_BTN_OK_TXT")
                    // Dismissing the box also fires the DISMISSED callback when a listener was
                    // set.
                    setOnClickListener { box.dismiss() }
                })
            }
        }
    }
}
