/*
 * Holds a course section footer: the "text" title, a url, a limitingFactor that stays -1 when
 * absent, and a nested view-all text with deeplink, alongside unannotated local state.
 */
package co.valmera.app.data.model.videostore.course

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CourseFooterModel {

    /**
     * Decides if the list is loaded or not
     */
    var isListLoaded = false

    @SerializedName("limitingFactor")
    @Expose
    var limitingFactor = -1


    @SerializedName("text")
    @Expose
    var title: String? = ""

    @SerializedName("viewAll")
    @Expose
    var viewAll: ViewAll? = null

    @SerializedName("url")
    @Expose
    var url: String? = ""

    /**
     * Carries no SerializedName or Expose annotation, unlike the response fields, and starts
     * empty.
     */
    var list = ArrayList<CourseBaseModel>()

    inner class ViewAll() {
        @SerializedName("text")
        @Expose
        var text: String = ""

        @SerializedName("deeplink")
        @Expose
        var deeplink: DeeplinkModel? = null
    }
}
