package com.session

import com.utils.StorageUtils

/**
 * The signed-in member, as StorageUtils holds it.
 */
class Session {
    enum class Data(val key: String) {
        MemberId("iMemberId"), MemberType("UserType");

        fun get(): String = StorageUtils.get(key)
    }
}
