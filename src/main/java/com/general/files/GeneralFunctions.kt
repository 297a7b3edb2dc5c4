package com.general.files

import com.utils.Json

class GeneralFunctions {
    companion object {
        /** True when the response's field under key is "1". */
        @JvmStatic
        fun checkDataAvail(key: String, response: String): Boolean = Json.get(key, response) == "1"
    }
}
