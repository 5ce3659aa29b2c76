package at.orf.android.push.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A topic, or a group when it has childTopics; isSubscribed is the device's subscription.
 */
data class PushTopic(
    val id: String?,
    val key: String?,
    val name: String?,
    val description: String?,
    var isSubscribed: Boolean?,
    var isLoading: Boolean = false,
    val childTopics: List<PushTopic>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeValue(isSubscribed)
        parcel.writeInt(if (isLoading) 1 else 0)
        parcel.writeTypedList(childTopics)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PushTopic> {
        override fun createFromParcel(parcel: Parcel) = PushTopic(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readInt() == 1,
            parcel.createTypedArrayList(PushTopic)
        )

        override fun newArray(size: Int): Array<PushTopic?> = arrayOfNulls(size)
    }
}
