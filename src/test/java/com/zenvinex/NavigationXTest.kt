/*
 * Drives the NavigationX chooser dialog under Robolectric and checks which rows it shows and which
 * intent each tap starts. The settings come from StorageUtils, and installed apps come from the
 * shadow package manager. The default dialog offers in-app, Google Maps and Waze rows, and the
 * rows open the store until the apps are installed. The advanced dialog changes where the Google
 * row goes and can fetch a Waze trip token from WebServiceStub over HTTP. Each test gets its own
 * activity and stub server, and the server is stopped afterwards so the next test can bind the
 * same port.
 */
package com.zenvinex

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.act.LauncherActivity
import com.act.NavigationMapActivity
import com.alert.AlertBox
import com.project.files.R
import com.utils.StorageUtils
import com.view.MTextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.WebServiceStub

@RunWith(RobolectricTestRunner::class)
class NavigationXTest {
    private val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    private val server = WebServiceStub.start(WebServiceStub.DEFAULT_PORT)
    /**
     * This is the Google Maps URI the builder's coordinates 12.5 and 77.25 are expected to
     * produce.
     */
    private val mapsUri = "google.navigation:q=12.5,77.25&mode=d"

    /**
     * stop(0) closes the server at once, without waiting for open exchanges.
     */
    @After
    fun stopServer() = server.stop(0)

    private fun builder() = NavigationX.Builder.get().withLocation(12.5, 77.25).withAddress("Main St 1")

    /**
     * Member 42 and user type Driver are also the values the token check recomputes from in
     * advancedWazeOpensWithTripTokenFromServer.
     */
    private fun configure(navOption: String, connectApi: String = "No") =
        StorageUtils.store(mapOf("GOOGLE_NAV_OPTION" to navOption, "ENABLE_GOOGLE_CONNECT_API" to connectApi,
            "iMemberId" to "42", "UserType" to "Driver"))

    /**
     * Registers bare PackageInfo entries so the dialog treats these apps as installed.
     */
    private fun install(vararg packages: String) = packages.forEach {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = it })
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI work has finished before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The cast fails if the latest dialog is not an AlertBox.
     */
    private fun open(builder: NavigationX.Builder): AlertBox {
        NavigationX.show(builder)
        idle()
        return ShadowDialog.getLatestDialog() as AlertBox
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each started activity is
     * seen once; it is null when the tap started nothing.
     */
    private fun tap(box: AlertBox, id: Int): Intent? {
        box.findViewById<View>(id)!!.performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    private fun text(box: AlertBox, id: Int) = box.findViewById<MTextView>(id)!!

    /**
     * Polls for up to 10 seconds and idles the looper each round, so results posted back from
     * background work reach the UI. On timeout it returns quietly and leaves the failure to the
     * next assert.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun defaultInAppRowFollowsGoogleNavOption() {
        // "Show" expects dark text with the logo icon, and "inactive" expects light text with the
        // inactive icon; the row stays visible in both cases.
        for ((option, expected) in listOf("Show" to R.color.text23Pro_Dark, "inactive" to R.color.text23Pro_Light)) {
            configure(option)
            val box = open(builder().setGoogleInAppNavOption(true))
            assertEquals(View.VISIBLE, box.findViewById<View>(R.id.inAppNavigationArea)!!.visibility)
            assertEquals(activity.getColor(expected), text(box, R.id.inAppNavigationTxt).currentTextColor)
            val icon = box.findViewById<AppCompatImageView>(R.id.imgInAppNav)!!.drawable
            val iconRes = if (option == "Show") R.drawable.google_in_app_navigation_logo else R.drawable.google_in_app_navigation_inactive
            assertEquals(iconRes, shadowOf(icon).createdFromResId)
        }
        // "Hide" removes the row even when in-app navigation is requested, and without
        // setGoogleInAppNavOption the row is gone even under "Show".
        configure("Hide")
        assertEquals(View.GONE, open(builder().setGoogleInAppNavOption(true)).findViewById<View>(R.id.inAppNavigationArea)!!.visibility)
        configure("Show")
        assertEquals(View.GONE, open(builder()).findViewById<View>(R.id.inAppNavigationArea)!!.visibility)
    }

    @Test
    fun defaultRowsOfferStoreUntilAppsAreInstalled() {
        configure("Show")
        var box = open(builder())
        assertEquals("Install Google Maps to navigate", text(box, R.id.googleMapNoteTxt).text.toString())
        assertEquals("Install Waze to navigate", text(box, R.id.wazeMapNoteTxt).text.toString())
        // Tapping a row closes the dialog, so each further tap opens a fresh one.
        assertEquals("market://details?id=com.google.android.apps.maps", tap(box, R.id.googleMapArea)!!.dataString)
        assertFalse(box.isShowing)
        assertEquals("market://details?id=com.waze", tap(open(builder()), R.id.wazeMapArea)!!.dataString)

        // Once both apps are installed, the intents carry navigation URIs and are bound to the
        // app's package.
        install("com.google.android.apps.maps", "com.waze")
        box = open(builder())
        assertEquals("Navigate in the Waze app", text(box, R.id.wazeMapNoteTxt).text.toString())
        val maps = tap(box, R.id.googleMapArea)!!
        assertEquals(mapsUri, maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)
        val waze = tap(open(builder()), R.id.wazeMapArea)!!
        assertEquals("waze://?ll=12.5,77.25&navigate=yes", waze.dataString)
        assertEquals("com.waze", waze.`package`)

        // The coordinates reach NavigationMapActivity as strings, such as "12.5", not as doubles.
        box = open(builder().setGoogleInAppNavOption(true))
        val inApp = tap(box, R.id.inAppNavigationArea)!!
        assertEquals(NavigationMapActivity::class.java.name, inApp.component!!.className)
        assertEquals("12.5", inApp.getStringExtra("dest_lat"))
        assertEquals("77.25", inApp.getStringExtra("dest_lon"))
        assertEquals("Main St 1", inApp.getStringExtra("address"))
        assertFalse(box.isShowing)
    }

    @Test
    fun advancedGoogleRowOpensInAppUnlessHidden() {
        // In advanced mode the Google row opens the in-app screen when it was requested, under
        // "Inactive" as well. Only "Hide", or not requesting it, falls back to the Maps URI.
        install("com.google.android.apps.maps")
        configure("Inactive")
        val inApp = tap(open(builder().setGoogleInAppNavOption(true).withAdvance()), R.id.googleMapArea)!!
        assertEquals(NavigationMapActivity::class.java.name, inApp.component!!.className)
        configure("Hide")
        assertEquals(mapsUri, tap(open(builder().setGoogleInAppNavOption(true).withAdvance()), R.id.googleMapArea)!!.dataString)
        assertEquals(mapsUri, tap(open(builder().withAdvance()), R.id.googleMapArea)!!.dataString)
    }

    @Test
    fun advancedWazeOpensWazeDirectlyWithoutConnectApi() {
        install("com.waze")
        configure("Show")
        val box = open(builder().withAdvance())
        // The advanced dialog has no separate in-app row.
        assertEquals(View.GONE, box.findViewById<View>(R.id.inAppNavigationArea)!!.visibility)
        assertEquals("waze://?ll=12.5,77.25&navigate=yes", tap(box, R.id.wazeMapArea)!!.dataString)
    }

    @Test
    fun advancedWazeOpensWithTripTokenFromServer() {
        install("com.waze")
        configure("Show", connectApi = "Yes")
        // The tap posts to the stub in the background, so the started activity is awaited rather
        // than read straight after the click.
        val box = open(builder().withTripId("77").withAdvance())
        box.findViewById<View>(R.id.wazeMapArea)!!.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val waze = shadowOf(activity).nextStartedActivity
        // The stub derives its token from the posted member, user type and trip, so recomputing it
        // here from 42, Driver and 77 checks that all three were sent.
        val token = WebServiceStub.tripToken("42", "Driver", "77")
        assertEquals("https://waze.com/ul?q=Main+St+1&navigate=yes&external_trip_token=$token", waze.dataString)
        assertEquals("com.waze", waze.`package`)
        assertEquals("android-app://com.hero.kiosk", waze.getStringExtra(Intent.EXTRA_REFERRER_NAME))
        assertTrue(waze.getParcelableExtra<PendingIntent>("pendingIntent") is PendingIntent)
        assertFalse(box.isShowing)
    }

    @Test
    fun advancedWazeShowsServerMessageOrGeneralError() {
        install("com.waze")
        configure("Show", connectApi = "Yes")
        val box = open(builder().withAdvance())
        // With the server up, the missing trip id gives the stub's missing-details answer. With
        // the server stopped, the request fails and a general error is expected.
        for ((serverUp, message) in listOf(true to "The trip details are missing.", false to "Something went wrong. Please try again later.")) {
            if (!serverUp) server.stop(0)
            // Remembering the previous dialog makes the wait hold out for a new alert, not the
            // chooser or the alert from the first pass.
            val before = ShadowDialog.getLatestDialog()
            box.findViewById<View>(R.id.wazeMapArea)!!.performClick()
            waitFor { ShadowDialog.getLatestDialog().let { it is AlertBox && it !== box && it !== before } }
            val alert = ShadowDialog.getLatestDialog()
            assertEquals(message, alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertTrue(box.isShowing)
            alert.dismiss()
        }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun navigationMapShowsDestination() {
        val intent = Intent(activity, NavigationMapActivity::class.java)
            .putExtra("dest_lat", "12.5").putExtra("dest_lon", "77.25").putExtra("address", "Main St 1")
        val screen = Robolectric.buildActivity(NavigationMapActivity::class.java, intent).setup().get()
        // The screen shows the address on the first line and the coordinates joined by ", " on the
        // second.
        assertEquals("Main St 1\n12.5, 77.25", screen.findViewById<TextView>(android.R.id.text1)!!.text.toString())
    }
}
