package at.orf.android.api

/**
 * The state of one request: loading, then success with its data or error with the failure's message.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(err: Throwable, data: T? = null): Resource<T> = Resource(Status.ERROR, data, err.message)
    }
}
