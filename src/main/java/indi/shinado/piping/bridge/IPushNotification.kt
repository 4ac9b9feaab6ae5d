package indi.shinado.piping.bridge

interface IPushNotification {

    /**
     * Shows a pushed message; onClick runs when it is tapped.
     */
    fun displayNotification(title: String, content: String, icon: String, link: String, extra: String?, onClick: () -> Unit)
}
