/*
 * Gson response model whose "data" object splits topics into two nullable lists, one read from
 * "byTutor" and one from "byXprep".
 */
package co.valmera.app.data.model.tests

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class TopicsModel : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var topics: Topics? = null

    inner class Topics {

        @SerializedName("byTutor")
        @Expose
        var tutorTopics : ArrayList<Topic>? = null

        @SerializedName("byXprep")
        @Expose
        var otherTopics: ArrayList<Topic>? = null
    }

}
