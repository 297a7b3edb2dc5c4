package com.general.files

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebView
import com.core.SysCore
import com.session.Session
import com.utils.StorageUtils

/**
 * The Application: hands SysCore its context.
 */
class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SysCore.setApplication(this)
    }

    fun executeWV(view: WebView, generalFunc: GeneralFunctions, jsFunctionName: String) {
        view.evaluateJavascript("$jsFunctionName()", null)
    }

    /** Whether the app holds the location permission; when not, positiveCallBack asks the screen in front for it. */
    fun locationPermissionReq(positiveCallBack: Boolean): Boolean {
        val granted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted && positiveCallBack) {
            SysCore.getCurrentController()?.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQ_CODE)
        }
        return granted
    }

    /** Forgets the signed-in member and starts the launcher as a new task. */
    fun notifySessionTimeOut() {
        Session.Data.entries.forEach { StorageUtils.remove(it.key) }
        val intent = packageManager.getLaunchIntentForPackage(packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    companion object {
        const val LOCATION_PERMISSION_REQ_CODE = 2411

        private lateinit var instance: MyApp

        @JvmStatic
        fun getInstance(): MyApp = instance
    }
}
