/*
 * Checks StorageUtils against its backing SharedPreferences, which the tests reach by reflection.
 * Values put in through store come back through get, isAvailable and all. The raw preferences must
 * hold neither the plain key nor the plain value, and all must drop raw entries it cannot read
 * back.
 */
package com.utils

import android.content.SharedPreferences
import com.act.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageUtilsTest {
    /**
     * Runs the launcher activity through its whole lifecycle first, because the tests expect
     * StorageUtils to be usable once that has happened.
     */
    init {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
    }

    /**
     * get(null) reads the field as a static, without an instance.
     */
    private fun preferences() = StorageUtils::class.java.getDeclaredField("preferences")
        .apply { isAccessible = true }.get(null) as SharedPreferences

    @Test
    fun storesEncryptedPairsAndMaps() {
        StorageUtils.store("pin", "4711")
        StorageUtils.store(mapOf("iMemberId" to "42", "UserType" to "Driver"))

        assertEquals("4711", StorageUtils.get("pin"))
        assertTrue(StorageUtils.isAvailable("iMemberId"))
        assertEquals("Driver", StorageUtils.all["UserType"])
        assertFalse(preferences().all.keys.contains("pin"))
        assertFalse(preferences().all.values.contains("4711"))

        StorageUtils.remove("pin")
        assertFalse(StorageUtils.isAvailable("pin"))
        // A removed key reads back as an empty string, not null.
        assertEquals("", StorageUtils.get("pin"))
    }

    @Test
    fun allSkipsEntriesThatDoNotDecrypt() {
        StorageUtils.store("kept", "yes")
        // Both entries bypass StorageUtils: the first key is plain text, and the second key went
        // through encryptData while its value did not.
        preferences().edit().putString("not encrypted", "plain").commit()
        preferences().edit().putString(com.core.SysCore.encryptData("bad value"), "plain").commit()

        val all = StorageUtils.all
        assertEquals("yes", all["kept"])
        assertFalse(all.containsKey("not encrypted"))
        assertFalse(all.containsKey("bad value"))
    }
}
