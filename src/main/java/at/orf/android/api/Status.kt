package at.orf.android.api

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
