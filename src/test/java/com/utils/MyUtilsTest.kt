/*
 * Robolectric tests for MyUtils against a resumed LauncherActivity. They cover the banner text and
 * its coloured span, the icon chosen from a vehicle name, the multi-line edit box's touch
 * handling, and reading one field of the selected vehicle type.
 */
package com.utils

import android.text.InputType
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.act.LauncherActivity
import com.hero.kiosk.R
import com.view.MTextView
import com.view.editBox.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyUtilsTest {
    private val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

    @Test
    fun launcherShowsAppNameWithLastWordInThemeColour() {
        val banner = activity.findViewById<MTextView>(R.id.bannerTitleTxt)!!
        assertEquals("Hero Kiosk", banner.text.toString())
        val spanned = banner.text as Spanned
        val span = spanned.getSpans(0, spanned.length, ForegroundColorSpan::class.java).single()
        // "Hero" plus a space is 5 characters, so the span over the last word runs from 5 to the
        // text's length of 10.
        assertEquals(5, spanned.getSpanStart(span))
        assertEquals(10, spanned.getSpanEnd(span))
        assertEquals(activity.getColor(R.color.appThemeColor_1), span.foregroundColor)
    }

    @Test
    fun iconFollowsFirstMatchingPrefixCaseInsensitively() {
        // Resource ids are turned back into entry names, so the expected icons can be written as
        // names.
        val icon = { name: String -> activity.resources.getResourceEntryName(MyUtils.getIconId(name)) }
        // The cases expect the first matching prefix to win regardless of case, and Sedan to get
        // the car icon.
        assertEquals("ic_map_top_suv", icon("SUV Plus"))
        assertEquals("ic_map_top_bike", icon("Motobike"))
        assertEquals("ic_map_top_bike_sports", icon("SportsBike"))
        assertEquals("ic_map_top_truck_mini", icon("MiniTruck"))
        assertEquals("ic_map_top_car", icon("Sedan"))
    }

    @Test
    fun multiLineBoxScrollsItsOwnTextWhileFocused() {
        var disallowed: Boolean? = null
        // The parent records the last value a child passed to requestDisallowInterceptTouchEvent;
        // null means the call never happened.
        val parent = object : FrameLayout(activity) {
            override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                disallowed = disallowIntercept
            }
        }
        val input = MaterialEditText(activity)
        parent.addView(input)
        activity.setContentView(parent)
        MyUtils.editBoxMultiLine(input)

        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, input.inputType)
        assertEquals(Gravity.TOP, input.gravity and Gravity.VERTICAL_GRAVITY_MASK)
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
        // Without focus, a move must leave the parent alone.
        assertNull(disallowed)

        input.requestFocus()
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
        // With focus, a move stops the parent from intercepting, so the box scrolls its own text.
        assertEquals(true, disallowed)
        assertTrue(input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)))
        // Lifting the finger hands intercepting back to the parent, and the event counts as
        // handled.
        assertFalse(disallowed!!)
    }

    @Test
    fun selectedCarTypeDataReadsFirstMatchingTypeOnly() {
        val types = arrayListOf(
            hashMapOf("iVehicleTypeId" to "1", "vVehicleType" to "Normal"),
            hashMapOf("iVehicleTypeId" to "2", "vVehicleType" to "SUV"),
            hashMapOf("iVehicleTypeId" to "2", "vVehicleType" to "Truck"))
        // Two entries share id 2, and the first one, SUV, is expected.
        assertEquals("SUV", MyUtils.getSelectedCarTypeData("2", types, "vVehicleType"))
        // An id that matches no entry gives an empty string.
        assertEquals("", MyUtils.getSelectedCarTypeData("9", types, "vVehicleType"))
    }
}
