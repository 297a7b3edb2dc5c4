package com.view.editBox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText whose hint is drawn small above the text once there is text.
 */
class MaterialEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    private var floatingLabel = 1
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** 0 turns the floating label off. */
    fun setFloatingLabel(mode: Int) {
        floatingLabel = mode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (floatingLabel != 0 && !text.isNullOrEmpty() && !hint.isNullOrEmpty()) {
            labelPaint.textSize = textSize * 0.6f
            labelPaint.color = currentHintTextColor
            canvas.drawText(hint.toString(), (scrollX + paddingLeft).toFloat(), scrollY + labelPaint.textSize, labelPaint)
        }
    }
}
