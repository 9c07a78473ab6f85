/*
 * Says which recording kinds a session has, video and HLS. Gson can use the no-argument
 * constructor here, so either flag stays false when its key is absent.
 */
package co.valmera.app.data.model.hms.responseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecordingModel {
    @SerializedName("video")
    @Expose
    val video: Boolean = false

    @SerializedName("hls")
    @Expose
    val hls: Boolean = false
}
