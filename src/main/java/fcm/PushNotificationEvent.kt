/*
 * Carries a pushed payload with an optional extra string alongside it.
 */
package fcm

class PushNotificationEvent(val payload: FcmPayload, val extra: String?)
