/*
 * Decodes a leaderboard response: the JSON "data" object becomes Stats, which holds the batch
 * list, the entries read from the "stats" key and the sharing dialog data; each of these is null
 * when its key is absent.
 */
package co.valmera.app.data.model.leaderboard

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.common.appSharability.data.AppSharingData

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeaderboardResponse : BaseResponseModel() {

    @SerializedName("data")
    @Expose
    var stats: Stats? = null

    /**
     * Stats is an inner class, so each instance is tied to an enclosing LeaderboardResponse.
     */
    inner class Stats {
        @SerializedName("batches")
        @Expose
        var batches: ArrayList<NameId>? = null

        @SerializedName("stats")
        @Expose
        var leaderboardList: ArrayList<Leaderboard>? = null

        @SerializedName("shareabilityData")
        @Expose
        var sharingDialogData: AppSharingData? = null
    }
}
