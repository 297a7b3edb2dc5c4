package com.config

import com.utils.StorageUtils

/**
 * The server's settings, as StorageUtils holds them.
 */
object Configurations {
    @JvmStatic
    fun get(key: String): String = StorageUtils.get(key)

    @JvmStatic
    fun isFeatureEnable(key: String): Boolean = get(key).equals("Yes", ignoreCase = true)
}
