/*
 * Holds one student's view of an assignment as Gson maps it from JSON: the task text, dates,
 * status strings for display, tutor feedback, three separate attachment lists, and user ids.
 * Unlike AssignmentDetail it is not Parcelable, so it cannot be put into a Parcel as it stands.
 */
package co.valmera.app.data.model.homework

import co.valmera.app.data.model.notices.history.Attachment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignmentStudentDetail {

    @Expose
    @SerializedName("topic")
    var topic : String? = null

    @Expose
    @SerializedName("notes")
    var notes : String? = null

    @Expose
    @SerializedName("studentName")
    var studentName : String? = null

    @Expose
    @SerializedName("lateSubmission")
    var lateSubmission : Int = -1

    /**
     * A key absent from the JSON leaves -1, while an explicit JSON null sets null on this Long?,
     * so readers must check for both.
     */
    @Expose
    @SerializedName("submissionDate")
    var submissionDate : Long? = -1

    @Expose
    @SerializedName("submittedOn")
    var submittedOn : Long? = -1

    @Expose
    @SerializedName("status")
    var status : String? = null

    @Expose
    @SerializedName("statusColor")
    var statusColor : String? = null

    @Expose
    @SerializedName("statusValue")
    var statusValue : String? = null

    @Expose
    @SerializedName("statusValueToShow")
    var statusValueToShow : String? = null

    @Expose
    @SerializedName("imageUrl")
    var imageUrl : String? = null

    @Expose
    @SerializedName("tutorImageUrl")
    var tutorImageUrl : String? = null

    @Expose
    @SerializedName("tutorName")
    var tutorName : String? = null

    @Expose
    @SerializedName("tutorRemarks")
    var tutorRemarks : String? = null

    /**
     * attachments, answers and remarks_attachments are three distinct JSON keys of the same
     * Attachment type, so each list is filled only from its own key.
     */
    @Expose
    @SerializedName("attachments")
    var attachments : ArrayList<Attachment>? = null

    @Expose
    @SerializedName("answers")
    var answers : ArrayList<Attachment>? = null

    @Expose
    @SerializedName("remarks_attachments")
    var remarksAttachments : ArrayList<Attachment>? = null

    /**
     * The JSON key has a leading underscore, which the property name drops.
     */
    @Expose
    @SerializedName("_conversationId")
    var conversationId : String? = null

    @Expose
    @SerializedName("canSubmit")
    var canSubmit : Boolean = false

    @Expose
    @SerializedName("batchOwnerUserId")
    var batchOwnerUserId: Int = -1

    @Expose
    @SerializedName("studentUserId")
    var studentUserId: Int = -1

    @Expose
    @SerializedName("showOnPendingState")
    var showOnPendingState: Int = -1
}
