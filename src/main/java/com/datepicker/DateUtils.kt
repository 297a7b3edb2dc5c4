package com.datepicker

import java.util.Locale

object DateUtils {
    /** The locale dates are shown in. */
    @JvmField
    var mLocale: Locale = Locale.getDefault()
}
