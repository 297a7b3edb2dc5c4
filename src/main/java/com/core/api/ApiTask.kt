package com.core.api

import android.app.ProgressDialog
import android.os.Handler
import android.os.Looper
import com.core.SysCore
import com.hero.kiosk.R
import com.session.utils.LngUtils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object ApiTask {
    /**
     * Posts the builder's parameters as a form to the app's server on a background thread. The
     * callback runs on the main thread with the response, "" when no answer came, and the file the
     * response was saved in.
     */
    @JvmStatic
    fun execute(builder: ApiBuilder, callback: (String, File) -> Unit) {
        val context = SysCore.getActContext()
        val serverUrl = context.getString(R.string.APP_SERVER_URL)
        val responseFile = File.createTempFile("response", ".json", context.cacheDir)
        val loader = if (builder.showLoader) ProgressDialog.show(context, null, LngUtils.getLblVal("LBL_LOADING_TXT")) else null

        Thread {
            val response = try {
                val form = builder.parameters.entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                }
                val connection = URL(serverUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray()) }
                connection.inputStream.use { input -> responseFile.outputStream().use { input.copyTo(it) } }
                responseFile.readText()
            } catch (e: IOException) {
                ""
            }
            Handler(Looper.getMainLooper()).post {
                loader?.dismiss()
                callback(response, responseFile)
            }
        }.start()
    }
}
