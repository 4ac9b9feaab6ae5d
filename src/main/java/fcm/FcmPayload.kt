package fcm

import android.content.Intent

/**
 * A pushed message; flag tells the home what to do when it opens from it.
 */
class FcmPayload(val title: String, val content: String, val icon: String, val link: String, val flag: Int) {

    fun toIntent(intent: Intent): Intent = intent
            .putExtra("title", title).putExtra("content", content)
            .putExtra("icon", icon).putExtra("link", link).putExtra("flag", flag)

    companion object {
        const val FLAG_UNLOCK_WIDGETS = 1
        const val FLAG_RUN_SCRIPT = 2
        const val FLAG_PUSH_THEMES_3 = 3
        const val FLAG_FREE_THEME = 5
        const val FLAG_NOTIFICATION = 6
        const val FLAG_PUSH_THEMES_7 = 7

        /** The flag of a home opened from a tapped notification. */
        fun notificationFlag(): Int = FLAG_NOTIFICATION

        fun fromIntent(intent: Intent) = FcmPayload(
                intent.getStringExtra("title") ?: "", intent.getStringExtra("content") ?: "",
                intent.getStringExtra("icon") ?: "", intent.getStringExtra("link") ?: "",
                intent.getIntExtra("flag", 0))
    }
}
