/*
 * Reads the payload back with FcmPayload.fromIntent, the inverse of the toIntent used by
 * createIntent, acts on it and finishes at once, so the activity never stays on screen.
 */
package fcm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.berris.home.Home
import com.ss.berris.util.IntentUtils

/**
 * Opens what a tapped push names: its link, else the home with the push's flag.
 */
class FirebaseMessageHandleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = FcmPayload.fromIntent(intent)
        // Missing extras become empty strings, so an absent link also leads to Home.
        if (payload.link.isNotEmpty()) {
            IntentUtils.openUrl(this, payload.link)
        } else {
            startActivity(Intent(this, Home::class.java).putExtra("flag", payload.flag))
        }
        finish()
    }

    companion object {
        fun createIntent(context: Context, payload: FcmPayload): Intent =
                payload.toIntent(Intent(context, FirebaseMessageHandleActivity::class.java))
    }
}
