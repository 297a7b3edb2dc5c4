/*
 * Reads the destination address and coordinates from the starting intent's string extras and shows
 * them as plain text in a single MTextView.
 */
package com.act

import android.os.Bundle
import com.activity.ParentActivity
import com.view.MTextView

/**
 * The in-app navigation screen: shows the destination it is given.
 */
class NavigationMapActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = intent.getStringExtra("address")
        val latitude = intent.getStringExtra("dest_lat")
        val longitude = intent.getStringExtra("dest_lon")
        setContentView(MTextView(this).apply {
            id = android.R.id.text1
            // An extra that was never put in the intent reads as null, and the string template
            // prints it as the word null.
            text = "$address\n$latitude, $longitude"
        })
    }
}
