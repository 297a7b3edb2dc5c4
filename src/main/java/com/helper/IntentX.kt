/*
 * A chained builder that fills one Intent with string extras, data, a target class, an action and
 * a package. create returns that same Intent, so later calls on the builder still change it.
 */
package com.helper

import android.content.Intent
import android.net.Uri
import com.core.SysCore

class IntentX {
    class Builder {
        private val intent = Intent()

        fun set(key: String, value: String): Builder = apply { intent.putExtra(key, value) }

        fun set(uri: Uri): Builder = apply { intent.data = uri }

        /**
         * The class is resolved against whatever SysCore's current context is at the moment of
         * this call.
         */
        fun action(activityClass: Class<*>): Builder = apply { intent.setClass(SysCore.getActContext(), activityClass) }

        fun action(action: String): Builder = apply { intent.action = action }

        fun withPackage(packageName: String): Builder = apply { intent.`package` = packageName }

        fun create(): Intent = intent

        companion object {
            @JvmStatic
            fun get(): Builder = Builder()
        }
    }
}
