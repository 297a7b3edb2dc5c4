package com.general.call

import com.core.SysCore
import com.general.files.GeneralFunctions

/**
 * Starts calls with other users. Placing the call belongs to a calling service that is not part
 * of this app.
 */
class CommunicationManager private constructor() {
    var mCommunicationCallTypeDialog: CommunicationCallTypeDialog? = null

    fun initiateService(generalFunc: GeneralFunctions, userDirectoryId: String) {
        mCommunicationCallTypeDialog?.dismiss()
        val dialog = CommunicationCallTypeDialog(SysCore.getCurrentController()!!, userDirectoryId)
        dialog.setOnDismissListener { if (mCommunicationCallTypeDialog === dialog) mCommunicationCallTypeDialog = null }
        mCommunicationCallTypeDialog = dialog
        dialog.show()
    }

    companion object {
        private val instance = CommunicationManager()

        @JvmStatic
        fun getInstance(): CommunicationManager = instance
    }
}
