package utils

import co.valmera.app.data.network.retrofit.RetrofitException
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Turn Retrofit failures into the app's RetrofitException: an error answer is parsed (message,
 * token expiry, OTP flags), an IOException is a network error, anything else is unexpected.
 */
fun createHttpException(response: Response<*>, retrofit: Retrofit?): RetrofitException =
    RetrofitException.fromResponse(response.raw().request.url.toString(), response, retrofit)

fun createRetrofitException(error: Throwable, retrofit: Retrofit?): RetrofitException = when (error) {
    is RetrofitException -> error
    is HttpException -> error.response()?.let { createHttpException(it, retrofit) }
        ?: RetrofitException.unexpectedError(error)
    is IOException -> RetrofitException.networkError(error)
    else -> RetrofitException.unexpectedError(error)
}
