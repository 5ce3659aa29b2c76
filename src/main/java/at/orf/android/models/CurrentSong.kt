package at.orf.android.models

import android.os.Parcel
import android.os.Parcelable
import at.orf.android.ondemand.model.Broadcast
import at.orf.android.ondemand.model.BroadcastItem

/**
 * What is heard now, as MusicService sends it: the broadcast and its current item (null for
 * neither), the shown title and interpreter, the item's and the moderator's image. forced is set
 * when the broadcast or the position jumped (not when the next item simply began).
 */
data class CurrentSong(
    val broadcast: Broadcast?,
    val item: BroadcastItem?,
    val title: String?,
    val interpreter: String?,
    val itemImageUrl: String?,
    val moderatorImageUrl: String?,
    val forced: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(broadcast, flags)
        parcel.writeParcelable(item, flags)
        parcel.writeString(title)
        parcel.writeString(interpreter)
        parcel.writeString(itemImageUrl)
        parcel.writeString(moderatorImageUrl)
        parcel.writeInt(if (forced) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CurrentSong> {
        override fun createFromParcel(parcel: Parcel) = CurrentSong(
            parcel.readParcelable(Broadcast::class.java.classLoader),
            parcel.readParcelable(BroadcastItem::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1
        )

        override fun newArray(size: Int): Array<CurrentSong?> = arrayOfNulls(size)
    }
}
