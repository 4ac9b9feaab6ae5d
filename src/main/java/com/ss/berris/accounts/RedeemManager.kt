/*
 * Looks up a code in the backend Codes table. When an unused record matches, it marks the record
 * used, saves it without waiting for the result and turns premium on locally. The destroyed flag
 * lets the owner silence callbacks that arrive after its screen is gone; the owner must call
 * destroy for that.
 */
package com.ss.berris.accounts

import android.app.Activity
import android.widget.Toast
import aris.hacker.launcher.ironman2.R
import com.ss.berris.impl.AppConfigStore
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory

/**
 * Redeems a code of the backend's Codes table once: an unused code unlocks premium.
 */
class RedeemManager(private val activity: Activity) {

    private var destroyed = false

    fun redeem(code: String) {
        SaasFactory.getQuery(activity, "Codes").equalTo("code", code).find(object : IFoundCallback {
            override fun found(objects: List<ISObject>?) {
                if (destroyed) return
                // Picks the first matching record not yet used, so a code that was already used
                // finds nothing and shows the invalid toast.
                val record = objects?.firstOrNull { !it.getBoolean("used") }
                if (record == null) {
                    Toast.makeText(activity, R.string.redeem_invalid, Toast.LENGTH_SHORT).show()
                    return
                }
                record.put("used", true)
                record.save(null)
                AppConfigStore(activity).setPremium(true)
                Toast.makeText(activity, R.string.redeem_succeed, Toast.LENGTH_SHORT).show()
            }

            override fun onFailed(error: String?) {
                if (!destroyed) Toast.makeText(activity, R.string.redeem_invalid, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun destroy() {
        destroyed = true
    }
}
