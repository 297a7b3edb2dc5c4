/*
 * A single shared instance keeps at most one explanation dialog open. It shows the body only while
 * some of the permissions are still missing, and its positive button requests all of them under
 * PERMISSIONS_REQ_CODE.
 */
package com.general

import android.app.AlertDialog
import android.content.pm.PackageManager
import com.activity.ParentActivity

/**
 * Explains why permissions are needed and asks the screen for them.
 */
class PermissionHandler private constructor() {
    private var dialog: AlertDialog? = null

    fun initiateHandle(activity: ParentActivity, isForced: Boolean, permissions: Array<String>, body: String,
                       positiveButtonTextRes: Int, negativeButtonTextRes: Int) {
        // all() on an empty array is true, so an empty permission list never opens a dialog.
        if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) return
        // Any earlier dialog is dismissed first, so only the newest one stays referenced.
        closeView()
        dialog = AlertDialog.Builder(activity)
            .setMessage(body)
            .setPositiveButton(positiveButtonTextRes) { _, _ -> activity.requestPermissions(permissions, PERMISSIONS_REQ_CODE) }
            .setNegativeButton(negativeButtonTextRes, null)
            .show()
    }

    fun closeView() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        const val PERMISSIONS_REQ_CODE = 2412

        private val instance = PermissionHandler()

        @JvmStatic
        fun getInstance(): PermissionHandler = instance
    }
}
