package co.valmera.app.data.model.tests

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateTestOkModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var createTest: CreateTestOk? = null

    /**
     * The "data" payload. batchTestId stays 0 when the response has no such key.
     */
    inner class CreateTestOk {
        @Expose
        @SerializedName("batchTestId")
        var batchTestId: Int = 0

        @Expose
        @SerializedName("shareabilityData")
        var appShareabilityData: AppSharingData? = null

        /** Where the tutor finishes setting up a test on the test platform (its page), when it needs that. */
        @Expose
        @SerializedName("cmsUrl")
        var cmsUrl: String? = null


    }
}
