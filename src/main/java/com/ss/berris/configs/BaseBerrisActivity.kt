/*
 * Registers each subclass on the default EventBus for its lifetime, and gives it a new
 * AppConfigStore on each premiumStatus call.
 */
package com.ss.berris.configs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ss.berris.impl.AppConfigStore
import org.greenrobot.eventbus.EventBus

/**
 * An activity that receives the app's events while it lives.
 */
abstract class BaseBerrisActivity : AppCompatActivity() {

    fun premiumStatus(): AppConfigStore = AppConfigStore(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches an activity being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
