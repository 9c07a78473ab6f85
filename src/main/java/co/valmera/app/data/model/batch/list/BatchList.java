/*
 * Holds one batch entry as Gson reads it from JSON, and lets it travel between Android components
 * as a Parcelable. It carries student lists, co-owner data, attendance and count figures,
 * live-class cards, timings and a study material link. The Parcel constructor and writeToParcel
 * handle the same fields in the same order, right after the superclass part: the two student
 * lists, the co-owner settings, then the current and requested student counts. The other fields
 * declared here are not written to the parcel, so a copy rebuilt from one holds their initial
 * values. LiveCard is the inner type shared by the live and zoom card entries.
 */
package co.valmera.app.data.model.batch.list;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.liveClasses.CreditsExhaustedMessage;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.videostore.course.Label;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchList extends BatchBaseModel {

    /**
     * Android builds instances through this static CREATOR when reading a parcelled BatchList.
     * createFromParcel hands off to the Parcel constructor, and newArray returns a typed array of
     * the requested size whose slots start as null.
     */
    public static final Parcelable.Creator<BatchList> CREATOR = new Parcelable.Creator<BatchList>() {
        @Override
        public BatchList createFromParcel(Parcel in) {
            return new BatchList(in);
        }

        @Override
        public BatchList[] newArray(int size) {
            return new BatchList[size];
        }
    };
    /**
     * Filled from the "students" key and left null, not empty, when the key is absent. The parcel
     * code keeps that difference with a flag byte.
     */
    @Expose
    @SerializedName("students")
    private ArrayList<StudentBaseModel> students;
    @Expose
    @SerializedName("studentRequests")
    private ArrayList<StudentBaseModel> studentRequests;
    /**
     * The Java name differs from the JSON key "coowners". Gson maps by the annotation, so renaming
     * this field leaves the wire format unchanged.
     */
    @Expose
    @SerializedName("coowners")
    private ArrayList<BatchOwner> faculties;

    /**
     * This is a primitive int, so a missing "absentNo" key leaves 0, which looks the same as a
     * real zero. The same holds for presentNo below.
     */
    @Expose
    @SerializedName("absentNo")
    private int absentStudents;
    @Expose
    @SerializedName("presentNo")
    private int presentStudents;
    /**
     * Boxed and starting at 0, but it can still become null through a JSON null, the setter, or a
     * zero flag byte in a parcel. Callers that unbox it should check for null first.
     */
    @Expose
    @SerializedName("currentStudentsCount")
    private Integer currentStudentsCount = 0;


    private Integer currentFacultiesCount = 0;

    /**
     * Follows the same null rules as currentStudentsCount and has its own flag byte in the parcel.
     */
    @Expose
    @SerializedName("requestedStudentsCount")
    private Integer requestedStudentsCount = 0;
    /**
     * Read from the JSON key "batchSettings". It is parcelled with writeValue, which records the
     * value's type so readValue can rebuild it, null included.
     */
    @Expose
    @SerializedName("batchSettings")
    private BatchCoownerSettings batchCoownerSettings;


    @Expose
    @SerializedName("announcement")
    private ArrayList<NoticeHistory> announcements;

    /**
     * liveCard and zoomLiveCard share the LiveCard shape but come from separate JSON keys. Neither
     * one is parcelled.
     */
    @Expose
    @SerializedName("liveCard")
    private LiveCard liveCard;

    @Expose
    @SerializedName("zoomLiveCard")
    private LiveCard zoomLiveCard;

    @Expose
    @SerializedName("scoreboardSummary")
    private ScoreBoardSummary scoreboardSummary;

    /**
     * Read from "batchTimings" and left null when that key is absent. It is not parcelled.
     */
    @Expose
    @SerializedName("batchTimings")
   private ArrayList<Timing> timings;

    @Expose
    @SerializedName("batchStudyMaterialUrl")
    private String batchStudyMaterialUrl;


    //empty constructor
    public BatchList() {
    }


    public ScoreBoardSummary getScoreboardSummary() {
        return scoreboardSummary;
    }

    public void setScoreboardSummary(ScoreBoardSummary scoreboardSummary) {
        this.scoreboardSummary = scoreboardSummary;
    }

    public LiveCard getZoomLiveCard() {
        return zoomLiveCard;
    }

    public void setZoomLiveCard(LiveCard zoomLiveCard) {
        this.zoomLiveCard = zoomLiveCard;
    }

    public String getBatchStudyMaterialUrl() {
        return batchStudyMaterialUrl;
    }

    public void setBatchStudyMaterialUrl(String batchStudyMaterialUrl) {
        this.batchStudyMaterialUrl = batchStudyMaterialUrl;
    }


    public ArrayList<BatchOwner> getFaculties() {
        return faculties;
    }


    public void setFaculties(ArrayList<BatchOwner> faculties) {
        this.faculties = faculties;
    }


    public LiveCard getLiveCard() {
        return liveCard;
    }

    public void setLiveCard(LiveCard liveCard) {
        this.liveCard = liveCard;
    }

    /**
     * Returns whatever the superclass clone yields, typed as Object. Callers cast it back to
     * BatchList and must handle CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 0 declares that the parcelled contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the superclass part first, then this class's fields in exactly the order writeToParcel
     * wrote them. A change on one side must be mirrored on the other, or later reads pick up the
     * wrong bytes.
     */
    public BatchList(Parcel in) {
        super(in);
        // Only a byte equal to 0x01 means a list follows. Any other value leaves the field null
        // and reads nothing more for it.
        if (in.readByte() == 0x01) {
            students = new ArrayList<StudentBaseModel>();
            // readList appends into the fresh list and uses the StudentBaseModel class loader to
            // rebuild each element.
            in.readList(students, StudentBaseModel.class.getClassLoader());
        } else {
            students = null;
        }
        if (in.readByte() == 0x01) {
            studentRequests = new ArrayList<StudentBaseModel>();
            in.readList(studentRequests, StudentBaseModel.class.getClassLoader());
        } else {
            studentRequests = null;
        }
        // No flag byte is read here, because readValue itself restores either null or the object.
        batchCoownerSettings = (BatchCoownerSettings) in.readValue(BatchCoownerSettings.class.getClassLoader());
        // The test for the counts runs the other way: 0 means null, and any non-zero byte means an
        // int follows.
        if (in.readByte() == 0) {
            currentStudentsCount = null;
        } else {
            currentStudentsCount = in.readInt();
        }

        if (in.readByte() == 0) {
            requestedStudentsCount = null;
        } else {
            requestedStudentsCount = in.readInt();
        }
    }

    /**
     * Writes the superclass part, then a flag byte before each nullable list and count so the
     * reader knows whether a value follows. For example, two students, no requests, a current
     * count of 5 and a null requested count produce 0x01 and the list, 0x00, the settings value,
     * 0x01 and 5, then 0x00.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (students == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(students);
        }
        if (studentRequests == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(studentRequests);
        }
        // This write must stay between the request list and the current count so its position
        // matches the constructor.
        dest.writeValue(batchCoownerSettings);

        if (currentStudentsCount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(currentStudentsCount);
        }

        if (requestedStudentsCount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(requestedStudentsCount);
        }

    }

    public ArrayList<StudentBaseModel> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<StudentBaseModel> students) {
        this.students = students;
    }

    public ArrayList<StudentBaseModel> getStudentRequests() {
        return studentRequests;
    }

    public void setStudentRequests(ArrayList<StudentBaseModel> studentRequests) {
        this.studentRequests = studentRequests;
    }


    public BatchCoownerSettings getBatchCoownerSettings() {
        return batchCoownerSettings;
    }

    public void setBatchCoownerSettings(BatchCoownerSettings batchCoownerSettings) {
        this.batchCoownerSettings = batchCoownerSettings;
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


    /**
     * May return null, for the reasons noted on the field.
     */
    public Integer getCurrentStudentsCount() {
        return currentStudentsCount;
    }

    public void setCurrentStudentsCount(Integer currentStudentsCount) {
        this.currentStudentsCount = currentStudentsCount;
    }


    public Integer getCurrentFacultiesCount() {
        return currentFacultiesCount;
    }

    public void setCurrentFacultiesCount(Integer currentFacultiesCount) {
        this.currentFacultiesCount = currentFacultiesCount;
    }


    /**
     * May return null, just like getCurrentStudentsCount.
     */
    public Integer getRequestedStudentsCount() {
        return requestedStudentsCount;
    }

    public void setRequestedStudentsCount(Integer requestedStudentsCount) {
        this.requestedStudentsCount = requestedStudentsCount;
    }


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

    /**
     * A non-static inner class, so each instance belongs to an enclosing BatchList. Its fields are
     * public and can be read directly or through the accessors, which only get and set them.
     */
    public class LiveCard {

        @SerializedName("imageUrl")
        public String imageUrl = "";
        @SerializedName("text")
        public String text = "";
        @SerializedName("emblem")
        public Label emblem = null;

        @SerializedName("cta")
        public CTAModel cta = null;

        /**
         * The int flags start at -1 when a LiveCard is constructed, so a flag the JSON never
         * supplied can be told apart from 0.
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
         * Boxed and starting at -1. Unlike the int flags above, JSON or the setter can also make
         * it null.
         */
        @SerializedName("liveSessionId")
        public Integer liveSessionId = -1;

        @SerializedName("isAgora")
        public Integer isAgora = -1;

        @SerializedName("emblem2")
        public Label emblem2 = null;

        @SerializedName("text2")
        public String text2 = "";

        @SerializedName("text1")
        public String text1 = "";

        /**
         * Null until set, and it holds a boxed Long, so callers must check for null before
         * unboxing.
         */
        @SerializedName("scheduledTime")
        public Long scheduledTime = null;

        /**
         * Private, unlike the rest of LiveCard, so it is reached only through its accessors. Its
         * JSON key is "creditsPrompt", not the field name.
         */
        @SerializedName("creditsPrompt")
        private CreditsExhaustedMessage creditsExhaustedMessage;

        public CreditsExhaustedMessage getCreditsExhaustedMessage() {
            return creditsExhaustedMessage;
        }

        public void setCreditsExhaustedMessage(CreditsExhaustedMessage creditsExhaustedMessage) {
            this.creditsExhaustedMessage = creditsExhaustedMessage;
        }



        public Label getEmblem2() {
            return emblem2;
        }

        public void setEmblem2(Label emblem2) {
            this.emblem2 = emblem2;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public String getText1() {
            return text1;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }


        public Integer getIsAgora() {
            return isAgora;
        }

        public void setIsAgora(Integer isAgora) {
            this.isAgora = isAgora;
        }


        public Integer getLiveSessionId() {
            return liveSessionId;
        }

        public void setLiveSessionId(Integer liveSessionId) {
            this.liveSessionId = liveSessionId;
        }

        public int getCanDelete() {
            return canDelete;
        }

        public void setCanDelete(int canDelete) {
            this.canDelete = canDelete;
        }

        public int getCanEdit() {
            return canEdit;
        }

        public void setCanEdit(int canEdit) {
            this.canEdit = canEdit;
        }

        public int getCanStartnew() {
            return canStartnew;
        }

        public void setCanStartnew(int canStartnew) {
            this.canStartnew = canStartnew;
        }

        public int getShowRechargeButton() {
            return showRechargeButton;
        }

        public void setShowRechargeButton(int showRechargeButton) {
            this.showRechargeButton = showRechargeButton;
        }


        public int getIsLiveClassEligible() {
            return isLiveClassEligible;
        }

        public void setIsLiveClassEligible(int isLiveClassEligible) {
            this.isLiveClassEligible = isLiveClassEligible;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }


        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Label getEmblem() {
            return emblem;
        }

        public void setEmblem(Label emblem) {
            this.emblem = emblem;
        }

        public CTAModel getCta() {
            return cta;
        }

        public void setCta(CTAModel cta) {
            this.cta = cta;
        }

        public String getEligibilityText() {
            return eligibilityText;
        }

        public void setEligibilityText(String eligibilityText) {
            this.eligibilityText = eligibilityText;
        }


        public Long getScheduledTime() {
            return scheduledTime;
        }

        public void setScheduledTime(Long scheduledTime) {
            this.scheduledTime = scheduledTime;
        }
    }
}
