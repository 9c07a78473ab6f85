/*
 * Maps a response whose "data" object carries a totalCount and a participantList of ChatUser
 * entries, alongside the fields that BaseResponseModel maps.
 */
package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ParticipantsResponseModel : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var participantsResponse: ParticipantsResponse? = null

    inner class ParticipantsResponse{

        @Expose
        @SerializedName("totalCount")
        var totalCount : Int = -1

        @Expose
        @SerializedName("participantList")
        var participantList : ArrayList<ChatUser> = ArrayList()

    }

}
