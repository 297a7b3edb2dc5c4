package com.general.call

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import com.activity.ParentActivity
import com.session.utils.LngUtils
import com.view.MTextView

/**
 * The call-type dialog for a call with a user; opening it asks for the camera and microphone.
 */
class CommunicationCallTypeDialog(private val activity: ParentActivity, userDirectoryId: String) : Dialog(activity) {

    init {
        setTitle(LngUtils.getLblVal("LBL_CALL_TYPE_TXT"))
        setContentView(MTextView(activity).apply {
            setPadding(48, 48, 48, 48)
            text = userDirectoryId
        })
    }

    override fun show() {
        super.show()
        activity.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            COMMUNICATION_CAMERA_MIC_PERMISSIONS_REQUEST)
    }

    /** Closes the dialog once the camera and the microphone are both granted. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == COMMUNICATION_CAMERA_MIC_PERMISSIONS_REQUEST && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            dismiss()
        }
    }

    companion object {
        const val COMMUNICATION_CAMERA_MIC_PERMISSIONS_REQUEST = 2413
    }
}
