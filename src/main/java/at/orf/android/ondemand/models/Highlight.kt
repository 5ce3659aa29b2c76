package at.orf.android.ondemand.models

import org.joda.time.DateTime

/**
 * A highlighted item: id is the item's id in the broadcast given by programKey and broadcastDay;
 * text is HTML.
 */
data class Highlight(
    val id: Int,
    val programKey: String?,
    val broadcastDay: Int?,
    val title: String?,
    val text: String?,
    val expiryISO: DateTime?
)
