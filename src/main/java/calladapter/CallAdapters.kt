/*
 * Asks the RxJava 2 factory for the adapter that fits a method's return type. The adapter it
 * returns is wrapped so that the reactive result's error is replaced with
 * createRetrofitException(t, retrofit). The type stays the same for Observable, Single, Flowable,
 * Maybe or Completable, and only the error changes. The constructor is private, so instances come
 * from Default.create.
 */
package calladapter

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import utils.createRetrofitException

/**
 * The RxJava 2 call adapters of the app's Retrofit clients: RxJava2CallAdapterFactory, with every
 * error turned into the app's RetrofitException (HTTP error answers parsed, network and
 * unexpected failures wrapped), which is what the callers' error handlers check for.
 */
class CallAdapters private constructor(private val rx: RxJava2CallAdapterFactory) : CallAdapter.Factory() {

    object Default {
        @JvmStatic
        fun create(): CallAdapter.Factory = CallAdapters(RxJava2CallAdapterFactory.create())
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val wrapped = rx.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return RxErrorAdapter(wrapped, retrofit)
    }

    private class RxErrorAdapter(
        private val wrapped: CallAdapter<Any, Any>,
        private val retrofit: Retrofit
    ) : CallAdapter<Any, Any> {
        /**
         * The response type is left as is, so the converters parse the same body type as without
         * the wrapper.
         */
        override fun responseType(): Type = wrapped.responseType()

        override fun adapt(call: Call<Any>): Any {
            // Each reactive type gets its own onErrorResumeNext with a matching error source. A
            // result of any other kind is passed through untouched.
            return when (val adapted = wrapped.adapt(call)) {
                is Observable<*> -> adapted.onErrorResumeNext { t: Throwable -> Observable.error(createRetrofitException(t, retrofit)) }
                is Single<*> -> adapted.onErrorResumeNext { t: Throwable -> Single.error(createRetrofitException(t, retrofit)) }
                is Flowable<*> -> adapted.onErrorResumeNext { t: Throwable -> Flowable.error(createRetrofitException(t, retrofit)) }
                is Maybe<*> -> adapted.onErrorResumeNext { t: Throwable -> Maybe.error(createRetrofitException(t, retrofit)) }
                is Completable -> adapted.onErrorResumeNext { t: Throwable -> Completable.error(createRetrofitException(t, retrofit)) }
                else -> adapted
            }
        }
    }
}
