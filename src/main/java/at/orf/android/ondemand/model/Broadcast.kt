package at.orf.android.ondemand.model

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

/**
 * broadcastDay is the day as yyyyMMdd; loopStreamId names the on-demand stream after the
 * config's on-demand server.
 */
data class Broadcast(
    val id: Int,
    val programKey: String?,
    val broadcastDay: Int,
    val title: String?,
    val moderator: String?,
    val startISO: DateTime?,
    val endISO: DateTime?,
    val niceTimeISO: DateTime?,
    val items: List<BroadcastItem>?,
    val imageUrl: String?,
    val loopStreamId: String?,
    val isOnDemand: Boolean,
    var isSelected: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(programKey)
        parcel.writeInt(broadcastDay)
        parcel.writeString(title)
        parcel.writeString(moderator)
        parcel.writeValue(startISO)
        parcel.writeValue(endISO)
        parcel.writeValue(niceTimeISO)
        parcel.writeTypedList(items)
        parcel.writeString(imageUrl)
        parcel.writeString(loopStreamId)
        parcel.writeInt(if (isOnDemand) 1 else 0)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Broadcast> {
        override fun createFromParcel(parcel: Parcel) = Broadcast(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(DateTime::class.java.classLoader) as DateTime?,
            parcel.readValue(DateTime::class.java.classLoader) as DateTime?,
            parcel.readValue(DateTime::class.java.classLoader) as DateTime?,
            parcel.createTypedArrayList(BroadcastItem.CREATOR),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt() == 1
        )

        override fun newArray(size: Int): Array<Broadcast?> = arrayOfNulls(size)
    }
}
