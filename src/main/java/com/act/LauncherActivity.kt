/*
 * Inflates the launcher layout after ParentActivity's onCreate has made this screen SysCore's
 * current controller, then lets MyUtils.setAppName fill the banner title view.
 */
package com.act

import android.os.Bundle
import com.activity.ParentActivity
import com.hero.kiosk.R
import com.utils.MyUtils

/**
 * The launcher screen: the app-name banner.
 */
class LauncherActivity : ParentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        MyUtils.setAppName(this, findViewById(R.id.bannerTitleTxt))
    }
}
