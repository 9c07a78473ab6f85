/*
 * Describes a failed Retrofit call as a RuntimeException holding its url, response, ErrorKind,
 * Retrofit instance and HTTP code. Construction parses any error body as JSON into errorMessage,
 * isTokenExpired, isOtpInvalid and errorJsonObject, logging parse failures. Only fromResponse
 * among the factories passes a response, so only its results can carry parsed error fields.
 */
package co.valmera.app.data.network.retrofit

import utils.logException
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import utils.asBoolean
import java.io.IOException

/**
 * errorCode defaults to the response's HTTP code, or 0 when there is no response, as with every
 * factory but fromResponse.
 */
class RetrofitException(
    message: String?,
    val url: String?,
    val response: Response<*>?,
    val kind: ErrorKind,
    cause: Throwable?,
    val retrofit: Retrofit?,
    val errorCode: Int = response?.code() ?: 0
) :
    RuntimeException(message, cause) {
    @Throws(IOException::class)
    fun readErrorBody(errorBody: ResponseBody): String? {
        var errorMessage: String = errorBody.string()
        if (errorMessage.isBlank()) {
            errorMessage = errorBody.charStream().readLines().joinToString(separator = "\n")
        }
        // A blank body returns null, so init skips JSON parsing and the fields keep their
        // defaults.
        if (errorMessage.isBlank()) {
            return null
        }
        return errorMessage
    }

    /**
     * Identifies the event kind which triggered a [RetrofitException].
     */
    enum class ErrorKind {
        /** An [IOException] occurred while communicating to the server.  */
        NETWORK,

        /** An error HTTP response was received from the server.  */
        HTTP,

        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    /**
     * These initializers run before the init block below, which overwrites them; moving init above
     * them would reset the parsed values.
     */
    var errorMessage: String = ""
    var isTokenExpired = false
    var isOtpInvalid = false
    var errorJsonObject: JSONObject? = null

    init  {
        response?.errorBody()?.let { errorBody ->
            try {
                readErrorBody(errorBody)?.let {
                    JSONObject(it).apply {
                        // optString yields an empty string when the key is absent.
                        errorMessage = optString("message")
                        // optJSONArray is null unless data holds an array, so an object there is
                        // skipped; only the first element's tokenExpired and otpInvalid ints are
                        // read, turned into booleans by asBoolean.
                        if (has("data") && optJSONArray("data") != null) {
                            val jsonArray = JSONArray(getString("data"))
                            if (jsonArray.length() > 0) {
                                jsonArray.getJSONObject(0).apply {
                                    if (has("tokenExpired")) {
                                        isTokenExpired = getInt("tokenExpired").asBoolean()
                                    }
                                    if (has("otpInvalid")) {
                                        isOtpInvalid = getInt("otpInvalid").asBoolean()
                                    }
                                }
                            }
                        }
                        if (has("errors") && optJSONArray("errors") != null) {
                            val jsonArray = JSONArray(getString("errors"))
                            jsonArray?.let { array ->
                                if (array.length() > 0) {
                                    array.getJSONObject(0).apply {
                                        // Only this exact message marks the token expired; it sets
                                        // true and never clears a flag already set from data.
                                        if (has("message") && getString("message") == "Invalid Auth Provided") {
                                            isTokenExpired = true
                                        }
                                    }
                                }
                            }
                        }
                        // Assigned last, so a non-null errorJsonObject means the whole body
                        // parsed; a non-numeric tokenExpired makes getInt throw first and leaves
                        // it null.
                        errorJsonObject = this
                    }
                }

            } catch (e: Exception) {
                // Any failure, including a body that is not JSON, is logged and swallowed so
                // construction still succeeds.
                e.logException()
            }
        }
    }

    override fun toString(): String {
        return """
            RetrofitException{
            url='$url'
            , response=$response
            , kind=$kind
            , errorCode=$errorCode
            , errorMessage='$errorMessage'
            , isTokenExpired=$isTokenExpired
            , isOtpInvalid=$isOtpInvalid
            , errorJsonObject=$errorJsonObject
            }
            """.trimIndent()
    }

    companion object {
        @JvmStatic
        fun fromResponse(
            url: String?,
            response: Response<*>?,
            retrofit: Retrofit?
        ): RetrofitException {
            // Example: code 500 with message Internal Server Error gives "500 Internal Server
            // Error"; a null response gives "null null".
            val message: String = response?.code().toString() + " " + response?.message()
            return RetrofitException(
                message,
                url,
                response,
                ErrorKind.HTTP,
                null,
                retrofit
            )
        }

        /**
         * No url or response, so errorCode is 0 and no body is parsed; the message comes from the
         * IOException.
         */
        fun networkError(exception: IOException?): RetrofitException {
            return RetrofitException(
                exception?.message,
                null,
                null,
                ErrorKind.NETWORK,
                exception,
                null
            )
        }

        fun unexpectedError(exception: Throwable?): RetrofitException {
            return RetrofitException(
                exception?.message,
                null,
                null,
                ErrorKind.UNEXPECTED,
                exception,
                null
            )
        }

        /**
         * Like unexpectedError but with the given message in place of the exception's own.
         */
        fun unexpectedErrorWithMessage(
            exception: Throwable?,
            message: String?
        ): RetrofitException {
            return RetrofitException(
                message,
                null,
                null,
                ErrorKind.UNEXPECTED,
                exception,
                null
            )
        }
    }
}
