package com.utils

import android.content.Context
import android.content.SharedPreferences
import com.core.SysCore
import kotlin.jvm.JvmStatic

class StorageUtils {
    companion object {
        private val preferences: SharedPreferences = SysCore.getAppContext().getSharedPreferences(
            SysCore.getPackageName(), Context.MODE_PRIVATE
        )
        /**
         * One editor is shared by every call, so each apply() commits everything put on it so far,
         * including puts from other methods.
         */
        private val editor: SharedPreferences.Editor = preferences.edit()


        @JvmStatic
        operator fun get(key: String): String {
            // Lookup works only if encryptData maps the same key to the same stored key every
            // time.
            val encryptedKey = SysCore.encryptData(key)
            // A missing key and an empty stored value both return "" without decrypting;
            // isAvailable tells them apart.
            return if (preferences.getString(encryptedKey, "")!!.isEmpty()) {
                ""
            } else {
                val storedVal = preferences.getString(encryptedKey, "")!!
                SysCore.decryptData(storedVal)
            }
        }

        // Entries whose key or value cannot be decrypted are skipped
        @JvmStatic
        val all: Map<String, String>
            get() {
                val returnMap: MutableMap<String, String> = LinkedHashMap()

                for (entry in preferences.all.entries) {
                    val encryptedKey = entry.key
                    val objVal = entry.value
                    val key: String? = try {
                        SysCore.decryptData(encryptedKey)
                    } catch (e: Exception) {
                        null
                    }
                    if (key.isNullOrEmpty()) {
                        continue
                    }
                    val value: String? = try {
                        // A null stored value is decrypted as "".
                        SysCore.decryptData(objVal?.toString() ?: "")
                    } catch (e: Exception) {
                        continue
                    }
                    if (value != null) {
                        // If two stored keys decrypt to the same key, the later entry wins.
                        returnMap[key] = value
                    }
                }
                return returnMap
            }

        @JvmStatic
        fun isAvailable(key: String): Boolean {
            return preferences.contains(SysCore.encryptData(key))
        }

        @JvmStatic
        fun remove(key: String) {
            val encryptedKey = SysCore.encryptData(key)
            if (!preferences.contains(encryptedKey)) return

            editor.remove(encryptedKey)
            editor.apply()
        }

        @JvmStatic
        fun store(key: String, data: String): String {
            val encryptedKey = SysCore.encryptData(key)
            val encryptedVal = SysCore.encryptData(data)

            editor.putString(encryptedKey, encryptedVal)
            editor.apply()
            return ""
        }

        @JvmStatic
        fun store(dataToStore: Map<String, String>): String {
            // All pairs are committed by the single apply() below.
            for ((key, value) in dataToStore) {
                val encryptedKey = SysCore.encryptData(key)
                val encryptedVal = SysCore.encryptData(value)
                editor.putString(encryptedKey, encryptedVal)
            }
            editor.apply()
            return ""
        }

    }
}
