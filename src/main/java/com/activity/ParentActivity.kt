/*
 * Keeps SysCore's current controller pointing at the screen in front, and passes
 * camera-and-microphone permission results on to DataInfo.
 */
package com.activity

import android.app.Activity
import android.os.Bundle
import com.core.SysCore
import com.service.utils.DataInfo

/**
 * Base of the app's screens: the screen in front is SysCore's current controller.
 */
open class ParentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SysCore.setCurrentController(this)
    }

    /**
     * Set again on resume, since another screen may have taken the slot while this one was behind
     * it.
     */
    override fun onResume() {
        super.onResume()
        SysCore.setCurrentController(this)
    }

    override fun onDestroy() {
        // Cleared only if the slot still holds this screen, so a newer screen that has already
        // taken it keeps it.
        if (SysCore.getCurrentController() === this) SysCore.setCurrentController(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results under any other request code stop here; only DataInfo's camera-mic code is
        // forwarded.
        if (requestCode == DataInfo.retrieveCommCameraMicPerReqCode()) {
            DataInfo.onCommManagerPermissionResult(requestCode, permissions, grantResults)
        }
    }
}
