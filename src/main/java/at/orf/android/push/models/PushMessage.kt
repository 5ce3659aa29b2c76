package at.orf.android.push.models

import org.joda.time.DateTime

data class PushMessage(
    val title: String?,
    val content: String?,
    val creationDate: DateTime?,
    val url: String?,
    val imageUrl: String?,
    val topicKey: String?
)
