/*
 * Shows one of two hint layouts, chosen by the firstTime extra, and closes on a tap of its root
 * view; start() passes that flag and opens the screen as a new task.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ss.arison.R

class SetHomeHintActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra counts as false, which selects the standard hint layout.
        val firstTime = intent.getBooleanExtra("firstTime", false)
        if(firstTime){
            setContentView(R.layout.activity_set_home_hint2)
        }else{
            setContentView(R.layout.activity_set_home_hint)
        }
        findViewById<View>(R.id.root).setOnClickListener { finish() }
    }

    companion object{
        fun start(context: Context, firstTime:Boolean){
            context.applicationContext.startActivity(Intent(context, SetHomeHintActivity::class.java).putExtra("firstTime", firstTime).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

}
