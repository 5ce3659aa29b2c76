package at.orf.android.podcasts.models

import android.os.Parcel
import android.os.Parcelable

/**
 * url is the episode's audio; podcastTitle, imageUrl and the play state are set by the app.
 */
data class Episode(
    val title: String?,
    val duration: String?,
    val url: String?,
    var podcastTitle: String? = null,
    var imageUrl: String? = null,
    var isPlaying: Boolean = false,
    var isPaused: Boolean = false,
    var currentPosition: Long = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(duration)
        parcel.writeString(url)
        parcel.writeString(podcastTitle)
        parcel.writeString(imageUrl)
        parcel.writeInt(if (isPlaying) 1 else 0)
        parcel.writeInt(if (isPaused) 1 else 0)
        parcel.writeLong(currentPosition)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Episode> {
        override fun createFromParcel(parcel: Parcel) = Episode(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readLong()
        )

        override fun newArray(size: Int): Array<Episode?> = arrayOfNulls(size)
    }
}
