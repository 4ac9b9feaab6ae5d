/*
 * Wraps one UserInfo so it can be passed as a single event object.
 */
package indi.shinado.piping.account

class UserLoginEvent(val user: UserInfo)
