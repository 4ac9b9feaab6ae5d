package indi.shinado.piping.account

/**
 * Asks the host to open the sign-in screen.
 */
class LoginRequestEvent
