package at.orf.android.sevendays.models

import at.orf.android.ondemand.model.Broadcast
import org.joda.time.DateTime

/**
 * day is the date as yyyyMMdd.
 */
data class BroadcastDay(val day: Int?, val dateISO: DateTime?, val broadcasts: List<Broadcast>?)
