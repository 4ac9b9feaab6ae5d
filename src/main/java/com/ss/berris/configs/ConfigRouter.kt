package com.ss.berris.configs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.berris.home.Home
import org.greenrobot.eventbus.EventBus

/**
 * The "config" extra carries a config type. Home is brought to the front and opens the matching
 * dialog or screen through onStartConfig. Extras without it are ignored.
 */
class ConfigRouter {

    fun route(context: Context, extras: Bundle?) {
        if (extras == null || !extras.containsKey(KEY_CONFIG)) return
        context.startActivity(Intent(context, Home::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        EventBus.getDefault().post(ValueHolder(extras.getInt(KEY_CONFIG)))
    }

    companion object {
        const val KEY_CONFIG = "config"
        val handler = ConfigRouter()
    }
}
