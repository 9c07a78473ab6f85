/*
 * Takes only methods whose return type is LiveData<ApiResponse<T>>. It unwraps the two type levels
 * down to T and builds an ApiCallAdapter for T with this Retrofit instance.
 */
package calladapter

import androidx.lifecycle.LiveData
import co.valmera.app.data.network.retrofit.ApiCallAdapter
import co.valmera.app.data.network.retrofit.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Call adapter for Retrofit methods returning LiveData<ApiResponse<T>>: ApiCallAdapter, whose
 * ApiResponse carries either the body or the parsed RetrofitException.
 */
class ErrorCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null for any type that is not LiveData leaves those methods to the other
        // factories.
        if (getRawType(returnType) != LiveData::class.java) return null
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(observableType) != ApiResponse::class.java) {
            // It throws instead of returning null, so a LiveData method declared with the wrong
            // type fails when its adapter is looked up.
            throw IllegalArgumentException("LiveData must hold ApiResponse")
        }
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("ApiResponse must be parameterized")
        }
        // For example, LiveData<ApiResponse<User>> gives User as the body type.
        val bodyType = getParameterUpperBound(0, observableType)
        return ApiCallAdapter<Any>(bodyType, retrofit)
    }
}
