/*
 * Gson envelope whose data field holds the payload found under the "data" key, or null when that
 * key is absent.
 */
package co.valmera.app.data.model.liveClasses

import com.google.gson.annotations.SerializedName

class LiveStreamResponseModel {
    @SerializedName("data")
    var data: FetchLiveStreamData? = null
}
