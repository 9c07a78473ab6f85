/*
 * Gathers a live class listing: student count, recharge prompt, live card, two integer flags,
 * total count and content list.
 */
package co.valmera.app.data.model.liveClasses

import co.valmera.app.data.model.batch.list.BatchList
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.annotations.SerializedName

class LiveClassListingResponse {
    @SerializedName("totalStudents")
    var totalStudents = 0

    @SerializedName("rechargePrompt")
    var rechargePrompt: CreditsExhaustedMessage? = null

    @SerializedName("liveClassCard")
    var liveCard: BatchList.LiveCard? = null

    /**
     * isAgora and canGoLive start at -1 until Gson reads a value.
     */
    @SerializedName("isAgora")
    var isAgora: Int? = -1

    @SerializedName("canGoLive")
    var canGoLive: Int? = -1

    /**
     * Without SerializedName, totalCount and list are matched by their field names.
     */
    var totalCount: Int? = -1

    /**
     * Starts as an empty list rather than null.
     */
    var list: ArrayList<ContentBaseModel> = ArrayList()
}
