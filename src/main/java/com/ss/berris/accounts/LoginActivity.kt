/*
 * Signs a user in by email and turns the account into a stored UserInfo. A tap on login asks
 * SignInClient for an account; findUser looks it up in the backend Users table by platformId and,
 * if none is found, saves a new record with the email as nick name. Either path ends in
 * onSignedIn, which stores the user, posts UserLoginEvent, sets RESULT_OK and finishes. Query or
 * save errors only show a toast and leave the screen open.
 */
package com.ss.berris.accounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import aris.hacker.launcher.ironman2.R
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SObject
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import signin.SignInClient

/**
 * Signs the user in and keeps the user's backend record: found by the account, made when new.
 */
class LoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<android.view.View>(R.id.btn_login).setOnClickListener {
            val account = SignInClient(this).signIn(findViewById<EditText>(R.id.login_email).text.toString())
            if (account == null) {
                Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show()
            } else {
                findUser(account.id, account.email)
            }
        }
        findViewById<android.view.View>(R.id.btn_cancel).setOnClickListener { finish() }
    }

    private fun findUser(platformId: String, email: String) {
        // Only the first matching record is used, so extra records for one platformId are passed
        // over.
        SaasFactory.getQuery(this, "Users").equalTo("platformId", platformId).find(object : IFoundCallback {
            override fun found(objects: List<ISObject>?) {
                val user = objects?.firstOrNull()
                if (user != null) {
                    // A record with no nickName shows the email instead; VIP comes from the
                    // record's isVIP field.
                    onSignedIn(UserInfo(user.objectId, platformId, user.getString("nickName") ?: email, false, user.getBoolean("isVIP")))
                } else {
                    // New user: the record gets the email as nick name and a blank appliedThemes
                    // field.
                    val record = SObject("Users")
                    record.put("platformId", platformId)
                    record.put("nickName", email)
                    record.put("appliedThemes", "")
                    record.save(object : ISucceedCallback {
                        override fun onSucceed(res: String?) {
                            // res takes the objectId's place in UserInfo, and a new user starts as
                            // not VIP.
                            onSignedIn(UserInfo(res, platformId, email, false, false))
                        }

                        override fun onFail(message: String?) {
                            onFailed(message)
                        }
                    })
                }
            }

            override fun onFailed(error: String?) {
                // Qualified so the call reaches the activity's onFailed, not this callback's own
                // method of the same name.
                this@LoginActivity.onFailed(error)
            }
        })
    }

    private fun onSignedIn(user: UserInfo) {
        // Stored before the event is posted, so subscribers reading UserManager see the new user.
        UserManager(this).user = user
        EventBus.getDefault().post(UserLoginEvent(user))
        setResult(RESULT_OK)
        finish()
    }

    private fun onFailed(error: String?) {
        Toast.makeText(this, getString(R.string.login_failed, error ?: ""), Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * From an activity the result returns to it under requestCode; from another context the
         * screen opens in a new task and no result comes back.
         */
        fun start(context: Context, requestCode: Int = 0) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
