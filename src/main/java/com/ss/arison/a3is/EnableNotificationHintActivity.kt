/*
 * Shows a full-screen hint that closes on any tap of its root view; start() opens it from any
 * context as a new task.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ss.arison.R

class EnableNotificationHintActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_notification_hint)
        findViewById<View>(R.id.root).setOnClickListener { finish() }
    }

    companion object{
        /**
         * Starting it through the application context needs FLAG_ACTIVITY_NEW_TASK, because that
         * context is not an activity.
         */
        fun start(context: Context){
            context.applicationContext.startActivity(Intent(context, EnableNotificationHintActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
