package at.orf.android.models

data class LiveRadioInfo(val coverImageUrl: String?)
