/*
 * Turns a Retrofit call's outcome into an ApiResponse: ApiSuccess with a non-null body or ApiError
 * with a RetrofitException. fromResponse sorts a received Response, fromError wraps a thrown
 * failure, and the error and data getters read the outcome back.
 */
package co.valmera.app.data.network.retrofit

import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import retrofit2.Response
import retrofit2.Retrofit
import utils.createHttpException
import utils.createRetrofitException

/**
 * Common class used by API responses.
 * @param <T> the type of the response object
 */
sealed class ApiResponse<T> {

    val error: RetrofitException?
        get() {
            // Null for ApiSuccess, so a null error means the call succeeded.
            return (this as? ApiError<*>)?.exception
        }

    val data: T
        get() {
            // The unchecked cast throws ClassCastException on an ApiError, so read data only once
            // error is null.
            val apiSuccess: ApiSuccess<T> = this as ApiSuccess<T>
            return apiSuccess.body
        }

    companion object {
        fun <T> fromResponse(
            response: Response<T>,
            retrofit: Retrofit
        ): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Example: 200 with a body gives ApiSuccess; 204, or any 2xx with a null body,
                // gives an UNEXPECTED error carrying the empty_server_response text.
                if (body != null && response.code() != 204) {
                    ApiSuccess(body)
                } else {
                    ApiError(
                        RetrofitException.unexpectedError(
                            Exception(
                                ValmeraApplication.getInstance()
                                    .getString(R.string.empty_server_response)
                            )
                        )
                    )
                }
            } else {
                // Non-2xx codes such as 404 go to createHttpException.
                ApiError(createHttpException(response, retrofit))
            }
        }

        fun <T> fromError(error: Throwable, retrofit: Retrofit): ApiError<T> {
            return ApiError(createRetrofitException(error, retrofit))
        }
    }
}

/** A successful answer with its body. */
class ApiSuccess<T>(val body: T) : ApiResponse<T>()

/** A failed call, with the RetrofitException that describes it. */
class ApiError<T>(val exception: RetrofitException) : ApiResponse<T>()
