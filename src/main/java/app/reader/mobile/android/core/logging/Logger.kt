/*
 * Writes error and info messages to the Android log, first formatting each message with its
 * arguments through String.format.
 */
package app.reader.mobile.android.core.logging

import android.util.Log

object Logger {
    fun error(tag: String, message: String, vararg args: Any?) {
        Log.e(tag, String.format(message, *args))
    }

    fun info(tag: String, message: String, vararg args: Any?) {
        Log.i(tag, String.format(message, *args))
    }
}
