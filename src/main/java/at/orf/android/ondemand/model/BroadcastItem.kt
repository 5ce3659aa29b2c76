package at.orf.android.ondemand.model

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class BroadcastItem(
    val id: Int,
    val programKey: String?,
    val type: String?,
    val title: String?,
    val interpreter: String?,
    val startISO: DateTime?,
    val endISO: DateTime?,
    val isOnDemand: Boolean,
    val imageUrl: String?,
    var isPlaying: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(programKey)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(interpreter)
        parcel.writeValue(startISO)
        parcel.writeValue(endISO)
        parcel.writeInt(if (isOnDemand) 1 else 0)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (isPlaying) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BroadcastItem> {
        override fun createFromParcel(parcel: Parcel) = BroadcastItem(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(DateTime::class.java.classLoader) as DateTime?,
            parcel.readValue(DateTime::class.java.classLoader) as DateTime?,
            parcel.readInt() == 1,
            parcel.readString(),
            parcel.readInt() == 1
        )

        override fun newArray(size: Int): Array<BroadcastItem?> = arrayOfNulls(size)
    }
}
