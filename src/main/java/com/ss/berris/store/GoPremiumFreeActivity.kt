/*
 * A screen with an earn-points button and a cancel button; cancel just closes it. Earn points
 * opens the points dialog tagged with the caller's source. When that dialog runs its callback,
 * widgets are unlocked in the app config, a WidgetsUnlockedEvent is posted and the screen closes.
 * start() is the way in, since it sets the from extra that onCreate reads.
 */
package com.ss.berris.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import aris.hacker.launcher.ironman2.R
import billing.EarnPointsDialog
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.premium.WidgetsUnlockedEvent
import org.greenrobot.eventbus.EventBus

/**
 * Offers the items for free through earning points; a granted reward unlocks them and closes.
 */
class GoPremiumFreeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_premium_free)

        // A missing extra becomes an empty source rather than null.
        val from = intent.getStringExtra(EXTRA_FROM) ?: ""
        findViewById<View>(R.id.btn_earn_points).setOnClickListener {
            EarnPointsDialog(this, from).display {
                AppConfigStore(this).unlockWidgets()
                EventBus.getDefault().post(WidgetsUnlockedEvent())
                finish()
            }
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_FROM = "from"

        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, GoPremiumFreeActivity::class.java).putExtra(EXTRA_FROM, from))
        }
    }
}
