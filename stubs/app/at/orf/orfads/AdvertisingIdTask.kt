// Stand-in for the broadcaster's ad library (at.orf.orfads), which is not served: the task that
// asks the device for its advertising id. This host has none, so execute() answers at once with
// an AdvertisingInfo without an id.
package at.orf.orfads

import android.content.Context

class AdvertisingIdTask(context: Context, private val listener: OnAdvertisingIdFinished) {

    interface OnAdvertisingIdFinished {
        fun onAdvertisingIdFinished(advertisingInfo: AdvertisingInfo)
    }

    fun execute() {
        listener.onAdvertisingIdFinished(AdvertisingInfo())
    }
}
