package network

// Reads the outcome of an API answer wrapped as an ApiResponse.

import co.valmera.app.data.network.retrofit.ApiResponse
import co.valmera.app.data.network.retrofit.ApiSuccess

object ResponseUtils {
    /** True for an answer with a body (ApiSuccess); an ApiError carries its exception instead. */
    @JvmStatic
    fun isSuccess(response: ApiResponse<*>?): Boolean = response is ApiSuccess<*>
}
