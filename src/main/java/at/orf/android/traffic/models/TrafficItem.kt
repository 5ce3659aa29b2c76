package at.orf.android.traffic.models

/**
 * eventImage is the URL of the event's icon.
 */
data class TrafficItem(val street: String?, val text: String?, val district: String?, val eventImage: String?)
