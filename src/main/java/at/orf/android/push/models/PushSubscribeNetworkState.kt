package at.orf.android.push.models

import at.orf.android.api.Status

/**
 * The state of a subscribe or unsubscribe request; data is the topic id.
 */
data class PushSubscribeNetworkState<T>(val status: Status, val data: T)
