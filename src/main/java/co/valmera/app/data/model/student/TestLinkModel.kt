/*
 * Gson maps a response's "data" object onto TestLink, which holds a test URL, an access token, a
 * test ID and how the test is to be opened.
 */
package co.valmera.app.data.model.student

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TestLinkModel:BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var testLink: TestLink? = null


    inner class TestLink {



        @Expose
        @SerializedName("URL")
        var url: String? = null

        @Expose
        @SerializedName("cmsAccessToken")
        var cmsAccessToken: String? = null

        @Expose
        @SerializedName("testId")
        var testId: String? = null

        @Expose
        @SerializedName("isNative")
        var isNative: java.lang.Integer? = null


        /**
         * Stays 0 when the JSON omits this key, unlike the nullable fields above.
         */
        @Expose
        @SerializedName("onlineTestType")
        var onlineTestType: Int = 0


    }
}
