/*
 * Wraps a value together with a loading, success or error status, plus an optional error or
 * exception. The factory functions set the status and leave the other fields at null unless they
 * are passed.
 */
package co.valmera.app.ui.base

import common.Status

/**
 * A generic class that holds a value with its loading status.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: Error? = null,
    val exception: Exception? = null,
) {

    companion object {
        /**
         * Success leaves both error and exception null.
         */
        fun <T> success(data: T?): Resource<T> {
            return Resource(status = Status.SUCCESS, data = data)
        }

        /**
         * Both error and exception use Status.ERROR; callers tell them apart by which of the two
         * fields is non-null.
         */
        fun <T> error(error: Error? = null, data: T? = null): Resource<T> {
            return Resource(
                status = Status.ERROR,
                data = data,
                error = error
            )
        }

        fun <T> exception(exception: Exception? = null, data: T? = null): Resource<T> {
            return Resource(
                status = Status.ERROR,
                data = data,
                exception = exception
            )
        }

        /**
         * May carry stale or partial data while loading.
         */
        fun <T> loading(data: T? = null): Resource<T> {
            return Resource(status = Status.LOADING, data = data)
        }
    }
}
