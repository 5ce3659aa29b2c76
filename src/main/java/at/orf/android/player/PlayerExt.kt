/*
 * Extension helpers for the player: checks on whether a broadcast item can be played, lookups of a
 * broadcast by time or by item, flattening of broadcasts into their items, and a smooth scroll for
 * a RecyclerView. They share no state, and among them only isPlayable reads the current clock.
 */
package at.orf.android.player

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.BroadcastItem
import at.orf.android.ondemand.model.ItemType

import org.joda.time.DateTime

/**
 * True only for on-demand items whose type id is one of the ten listed ItemType ids; the start
 * time is not checked.
 */
fun BroadcastItem.isPlayableType() = isOnDemand && (
        type == ItemType.BP.id
                || type == ItemType.CONTRIBUTION.id
                || type == ItemType.PR.id
                || type == ItemType.NEWS.id
                || type == ItemType.NEWS_EASY.id
                || type == ItemType.WEATHER.id
                || type == ItemType.TRAFFIC.id
                || type == ItemType.SPORT.id
                || type == ItemType.DJ.id
                || type == ItemType.COMEDY.id
        )

/**
 * Elvis binds tighter than &&, so this reads (started check ?: true) && isOnDemand && type check.
 * An item with no start counts as started; one starting at 10:00 becomes playable only after 10:02
 * by the device clock.
 */
fun BroadcastItem.isPlayable() = startISO?.isBefore(DateTime().minusMinutes(2)) ?: true && isOnDemand &&
        (type == ItemType.BP.id
                || type == ItemType.CONTRIBUTION.id
                || type == ItemType.PR.id
                || type == ItemType.NEWS.id
                || type == ItemType.NEWS_EASY.id
                || type == ItemType.WEATHER.id
                || type == ItemType.TRAFFIC.id
                || type == ItemType.SPORT.id
                || type == ItemType.DJ.id
                || type == ItemType.COMEDY.id
                )

// Index of the latest item starting before [time]; 0 when no item starts before it.
fun Broadcast.getNearestPreviousBroadcastItem(time: DateTime?) =
        items?.filterNotNull()?.filter { it.startISO?.isBefore(time) ?: false }
                ?.reduceOrNull { nearest, item -> if (item.startISO!!.isAfter(nearest.startISO)) item else nearest }
                ?.let { nearest -> items?.indexOf(nearest) } ?: 0

fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference() = snapMode
        override fun getHorizontalSnapPreference() = snapMode
    }
    // Positions 0 and below start no scroll.
    if (position > 0) {
        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }
}

/**
 * Both bounds are inclusive, so if one broadcast ends at 11:00 and the next starts at 11:00, a
 * time of 11:00 matches whichever comes first in the list.
 */
fun List<Broadcast>.getBroadcastByTime(time: DateTime) = this.firstOrNull {
    (time.isAfter(it.startISO) || time.isEqual(it.startISO))
            && (time.isBefore(it.endISO) || time.isEqual(it.endISO))
}

fun List<Broadcast>.getLiveBroadcastItems(): List<BroadcastItem> {
    val broadcastItems = mutableListOf<BroadcastItem>()
    // Broadcasts with null items add nothing; the result keeps list order, then each broadcast's
    // own item order.
    forEach { broadcastItems.addAll(it.items ?: emptyList()) }
    return broadcastItems
}

/**
 * Matches by id rather than equality and returns the first broadcast holding that id, or null.
 */
fun List<Broadcast>.getBroadcastByItem(item: BroadcastItem) = firstOrNull {
    it.items?.any { it.id == item.id } ?: false
}
