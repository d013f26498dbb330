package app.reader.mobile.android.core

sealed class Result<T> {
    /**
     * A failed call: the message for the user, whether the connection failed, any data still at
     * hand, whether it was handled already, and the error code.
     */
    data class Error<T>(
        val message: String,
        val isConnectionError: Boolean,
        val data: T?,
        val isHandled: Boolean,
        val code: Int
    ) : Result<T>()
}
