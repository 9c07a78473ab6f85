package co.valmera.app.data.network.retrofit

import androidx.lifecycle.LiveData
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ApiCallAdapter<R>(private val responseType: Type, private val retrofit: Retrofit) :
    CallAdapter<R, LiveData<ApiResponse<R>>> {
    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return ApiCallLiveData(call, this)
    }

    override fun responseType(): Type {
        return responseType
    }

    class ApiCallLiveData<R>(private val call: Call<R>, private val adapter: ApiCallAdapter<R>) :
        LiveData<ApiResponse<R>>() {
        /**
         * Set only in onResponse, so after a failure the next onActive() enqueues the call again, while a
         * delivered response is never requested twice.
         */
        private var responded = false
        override fun onActive() {
            super.onActive()
            if (!responded) {
                enqueueCall()
            }
        }

        override fun onInactive() {
            super.onInactive()
            cancelCall()
        }

        private fun cancelCall() {
            // Only a call not yet executed is cancelled; one already in flight keeps running and
            // still delivers its result.
            if (!call.isExecuted) {
                call.cancel()
            }
        }

        private fun enqueueCall() {
            call.enqueue(object : Callback<R> {
                override fun onFailure(
                    call: Call<R>,
                    t: Throwable
                ) {
                    postValue(ApiResponse.fromError<R>(t, adapter.retrofit))
                }

                override fun onResponse(
                    call: Call<R>,
                    response: Response<R>
                ) {
                    // The result is posted before responded is set, so code run by postValue() still sees
                    // responded as false.
                    postValue(ApiResponse.fromResponse(response, adapter.retrofit))
                    responded = true
                }
            })
        }
    }

}
