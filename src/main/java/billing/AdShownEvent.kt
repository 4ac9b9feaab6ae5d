/*
 * Empty marker class that WatchAdDialog posts on the EventBus when an interstitial is shown.
 */
package billing

class AdShownEvent
