package co.valmera.app.data.network

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.jwplayer.JWSignatureData
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's API (AppConfig.apiUrl(), built by NetworkSingleton.getApiRetrofit2): every endpoint
 * path lives here. Calls carry the user's access token in the "Authorization" header.
 */
interface ApiService {

    /** Signed (and, for DRM content, manifest and licence) URLs of a video to play or download. */
    @GET("v1/content/signature")
    fun getJwSignature(
        @Header("Authorization") token: String?,
        @Query("url") url: String?,
        @Query("contentId") contentId: String?,
        @Query("isDownload") isDownload: Boolean
    ): Observable<JWSignatureData>

    /** Records that a content was downloaded for offline use on this device. */
    @POST("v1/offline/content")
    fun saveOfflineData(
        @Header("Authorization") token: String?,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>
}
