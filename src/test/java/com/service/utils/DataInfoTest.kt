/*
 * Robolectric tests that drive DataInfo's static and instance entry points against a real
 * LauncherActivity and the MyApp application. Each test checks a visible outcome: views added to
 * the content frame, dialogs and their buttons, permission requests, log lines, evaluated
 * JavaScript, static fields, sensor bearings or started activities. Every test builds its own
 * resumed activity, so ParentActivity has made it SysCore's current controller before any call.
 * idle() runs the tasks that clicks and permission results queued on the main looper.
 */
package com.service.utils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import com.act.LauncherActivity
import com.datepicker.DateUtils
import com.general.files.GeneralFunctions
import com.general.files.MyApp
import com.hero.kiosk.R
import com.utils.StorageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DataInfoTest {
    /**
     * setup() runs create, start and resume, so ParentActivity registers this screen with SysCore.
     */
    private val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    /**
     * The cast holds only while the test application is MyApp.
     */
    private val app = activity.application as MyApp

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * android.R.id.content is the frame that both setContentView and addContentView add their
     * views to.
     */
    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    @Test
    fun noLocationViewCoversScreenUntilClosed() {
        DataInfo.configLocationView(false)
        // The launcher layout is the frame's one child, and the covering view makes a second.
        assertEquals(2, content().childCount)
        DataInfo.closeLocationView()
        assertEquals(1, content().childCount)
        // With false, closing is expected to start nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        DataInfo.configLocationView(true)
        DataInfo.closeLocationView()
        assertEquals(1, content().childCount)
        // With true, closing is expected to relaunch the screen's own intent and finish the
        // screen.
        assertEquals(activity.intent, shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionViewAsksOnlyForMissingPermissions() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // CAMERA is not granted yet, so a dialog is expected.
        DataInfo.handlePermission(activity, permissions, "The camera scans tickets.", R.string.LBL_BTN_OK_TXT, R.string.LBL_CANCEL_TXT)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The camera scans tickets.", shadowOf(dialog).message.toString())
        // The negative button is expected to show the text of the resource passed in, here Cancel.
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs whatever the click queued before the request is checked.
        idle()
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        DataInfo.handlePermission(activity, permissions, "again", R.string.LBL_BTN_OK_TXT, R.string.LBL_CANCEL_TXT)
        // closePermissionView is expected to dismiss the dialog that was just opened.
        DataInfo.closePermissionView()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        DataInfo.handlePermission(activity, permissions, "granted", R.string.LBL_BTN_OK_TXT, R.string.LBL_CANCEL_TXT)
        // Once CAMERA is granted no new dialog is expected, so the latest one is still the dialog
        // opened with the body "again".
        assertEquals("again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun logsThroughAppLogger() {
        DataInfo.dLogger("Kiosk", "one")
        DataInfo.eLogger("Kiosk", "two")
        DataInfo().dLog("Kiosk", "three")
        DataInfo().eLog("Kiosk", "four")
        val logs = ShadowLog.getLogsForTag("Kiosk").map { it.type to it.msg }
        // Both order and level must match: the d calls log at DEBUG and the e calls at ERROR,
        // whether they are made statically or on an instance.
        assertEquals(listOf(Log.DEBUG to "one", Log.ERROR to "two", Log.DEBUG to "three", Log.ERROR to "four"), logs)
    }

    @Test
    fun executesJavaScriptFunctionInWebView() {
        val webView = WebView(activity)
        DataInfo.executeWV(webView, GeneralFunctions(), "refreshTrip")
        // The function name is expected to be evaluated as a call with no arguments.
        assertEquals("refreshTrip()", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun callTypeDialogReceivesCameraMicResultsThroughParentActivity() {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The code is read before any dialog exists and again at the end, and is expected to stay
        // 911 both times.
        assertEquals(911, DataInfo.retrieveCommCameraMicPerReqCode())
        // A result with an empty grant array is expected to report false.
        assertFalse(DataInfo.onCommManagerPermissionResult(911, permissions, intArrayOf()))

        // Opening the call-type dialog for user-7 is expected to ask for the camera and the
        // microphone in one request.
        DataInfo.initCommunicationManager(GeneralFunctions(), "user-7")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val requestCode = DataInfo.retrieveCommCameraMicPerReqCode()
        assertEquals(requestCode, shadowOf(activity).lastRequestedPermission.requestCode)

        val denied = PackageManager.PERMISSION_DENIED
        val granted = PackageManager.PERMISSION_GRANTED
        // The result goes through ParentActivity, which forwards only this request code; one
        // denial is expected to leave the dialog open.
        activity.onRequestPermissionsResult(requestCode, permissions, intArrayOf(granted, denied))
        idle()
        assertTrue(dialog.isShowing)
        // With both permissions granted, the dialog is expected to close.
        activity.onRequestPermissionsResult(requestCode, permissions, intArrayOf(granted, granted))
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(911, DataInfo.retrieveCommCameraMicPerReqCode())
    }

    @Test
    fun locationPermissionIsAskedForOnlyOnPositiveCallBack() {
        assertFalse(DataInfo.locationPermissionReq(false))
        // With false the call only checks, so nothing is requested.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertFalse(DataInfo.locationPermissionReq(true))
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Once the permission is granted, the call returns true.
        assertTrue(DataInfo.locationPermissionReq(true))
    }

    @Test
    fun setsDateLocale() {
        DataInfo.setDateLocale(Locale.FRANCE)
        assertEquals(Locale.FRANCE, DateUtils.mLocale)
    }

    @Test
    fun setsMyAppFieldOnlyWithValueOfItsType() {
        val other = MyApp()
        // A MyApp value is expected to replace the static instance.
        DataInfo.setMyAppField("instance", other)
        assertSame(other, MyApp.getInstance())
        // A value of another type is expected to leave the field as it was.
        DataInfo.setMyAppField("instance", "not an app")
        assertSame(other, MyApp.getInstance())
        // Restoring the running app means later code does not see the stray MyApp.
        DataInfo.setMyAppField("instance", app)
        assertSame(app, MyApp.getInstance())
    }

    @Test
    fun bearingFollowsRotationVectorSensor() {
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        // The sensor is added before the bearing is first read, because NavigationSensor registers
        // only when it is built and skips registering when no rotation-vector sensor exists.
        shadowOf(sensorManager).addSensor(sensor)
        // The bearing is 0 before any reading.
        assertEquals(0f, DataInfo().currentBearing, 0f)

        // A quarter turn about the vertical axis faces east.
        val event = SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(1)
            .setValues(floatArrayOf(0f, 0f, -0.70710677f, 0.70710677f)).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
        // The quaternion (0, 0, -0.707, 0.707) is expected to give an azimuth of π/2, and (90 +
        // 360) % 360 = 90.
        assertEquals(90f, DataInfo().currentBearing, 0.01f)
    }

    @Test
    fun sessionTimeOutForgetsMemberAndRestartsLauncher() {
        // iMemberId and UserType are the keys of Session.Data; GOOGLE_NAV_OPTION is not, so it has
        // to survive the timeout.
        StorageUtils.store(mapOf("iMemberId" to "42", "UserType" to "Driver", "GOOGLE_NAV_OPTION" to "Show"))
        DataInfo().notifySessionTimeOut()
        assertFalse(StorageUtils.isAvailable("iMemberId"))
        assertFalse(StorageUtils.isAvailable("UserType"))
        assertEquals("Show", StorageUtils.get("GOOGLE_NAV_OPTION"))
        // The package's launch intent is expected to name LauncherActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the old screens when the launcher starts.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
