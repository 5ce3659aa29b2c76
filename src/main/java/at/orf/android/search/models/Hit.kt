package at.orf.android.search.models

data class Hit(val data: BroadcastSearch?, val highlights: Highlights?)
