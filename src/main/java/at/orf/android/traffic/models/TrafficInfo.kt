/*
 * Wraps the traffic reports, one TrafficItem each, in one value.
 */
package at.orf.android.traffic.models

data class TrafficInfo(val trafficItems: List<TrafficItem>)
