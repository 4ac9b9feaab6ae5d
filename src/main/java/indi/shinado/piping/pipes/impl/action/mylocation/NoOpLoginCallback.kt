/*
 * Default login callback for MyLocationView; invoking it with any UserInfo does nothing.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import indi.shinado.piping.account.UserInfo

internal object NoOpLoginCallback : (UserInfo) -> Unit {

    fun ignoreUserInfo(info: UserInfo) {

    }

    override fun invoke(p1: UserInfo) {
        ignoreUserInfo(p1)
    }
}
