package common

import co.valmera.app.data.network.retrofit.RetrofitException

/**
 * A failed request as a Resource carries it, when the server (or the network) refused the call.
 */
class ApiError(val retrofitException: RetrofitException?) : Error(retrofitException?.message, retrofitException)
