/*
 * Logs a save's outcome under tag ApplyTheme: success prints the user object given at
 * construction, failure prints the message.
 */
package com.ss.berris.configs

import com.ss.common.Logger
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback

class ThemeSaveCallback(private val user: ISObject) : ISucceedCallback {

    override fun onSucceed(res: String?) {
        Logger.d("ApplyTheme", "saved: $user")
    }

    override fun onFail(message: String?) {
        Logger.d("ApplyTheme", "save failed: $message")
    }
}
