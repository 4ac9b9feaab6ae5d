/*
 * Holds a user's ids, nickname and premium flags; id may be null.
 */
package indi.shinado.piping.account

class UserInfo(
    val id: String?,
    val platformId: String,
    val nickName: String,
    val isPremium: Boolean,
    val isVIPPremium: Boolean
)
