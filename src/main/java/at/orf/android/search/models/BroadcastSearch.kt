package at.orf.android.search.models

import org.joda.time.DateTime

/**
 * A found broadcast (entity "Broadcast", state S/P/C) or item (entity "BroadcastItem", with the
 * title of its broadcast in broadcast).
 */
data class BroadcastSearch(
    val entity: String?,
    val type: String?,
    val title: String?,
    val subtitle: String?,
    val interpreter: String?,
    val state: String?,
    val startISO: DateTime?,
    val isOnDemand: Boolean?,
    val programKey: String?,
    val broadcastDay: Int?,
    val broadcast: BroadcastSearch?
)
