/*
 * A plain TextView subclass with the two constructors that code and XML inflation need.
 */
package com.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class MTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
