package at.orf.android.podcasts.models

data class Image(val src: String?)
