/*
 * Holds one test's details, read from JSON by the Gson keys on its @Expose fields and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor move a
 * fixed sequence of fields and must keep the same order. getTestDateType turns the testCategory
 * text into an int on its first call and caches it in testDateType. Both constructors create
 * selectedIds and unselectedIds as empty lists, and the class exposes them as public fields.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * writeToParcel here writes only fields declared in this class and never calls the superclass.
 * Whatever BaseResponseModel holds is not carried through the parcel by this code.
 */
public class TestBaseModel extends BaseResponseModel implements Parcelable, Cloneable {

    @Expose
    @SerializedName("numberOfAttempts")
    private long numberOfAttempts = 0;

    @Expose
    @SerializedName("testName")
    private String testName;

    @Expose
    @SerializedName("duration")
    private String duration;

    @Expose
    @SerializedName("startTime")
    private String startTime;

     @Expose @SerializedName("chapterName") private String chapterName;

     @Expose @SerializedName("subjectId") private int subjectId;

     @Expose @SerializedName("batchName") private String batchName;

     @Expose @SerializedName("subjectName") private String subjectName;

     @Expose @SerializedName("batchCode") private String batchCode;

     @Expose @SerializedName("chapterId") private int chapterId;

    @Expose
    @SerializedName("batchTestId")
    private int batchTestId;

    @Expose
    @SerializedName("testCategory")
    private String testCategory;

    @Expose
    @SerializedName("testType")
    private int testType;

    @Expose
    @SerializedName("onlineTestType")
    private int onlineTestType;

    /**
     * The class has a no-arg constructor, so Gson keeps this -1 initializer when the isAttempted
     * key is absent, rather than leaving 0.
     */
    @Expose
    @SerializedName("isAttempted")
    private int isAttempted = -1;

    @Expose
    @SerializedName("attemptDeeplink")
    private DeeplinkModel attemptDeeplink;

    /**
     * The JSON key is isResultVisible even though the field is named resultCheck. It defaults to 1
     * when that key is missing.
     */
    @Expose
    @SerializedName("isResultVisible")
    private int resultCheck = 1;

     /**
      * Bound to the JSON key assignedById, not userId, so any code that builds or reads the raw
      * JSON must use that key.
      */
     @Expose @SerializedName("assignedById") private int userId;

     @Expose @SerializedName("sendSMS") private boolean sendSMS;

     /**
      * When deserialising, Gson accepts either assignedByName or createdByName into this field.
      * When serialising, it writes assignedByName.
      */
     @Expose @SerializedName(value = "assignedByName", alternate = {"createdByName"}) private String tutorName;

    @Expose
    @SerializedName("peerEnabledForOrg")
    private boolean peerEnabledForOrg = false;

    /**
     * The field is capitalised EndTime but maps to the lowercase JSON key endTime. getEndTime and
     * setEndTime are its accessors.
     */
    @Expose
    @SerializedName("endTime")
    private String EndTime;

    public ArrayList<Integer> selectedIds;

    public ArrayList<Integer> unselectedIds;

    @Expose
    @SerializedName("resultVisibilityTime")
    private String resultTime;

    @Expose
    @SerializedName("isResultViaSms")
    private int resultSMS;

    @Expose
    @SerializedName("courseName")
    private String courseName;

    private String cmsTestId;

    @Expose
    @SerializedName("solutionUrl")
    private String solutionUrl;

    private String firstSelectedStudentName;

    private int batchId;
    /**
     * -1 means the value has not been derived yet. getTestDateType fills it lazily. It is not
     * parceled, so a copy rebuilt from a parcel starts again at -1.
     */
    private int testDateType = -1;
    /**
     * Defaults to 1. It is the last value written to and read from the parcel.
     */
    private int isAllSelected = 1;

    /**
     * getTestDateType stores the ordinal of the matching constant: 0 for OnGoing, 1 for UpComing,
     * 2 for Completed. Reordering the constants therefore changes the ints callers receive.
     */
    public enum TestDateType {
        OnGoing("Ongoing"),
        UpComing("Upcoming"), Completed("Completed");
        /**
         * This field holds the display text, such as "Ongoing". The inherited Enum.name() method
         * still returns the constant identifier, such as "OnGoing".
         */
        public final String name;

        TestDateType(String name) {
            this.name = name;
        }
    }

    /**
     * Private. Within the shown code only getTestDateType calls it, to cache the derived value.
     */
    private void setTestDateType(int testDateType){
        this.testDateType = testDateType;
    }

    /**
     * While testDateType is -1, compares testCategory against each constant's name ignoring case
     * and caches the matching ordinal. For example, testCategory "UPCOMING" matches UpComing's
     * "Upcoming" and returns 1. Text that matches no constant leaves -1, so the comparison runs
     * again on every call. testCategory must be non-null whenever the cache is still -1.
     */
    public int getTestDateType(){
        if(testDateType == -1){
            if (testCategory.equalsIgnoreCase(TestDateType.OnGoing.name)) {
                setTestDateType(TestDateType.OnGoing.ordinal());
            } else if (testCategory.equalsIgnoreCase(TestDateType.UpComing.name)) {
                setTestDateType(TestDateType.UpComing.ordinal());
            } else if (testCategory.equalsIgnoreCase(TestDateType.Completed.name)) {
                setTestDateType(TestDateType.Completed.ordinal());
            }
        }

        return testDateType;
    }

    /**
     * Gson uses this no-arg constructor when one exists, so field initialisers such as isAttempted
     * = -1 and isAllSelected = 1 also apply to deserialised objects.
     */
    public TestBaseModel() {
        selectedIds = new ArrayList<>();
        unselectedIds = new ArrayList<>();
    }

    /**
     * Delegates to the superclass clone and returns an Object, which callers cast back to
     * TestBaseModel. The class declares Cloneable, which Object.clone requires.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel hands the whole
     * parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<TestBaseModel> CREATOR = new Creator<TestBaseModel>() {
        @Override
        public TestBaseModel createFromParcel(Parcel source) {
            return new TestBaseModel(source);
        }

        @Override
        public TestBaseModel[] newArray(int size) {
            return new TestBaseModel[size];
        }
    };

    /**
     * A Parcel carries no field names, so values are read in exactly the order writeToParcel
     * writes them. Adding, removing or moving a read on one side only shifts every later value
     * into the wrong field. sendSMS comes back true for any nonzero byte, which matches the 1 or 0
     * written.
     */
    public TestBaseModel(Parcel in) {
        this.selectedIds = new ArrayList<>();
        this.unselectedIds = new ArrayList<>();
        this.batchTestId = in.readInt();
        this.testName = in.readString();
        this.chapterId = in.readInt();
        this.chapterName = in.readString();
        this.subjectId = in.readInt();
        this.subjectName = in.readString();
        this.batchCode = in.readString();
        this.batchName = in.readString();
        this.startTime = in.readString();
        this.EndTime = in.readString();
        this.duration = in.readString();
        this.testType = in.readInt();
        this.onlineTestType = in.readInt();
        this.userId = in.readInt();
        this.tutorName = in.readString();
        this.sendSMS = in.readByte() != 0;
        this.isAttempted = in.readInt();
        this.numberOfAttempts = in.readLong();
        this.resultCheck = in.readInt();
        this.resultTime = in.readString();
        this.resultSMS = in.readInt();
        this.courseName = in.readString();
        this.solutionUrl = in.readString();
        this.firstSelectedStudentName = in.readString();
        this.batchId = in.readInt();
        this.isAllSelected = in.readInt();
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's add or remove changes this model's
     * selection directly.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public ArrayList<Integer> getUnselectedIds() {
        return unselectedIds;
    }

    public void setUnselectedIds(ArrayList<Integer> unselectedIds) {
        this.unselectedIds = unselectedIds;
    }

    public long getNumberOfAttempts() {
        return numberOfAttempts;
    }

    public void setNumberOfAttempts(long numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    public int getBatchTestId() {
        return batchTestId;
    }

    public void setBatchTestId(int batchTestId) {
        this.batchTestId = batchTestId;
    }

    public String getTestCategory() {
        return testCategory;
    }

    public void setTestCategory(String testCategory) {
        this.testCategory = testCategory;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getOnlineTestType() {
        return onlineTestType;
    }

    public void setOnlineTestType(int onlineTestType) {
        this.onlineTestType = onlineTestType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    /**
     * Returns the same field as isSendSMS. Both getter names read the one value.
     */
    public boolean getSendSMS() {
        return sendSMS;
    }

    public boolean isSendSMS() {
        return sendSMS;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public int getIsAttempted() {
        return isAttempted;
    }

    public void setIsAttempted(int isAttempted) {
        this.isAttempted = isAttempted;
    }

    public int getResultCheck() {
        return resultCheck;
    }

    public void setResultCheck(int resultCheck) {
        this.resultCheck = resultCheck;
    }

    public String getResultTime() {
        return resultTime;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public int getResultSMS() {
        return resultSMS;
    }

    public void setResultSMS(int resultSMS) {
        this.resultSMS = resultSMS;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    public String getFirstSelectedStudentName() {
        return firstSelectedStudentName;
    }

    public void setFirstSelectedStudentName(String firstSelectedStudentName) {
        this.firstSelectedStudentName = firstSelectedStudentName;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public DeeplinkModel getAttemptDeeplink() {
        return attemptDeeplink;
    }

    public void setAttemptDeeplink(DeeplinkModel attemptDeeplink) {
        this.attemptDeeplink = attemptDeeplink;
    }

    public boolean getPeerEnabledForOrg() {
        return peerEnabledForOrg;
    }

    public void setPeerEnabledForOrg(boolean peerEnabledForOrg) {
        this.peerEnabledForOrg = peerEnabledForOrg;
    }

    public String getCmsTestId() {
        return cmsTestId;
    }

    public void setCmsTestId(String cmsTestId) {
        this.cmsTestId = cmsTestId;
    }

    /**
     * Returns 0 because none of the parceled values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes fields in the sequence the Parcel constructor reads them. Fields left out here, such
     * as attemptDeeplink, cmsTestId, testCategory and the two id lists, arrive on the other side
     * with their constructor defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.batchTestId);
        dest.writeString(this.testName);
        dest.writeInt(this.chapterId);
        dest.writeString(this.chapterName);
        dest.writeInt(this.subjectId);
        dest.writeString(this.subjectName);
        dest.writeString(this.batchCode);
        dest.writeString(this.batchName);
        dest.writeString(this.startTime);
        dest.writeString(this.EndTime);
        dest.writeString(this.duration);
        dest.writeInt(this.testType);
        dest.writeInt(this.onlineTestType);
        dest.writeInt(this.userId);
        dest.writeString(this.tutorName);
        // sendSMS travels as a single byte, 1 for true and 0 for false, matching the readByte() !=
        // 0 in the constructor.
        dest.writeByte(this.sendSMS ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isAttempted);
        dest.writeLong(this.numberOfAttempts);
        dest.writeInt(this.resultCheck);
        dest.writeString(this.resultTime);
        dest.writeInt(this.resultSMS);
        dest.writeString(this.courseName);
        dest.writeString(this.solutionUrl);
        dest.writeString(this.firstSelectedStudentName);
        dest.writeInt(this.batchId);
        dest.writeInt(this.isAllSelected);
    }

    /**
     * Prints only a subset of fields. testDateType shows -1 until getTestDateType has run on this
     * object.
     */
    @Override
    public String toString() {
        return "TestBaseModel{" +
                "batchTestId=" + batchTestId +
                ", testCategory='" + testCategory + '\'' +
                ", testName='" + testName + '\'' +
                ", batchCode='" + batchCode + '\'' +
                ", batchName='" + batchName + '\'' +
                ", startTime='" + startTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", testType=" + testType +
                ", onlineTestType=" + onlineTestType +
                ", numberOfAttempts=" + numberOfAttempts +
                ", testDateType=" + testDateType +
                '}';
    }
}
