/*
 * Builds and caches the Retrofit clients the app uses, one for each backend base URL taken from
 * AppConfig. Every OkHttp client starts from createClientBuilder, which adds a logging
 * interceptor, an interceptor that stamps device, app, locale and browser headers on each request,
 * and the timeouts. Each getter then adds its own certificate pins, dispatcher limits or timeout
 * before building. Most getters create their Retrofit on the first call, keep it in a lateinit
 * field and return that same instance afterwards, so settings read at first use, such as the base
 * URL, stay fixed for the life of the singleton. Most of the Gson converters share the instance
 * from getGson.
 */
package co.valmera.app.data.network

import logging.NetworkLogger
import android.os.Build
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import config.AppConfig
import calladapter.CallAdapters
import calladapter.ErrorCallAdapterFactory
import prefs.PrefsManager
import browser.BrowserInfo
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/*
* This handles the creation of various retrofit instances in the network singleton pattern way
* update/add various retrofit method here
* */
@Singleton
class NetworkSingleton @Inject constructor(
    private val mPrefs: PrefsManager
) {

    /**
     * Default timeouts in seconds for connect, read and write; createDefaultClientBuilder uses
     * them, and the multimedia connect timeout defaults to the connect value.
     */
    private val connectTimeoutSeconds: Long = 20
    private val readTimeoutSeconds: Long = 20
    private val writeTimeoutSeconds: Long = 20

    /**
     * Each field caches one built Retrofit; its getter checks isInitialized, so the client is
     * built only on the first call.
     */
    private lateinit var retrofit: Retrofit
    private lateinit var nonPinnedRetrofit: Retrofit
    private lateinit var chatRetrofit: Retrofit
    private lateinit var trackerRetrofit: Retrofit
    private lateinit var retrofitWithoutErrorParseAdapter: Retrofit
    private lateinit var roadBlockNetworkRetrofit: Retrofit
    private lateinit var cmsRetrofit: Retrofit
    private lateinit var _gson: Gson
    private lateinit var retrofitQL: Retrofit
    private lateinit var ipAddressRetrofit: Retrofit
    private lateinit var multimediaRetrofit: Retrofit
    private lateinit var diyRetrofit: Retrofit



    /**
     * Returns a new builder on every call, so pins or a dispatcher that one getter adds never
     * reach another client.
     */
    fun createDefaultClientBuilder(): OkHttpClient.Builder {
        return createClientBuilder(
            connectTimeoutSeconds,
            readTimeoutSeconds,
            writeTimeoutSeconds
        )
    }

    fun createClientBuilder(
        connectTimeout: Long,
        readTimeout: Long,
        writeTimeout: Long
    ): OkHttpClient.Builder {
        val httpClient = OkHttpClient.Builder()
        // Added before the header interceptor; OkHttp runs application interceptors in the order
        // they were added, so the request this one gets from the chain does not yet carry the
        // headers set below.
        httpClient.addInterceptor(
            NetworkLogger.Builder(ValmeraApplication.appContext)
                .setEnabled(true)
                .build()
        )
        // Runs on every request through this client and rebuilds it with fixed headers; header()
        // replaces any value already set under the same name rather than adding a second one.
        httpClient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                // Request customization: add request headers
                val requestBuilder: Request.Builder = original.newBuilder()
                    .header("User-Agent", "Mobile-Android")
                    .header("App-Version", AppConfig.appVersion())
                    .header("Api-Version", AppConfig.apiVersion())
                    .header("Device-Id", ValmeraApplication.getDeviceIdNew())
                    .header(
                        "Device-Details",
                        "${Build.BRAND}_${Build.MODEL}_SDK-${Build.VERSION.SDK_INT}"
                    )
                    .header("region", mPrefs.getRegion() ?: "IN")
                    .header("accept-language",mPrefs.getLanguage()?.lowercase() ?: "en")
                    .header("x-chrome-version", BrowserInfo.chromeVersion(ValmeraApplication.appContext))
                    .header("x-webview-version", BrowserInfo.webViewVersion(ValmeraApplication.appContext))
                    .header("Content-Type", "application/json")
                    .header("Build-Number", AppConfig.apiVersion())
                    .header(
                        "isReviewerOn",
                        ValmeraApplication.isReviewerOn.toString()
                    )
                    .header(
                        "is-apk",
                        ValmeraApplication.appContext.getString(R.string.is_apk)
                    )
                    .method(original.method, original.body)

                // The rebuilt request keeps the original method and body through method(), so only
                // the headers change. For example, with no stored region and a stored language of
                // "EN", the request carries region IN and accept-language en.
                val request: Request = requestBuilder.build()
                return chain.proceed(request)
            }
        })

        // These timeouts apply to each phase separately: connecting, and each read or write on the
        // socket, not the whole call.
        httpClient.connectTimeout(connectTimeout, TimeUnit.SECONDS)
        httpClient.readTimeout(readTimeout, TimeUnit.SECONDS)
        httpClient.writeTimeout(writeTimeout, TimeUnit.SECONDS)

        return httpClient
    }

    /**
     * Main API client: base URL AppConfig.apiUrl(), pinned, using the shared Gson and both call
     * adapter factories.
     */
    fun getApiRetrofit2(): Retrofit {
        if (!::retrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()
            // Both pins are for the same host; OkHttp accepts the connection when the server's
            // chain matches either key, so both keys are valid at the same time.
            httpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(getPinnedUrlApi(), getPublicKey())
                    .add(getPinnedUrlApi(), getPublicKeyNew())
                    .build()
            )

            retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.apiUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }

        return retrofit
    }

    fun getChatRetrofit(): Retrofit {
        if (!::chatRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()
            // Pinned against the chat host pattern instead of the API one, with the same two keys.
            httpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(getPinnedUrlChatApi(), getPublicKey())
                    .add(getPinnedUrlChatApi(), getPublicKeyNew())
                    .build()
            )

            chatRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.chatUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }

        return chatRetrofit
    }

    fun getCmsRetrofit(): Retrofit {
        if (!::cmsRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()
            // Same pins as the main API client, but requests go to AppConfig.cmsUrl().
            httpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(getPinnedUrlApi(), getPublicKey())
                    .add(getPinnedUrlApi(), getPublicKeyNew())
                    .build()
            )

            cmsRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.cmsUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }

        return cmsRetrofit
    }

    fun getDiyRetrofit():Retrofit{
        if (!::diyRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()



            // No certificate pinner is set for this client, unlike the API, chat and CMS clients.
            diyRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.diyUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }
        return diyRetrofit
    }

    fun getRetrofitQL(): Retrofit {
        if (!::retrofitQL.isInitialized) {
            // Uses shorter 10-second timeouts and a dispatcher capped at 5 concurrent calls in
            // total and per host. A sixth call started while five are running waits in the
            // dispatcher queue until one of them finishes.
            val httpClient = createClientBuilder(10, 10, 10)
            val dispatcher = Dispatcher()
            dispatcher.maxRequestsPerHost = 5
            dispatcher.maxRequests = 5
            httpClient.dispatcher(dispatcher)
            httpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(getPinnedUrlApi(), getPublicKey())
                    .add(getPinnedUrlApi(), getPublicKeyNew())
                    .build()
            )
            retrofitQL = Retrofit.Builder()
                .baseUrl(AppConfig.qlUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }
        return retrofitQL
    }

    fun getGson(): Gson {
        // Built once and shared by most of the converters here; a GsonBuilder with no options
        // gives Gson's default settings.
        if (!::_gson.isInitialized) _gson = GsonBuilder().create()
        return _gson
    }

    /**
     * Unlike the cached getters, this builds a new Retrofit on every call and stores the latest
     * one in ipAddressRetrofit. No client is set, so Retrofit supplies its own OkHttpClient
     * without this class's interceptors, timeouts or pins.
     */
    fun getIpAddressRetrofit() = Retrofit.Builder()
        .baseUrl(AppConfig.ipAddressUrl())
        .addConverterFactory(GsonConverterFactory.create(getGson()))
        .addCallAdapterFactory(CallAdapters.Default.create())
        .addCallAdapterFactory(ErrorCallAdapterFactory())
        .build()
        .also {
            ipAddressRetrofit = it
        }

    /**
     * Same base URL and pins as getApiRetrofit2 but with no call adapter factories, so service
     * methods can only use Retrofit's built-in adapters, such as Call.
     */
    fun getRetrofitWithoutErrorParseAdapter(): Retrofit {
        if (!::retrofitWithoutErrorParseAdapter.isInitialized) {
            val httpClient = createDefaultClientBuilder()
            httpClient.certificatePinner(
                CertificatePinner.Builder()
                    .add(getPinnedUrlApi(), getPublicKey())
                    .add(getPinnedUrlApi(), getPublicKeyNew())
                    .build()
            )

            retrofitWithoutErrorParseAdapter = Retrofit.Builder()
                .baseUrl(AppConfig.apiUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(httpClient.build()).build()
        }

        return retrofitWithoutErrorParseAdapter
    }

    /**
     * Same base URL and converter as getApiRetrofit2, but with no certificate pinner.
     */
    fun getNonPinnedRetrofit(): Retrofit {
        if (!::nonPinnedRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()

            nonPinnedRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.apiUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }

        return nonPinnedRetrofit
    }

    /**
     * Unpinned client with the default timeouts and base URL AppConfig.trackerUrl().
     */
    fun getTrackerRetrofit(): Retrofit {
        if (!::trackerRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()

            trackerRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.trackerUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }

        return trackerRetrofit
    }

    /**
     * Unpinned client with the default timeouts and base URL AppConfig.roadBlockUrl().
     */
    fun getRoadBlockNetworkRetrofit(): Retrofit {
        if (!::roadBlockNetworkRetrofit.isInitialized) {
            val httpClient = createDefaultClientBuilder()

            roadBlockNetworkRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.roadBlockUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                .client(httpClient.build()).build()
        }
        return roadBlockNetworkRetrofit
    }
    /**
     * timeOut replaces only the connect timeout; the read and write timeouts stay at 20 seconds.
     */
    fun getMultimediaRetrofit(timeOut:Long = connectTimeoutSeconds):Retrofit{
        val httpClient = createDefaultClientBuilder().apply {
            connectTimeout(timeOut,TimeUnit.SECONDS)
        }.build()


        if(!::multimediaRetrofit.isInitialized){
             multimediaRetrofit = Retrofit.Builder()
                .baseUrl(AppConfig.multimediaUrl())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                 .addCallAdapterFactory(CallAdapters.Default.create())
                .addCallAdapterFactory(ErrorCallAdapterFactory())
                 .client(httpClient).build()
        }
        return multimediaRetrofit
    }

    /**
     * Declared external, so they are bound to native code through JNI at runtime; calling one
     * before the matching native library is loaded throws UnsatisfiedLinkError. Their results are
     * used only for the certificate pinners above, as host patterns and pins.
     */
    private external fun getPublicKey(): String
    private external fun getPublicKeyNew(): String
    private external fun getPinnedUrlApi(): String
    private external fun getPinnedUrlChatApi(): String
}
