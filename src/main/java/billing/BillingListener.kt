/*
 * Receives word that a billing connection came up or failed.
 */
package billing

interface BillingListener {

    fun onBillingChanged(success: Boolean)

    fun onBillingReady()
}
