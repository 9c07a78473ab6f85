/*
 * Holds one room participant's mutable call state and, when no picture URL is given, derives name
 * initials once at construction.
 */
package co.valmera.app.data.model.antmedia

import co.valmera.app.data.model.hms.HmsStudentMetaData
import k8.SessionState
import utils.CurrencyFormatter

data class RoomParticipants(
    var name:String?,
    var connectionID: String?,
    var participantImage:Int,
    var isMuted:Boolean,
    var isHandRaiseRequested:Boolean,
    var requestStatus:Int,
    var userType:Int,
    var uniqueID:Int,
    var hmsUniqueID:String,
    var isStudentCalling:Boolean,
    var hmsPeer : SessionState?,
    var studentMetaData:HmsStudentMetaData?,
    val peerImageUrl: String? = null
) {
    /**
     * Null, not false, until set.
     */
    var isHandRaiseStatusAccepted:Boolean?=null
    var countDuplicateTutorSpecific:Int = 1
    /**
     * Stays null if a picture URL is given or name is null.
     */
    var nameAcronym : String? = null

    init {
        // Without a picture, the participant is shown by the initials of their name
        if(peerImageUrl.isNullOrEmpty()){
            // Runs only at construction, so later renaming leaves nameAcronym unchanged.
            name?.let {
                nameAcronym = CurrencyFormatter.getInstance().getAcronym(it)
            }
        }
    }
}
