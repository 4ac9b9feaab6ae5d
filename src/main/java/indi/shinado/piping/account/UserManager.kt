package indi.shinado.piping.account

import android.content.Context
import com.google.gson.Gson

/**
 * The signed-in user, kept on the device; null until one is saved.
 */
class UserManager(context: Context) {

    private val preferences = context.getSharedPreferences("user_manager", Context.MODE_PRIVATE)

    var user: UserInfo?
        get() = preferences.getString(KEY_USER, null)?.let { Gson().fromJson(it, UserInfo::class.java) }
        set(value) {
            preferences.edit().putString(KEY_USER, value?.let { Gson().toJson(it) }).apply()
        }

    companion object {
        private const val KEY_USER = "user"
    }
}
