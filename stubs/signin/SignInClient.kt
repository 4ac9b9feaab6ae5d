// Stands for the account provider's sign-in client: no provider is reachable here, so the account
// of an address is made and kept on the device; the same address signs in to the same account.
package signin

import android.content.Context
import java.util.UUID

class SignInAccount(val id: String, val email: String)

class SignInClient(context: Context) {

    private val preferences = context.getSharedPreferences("sign_in_accounts", Context.MODE_PRIVATE)

    /** The account of [email]; null when it is not an e-mail address. */
    fun signIn(email: String): SignInAccount? {
        val address = email.trim().lowercase()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(address)) return null
        val id = preferences.getString(address, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(address, it).apply()
        }
        return SignInAccount(id, address)
    }
}
