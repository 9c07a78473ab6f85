/*
 * Holds the parsed reply for one batch: the JSON object under "data" becomes a BatchDetails with
 * its announcements, timetable slots, enrolled students, attendance and request counts, a
 * study-material link and two live-class cards. Gson fills every field through its @SerializedName
 * key, and screens then read the values through the getters; nothing here computes or checks a
 * value. BatchDetails and LiveCard are inner, non-static classes, so an instance built in code
 * needs an enclosing BatchDetailsModel, as in model.new LiveCard(). Both liveCard and zoomLiveCard
 * use the LiveCard shape, so code that draws one card can draw the other.
 */
package co.valmera.app.data.model.batch.overview;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.videostore.course.Label;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchDetailsModel extends BaseResponseModel {

    /**
     * The reply's "data" object; it stays null when the key is absent, so callers should check it
     * before reading anything inside.
     */
    @Expose
    @SerializedName("data")
    private BatchDetails batchDetails;

    public BatchDetails getBatchDetails() {
        return batchDetails;
    }

    public void setBatchDetails(BatchDetails batchDetails) {
        this.batchDetails = batchDetails;
    }

    /**
     * Groups what the batch view reads in one object; the lists stay null rather than empty when
     * their keys are missing, and the int counts stay 0.
     */
    public class BatchDetails {

        /**
         * Note the singular JSON key "announcement" mapped onto a list field; renaming the key on
         * either side breaks the mapping without any error, and the field just stays null.
         */
        @Expose
        @SerializedName("announcement")
        private ArrayList<NoticeHistory> announcements;

        @Expose
        @SerializedName("timings")
        private ArrayList<Timing> timings;

        @Expose
        @SerializedName("students")
        private ArrayList<StudentBaseModel> students;

        /**
         * Attendance totals arrive as plain numbers from the server; nothing here ties absent plus
         * present to the size of the students list, so the two can disagree.
         */
        @Expose
        @SerializedName("absentNo")
        private int absentStudents;

        @Expose
        @SerializedName("presentNo")
        private int presentStudents;

        /**
         * Counts kept apart from the students list, so they are shown as sent even when that list
         * is partial or missing.
         */
        @Expose
        @SerializedName("requestedStudentsCount")
        private int requestedStudents;

        @Expose
        @SerializedName("currentStudentsCount")
        private int currentStudentsCount;

        @Expose
        @SerializedName("batchStudyMaterialUrl")
        private String batchStudyMaterialUrl;

        /**
         * Two cards with one shape, filled from the "liveCard" and "zoomLiveCard" keys; each can
         * be null on its own, so check them separately.
         */
        @Expose
        @SerializedName("liveCard")
        private LiveCard liveCard;

        @Expose
        @SerializedName("zoomLiveCard")
        private LiveCard zoomLiveCard;

        public ArrayList<NoticeHistory> getAnnouncements() {
            return announcements;
        }

        public void setAnnouncements(ArrayList<NoticeHistory> announcements) {
            this.announcements = announcements;
        }

        public ArrayList<Timing> getTimings() {
            return timings;
        }

        public void setTimings(ArrayList<Timing> timings) {
            this.timings = timings;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }

        public void setStudents(ArrayList<StudentBaseModel> students) {
            this.students = students;
        }

        public int getAbsentStudents() {
            return absentStudents;
        }

        public void setAbsentStudents(int absentStudents) {
            this.absentStudents = absentStudents;
        }

        public int getPresentStudents() {
            return presentStudents;
        }

        public void setPresentStudents(int presentStudents) {
            this.presentStudents = presentStudents;
        }

        public int getRequestedStudents() {
            return requestedStudents;
        }

        public void setRequestedStudents(int requestedStudents) {
            this.requestedStudents = requestedStudents;
        }

        public String getBatchStudyMaterialUrl() {
            return batchStudyMaterialUrl;
        }

        public void setBatchStudyMaterialUrl(String batchStudyMaterialUrl) {
            this.batchStudyMaterialUrl = batchStudyMaterialUrl;
        }

        public int getCurrentStudentsCount() {
            return currentStudentsCount;
        }

        public void setCurrentStudentsCount(int currentStudentsCount) {
            this.currentStudentsCount = currentStudentsCount;
        }

        public LiveCard getLiveCard() {
            return liveCard;
        }

        public void setLiveCard(LiveCard liveCard) {
            this.liveCard = liveCard;
        }

        public LiveCard getZoomLiveCard() {
            return zoomLiveCard;
        }

        public void setZoomLiveCard(LiveCard zoomLiveCard) {
            this.zoomLiveCard = zoomLiveCard;
        }
    }

    public class LiveCard {
        @SerializedName("imageUrl")
        public String imageUrl = "";
        @SerializedName("text")
        public String text = "";
        @SerializedName("emblem")
        public Label emblem = null;
        /**
         * Three separate call-to-action slots, each of which may be null; the card holds no rule
         * about which of them is shown or in what order.
         */
        @SerializedName("cta")
        public CTAModel cta = null;
        @SerializedName("cta1")
        public CTAModel cta1 = null;
        @SerializedName("cta2")
        public CTAModel cta2 = null;
        /**
         * Flags are ints rather than booleans; the initial -1 stands apart from 0, the value an
         * unassigned int would otherwise hold.
         */
        @SerializedName("isLiveClassEligible")
        public int isLiveClassEligible = -1;
        @SerializedName("showRechargeButton")
        public int showRechargeButton = -1;
        @SerializedName("eligibilityText")
        public String eligibilityText = "";
        @SerializedName("canEdit")
        public int canEdit = -1;
        @SerializedName("canStartnew")
        public int canStartnew = -1;
        @SerializedName("canDelete")
        public int canDelete = -1;
        /**
         * Boxed Integer, so a JSON null sets it to null rather than -1; unboxing it into an int
         * without a null check throws NullPointerException.
         */
        @SerializedName("liveSessionId")
        public Integer liveSessionId = -1;
        @SerializedName("emblem2")
        public Label emblem2 = null;
        @SerializedName("text2")
        public String text2 = "";
        /**
         * Also boxed, with 0 as its initial value; a JSON null still turns it into null.
         */
        @SerializedName("isAgora")
        public Integer isAgora = 0;
        @SerializedName("text1")
        public String text1 = "";
        /**
         * Boxed Long with no initial value, so it is null until the server sends a time.
         */
        @SerializedName("scheduledTime")
        public Long scheduledTime = null;

        public int getCanDelete() {
            return canDelete;
        }

        public int getCanEdit() {
            return canEdit;
        }

        public int getCanStartnew() {
            return canStartnew;
        }

        public CTAModel getCta() {
            return cta;
        }

        public CTAModel getCta1() {
            return cta1;
        }

        public CTAModel getCta2() {
            return cta2;
        }

        public String getEligibilityText() {
            return eligibilityText;
        }

        public Label getEmblem() {
            return emblem;
        }

        public Label getEmblem2() {
            return emblem2;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Integer getIsAgora() {
            return isAgora;
        }

        public int getIsLiveClassEligible() {
            return isLiveClassEligible;
        }

        public Integer getLiveSessionId() {
            return liveSessionId;
        }

        public Long getScheduledTime() {
            return scheduledTime;
        }

        public int getShowRechargeButton() {
            return showRechargeButton;
        }

        public String getText() {
            return text;
        }

        public String getText1() {
            return text1;
        }

        public String getText2() {
            return text2;
        }

        public void setCanDelete(int canDelete) {
            this.canDelete = canDelete;
        }

        public void setCanEdit(int canEdit) {
            this.canEdit = canEdit;
        }

        public void setCanStartnew(int canStartnew) {
            this.canStartnew = canStartnew;
        }

        public void setCta(CTAModel cta) {
            this.cta = cta;
        }

        public void setCta1(CTAModel cta1) {
            this.cta1 = cta1;
        }

        public void setCta2(CTAModel cta2) {
            this.cta2 = cta2;
        }

        public void setEligibilityText(String eligibilityText) {
            this.eligibilityText = eligibilityText;
        }

        public void setEmblem(Label emblem) {
            this.emblem = emblem;
        }

        public void setEmblem2(Label emblem2) {
            this.emblem2 = emblem2;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setIsAgora(Integer isAgora) {
            this.isAgora = isAgora;
        }

        public void setIsLiveClassEligible(int isLiveClassEligible) {
            this.isLiveClassEligible = isLiveClassEligible;
        }

        public void setLiveSessionId(Integer liveSessionId) {
            this.liveSessionId = liveSessionId;
        }

        public void setScheduledTime(Long scheduledTime) {
            this.scheduledTime = scheduledTime;
        }

        public void setShowRechargeButton(int showRechargeButton) {
            this.showRechargeButton = showRechargeButton;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }
    }

}
