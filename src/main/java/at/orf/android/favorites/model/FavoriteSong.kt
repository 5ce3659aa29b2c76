/*
 * Pairs an integer id with a broadcast item and makes the pair Parcelable, so a favorite can be
 * stored in a Bundle or Intent; the id is written first, followed by the broadcast item's own
 * parcel data.
 */
package at.orf.android.favorites.model

import android.os.Parcel
import android.os.Parcelable

import at.orf.android.ondemand.model.BroadcastItem

data class FavoriteSong(
    val id: Int,
    val broadcastItem: BroadcastItem
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        broadcastItem.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FavoriteSong> {
        override fun createFromParcel(parcel: Parcel): FavoriteSong {
            // Reads the values back in the order writeToParcel wrote them: the int id first, then
            // the broadcast item's fields.
            return FavoriteSong(
                parcel.readInt(),
                BroadcastItem.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<FavoriteSong?> {
            return arrayOfNulls(size)
        }
    }
}
