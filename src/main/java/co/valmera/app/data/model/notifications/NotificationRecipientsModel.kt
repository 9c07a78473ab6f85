/*
 * Describes the JSON shape of a recipients response for Gson: an outer data object holds
 * responseData, which carries three nullable RecipientModel lists keyed appDownloads, batchData
 * and courseData. The nested classes are inner, so each instance keeps a reference to its
 * enclosing object.
 */
package co.valmera.app.data.model.notifications

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class NotificationRecipientsModel: BaseResponseModel() {

    /**
     * Stays null until deserialization fills it, and each inner list stays null when its key is
     * missing from the JSON.
     */
    @Expose
    @SerializedName("data")
    var data: NotificationData? = null

    inner class NotificationData {

        @Expose
        @SerializedName("responseData")
        var responseData: NotificationDataArray? = null

        inner class NotificationDataArray {
            @Expose
            @SerializedName("appDownloads")
            var appDownloads: ArrayList<RecipientModel>? = null

            @Expose
            @SerializedName("batchData")
            var batchData: ArrayList<RecipientModel>? = null

            @Expose
            @SerializedName("courseData")
            var courseData: ArrayList<RecipientModel>? = null
        }
    }

}
