/*
 * Holds ApiTask's form parameters, and whether a loading dialog shows while the request runs.
 */
package com.core.api

import java.util.HashMap

class ApiBuilder(val parameters: HashMap<String, String>) {
    var showLoader: Boolean = false; private set

    fun setLoader(showLoader: Boolean): ApiBuilder = apply { this.showLoader = showLoader }
}
