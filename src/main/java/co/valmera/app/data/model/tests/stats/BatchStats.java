/*
 * Holds per-batch results for one test: counts, averages, grade distribution, per-student marks,
 * sections, and selection state. Gson fills it from JSON through the private constructor, so the
 * field defaults apply. It also round-trips through an Android Parcel, but writeToParcel and the
 * Parcel constructor cover only some fields, in one fixed order. testDetails, selectedStudentsIds
 * and unselectedStudentsIds are not written. After a Parcel round trip, testDetails is null and
 * both ID lists are the empty lists from their initializers.
 */
package co.valmera.app.data.model.tests.stats;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.tests.TestSections;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class BatchStats implements Parcelable {
    @Expose
    @SerializedName("testDetails")
    private TestDetails testDetails;

    @Expose
    @SerializedName("students")
    private ArrayList<StudentMarks> students;

    /**
     * Carried as an int flag, as the JSON sends it.
     */
    @Expose
    @SerializedName("isSectionsEnabled")
    private int isSectionsEnabled;

    @Expose
    @SerializedName("isEditable")
    private int isEditable;

    @Expose
    @SerializedName("appearedStudents")
    private int appearedStudents;

    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;

    @Expose
    @SerializedName("maxMarks")
    private double maxMarks;

    @Expose
    @SerializedName("avgTimeTaken")
    private String avgTimeTaken;

    @Expose
    @SerializedName("avgMarks")
    private double avgMarks;

    @Expose
    @SerializedName("avgGrade")
    private String avgGrade;

    @Expose
    @SerializedName("grades")
    private TestGrades grades;

    @Expose
    @SerializedName("sections")
    private ArrayList<TestSections> testSections;

    /**
     * Defaults to an empty list, so it is non-null unless JSON supplies null or a setter passes
     * null. It is not parceled.
     */
    @Expose
    @SerializedName("unselectedStudents")
    private ArrayList<Integer> unselectedStudentsIds = new ArrayList<>();

    /**
     * Same rules as unselectedStudentsIds. The getter hands out this live list, so callers can
     * change it in place.
     */
    @Expose
    @SerializedName("selectedStudents")
    private ArrayList<Integer> selectedStudentsIds = new ArrayList<>();

    /**
     * Starts as INVALID rather than YES or NO, which marks "not yet set". Gson keeps this default
     * only when "isAllSelected" is absent.
     */
    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected = AppConstants.YesNo.INVALID.getValue();

    /**
     * Used by Gson so the field defaults above are applied to parsed responses.
     */
    private BatchStats() {
    }

    /**
     * Reads must match writeToParcel field for field and in order. Inserting or dropping one read
     * would shift every later value.
     */
    public BatchStats(Parcel in) {
        appearedStudents = in.readInt();
        totalStudents = in.readInt();
        avgTimeTaken = in.readString();
        maxMarks = in.readDouble();
        avgMarks = in.readDouble();
        avgGrade = in.readString();
        // writeParcelable records the class name, so a null grades object round-trips as null
        // here.
        grades = in.readParcelable(TestGrades.class.getClassLoader());
        // Pairs with writeTypedList. A null list comes back as null, and an empty list comes back
        // empty.
        students = in.createTypedArrayList(StudentMarks.CREATOR);
        isSectionsEnabled = in.readInt();
        isEditable = in.readInt();
        // testSections is written after the two int flags, so it must be read after them too.
        testSections = in.createTypedArrayList(TestSections.CREATOR);
        isAllSelected = in.readInt();
    }

    public int getAppearedStudents() {
        return appearedStudents;
    }

    public String getAvgGrade() {
        return avgGrade;
    }

    public double getAvgMarks() {
        return avgMarks;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public TestGrades getGrades() {
        return grades;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getIsSectionsEnabled() {
        return isSectionsEnabled;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public ArrayList<Integer> getSelectedStudentsIds() {
        return selectedStudentsIds;
    }

    public ArrayList<StudentMarks> getStudents() {
        return students;
    }

    public TestDetails getTestDetails() {
        return testDetails;
    }

    public ArrayList<TestSections> getTestSections() {
        return testSections;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public ArrayList<Integer> getUnselectedStudentsIds() {
        return unselectedStudentsIds;
    }

    public void setAppearedStudents(int appearedStudents) {
        this.appearedStudents = appearedStudents;
    }

    public void setAvgGrade(String avgGrade) {
        this.avgGrade = avgGrade;
    }

    public void setAvgMarks(double avgMarks) {
        this.avgMarks = avgMarks;
    }

    public void setAvgTimeTaken(String avgTimeTaken) {
        this.avgTimeTaken = avgTimeTaken;
    }

    public void setGrades(TestGrades grades) {
        this.grades = grades;
    }

    public void setIsAllSelected(int isAllSelected) {
        this.isAllSelected = isAllSelected;
    }

    public void setIsEditable(int isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsSectionsEnabled(int isSectionsEnabled) {
        this.isSectionsEnabled = isSectionsEnabled;
    }

    public void setMaxMarks(double maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setSelectedStudentsIds(ArrayList<Integer> selectedStudentsIds) {
        this.selectedStudentsIds = selectedStudentsIds;
    }

    public void setStudents(ArrayList<StudentMarks> students) {
        this.students = students;
    }

    public void setTestDetails(TestDetails testDetails) {
        this.testDetails = testDetails;
    }

    public void setTestSections(ArrayList<TestSections> testSections) {
        this.testSections = testSections;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public void setUnselectedStudentsIds(ArrayList<Integer> unselectedStudentsIds) {
        this.unselectedStudentsIds = unselectedStudentsIds;
    }

    /**
     * This order is the wire format. The Parcel constructor reads the same twelve values in the
     * same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appearedStudents);
        dest.writeInt(totalStudents);
        dest.writeString(avgTimeTaken);
        dest.writeDouble(maxMarks);
        dest.writeDouble(avgMarks);
        dest.writeString(avgGrade);
        // The flags are forwarded so that TestGrades receives the same write flags.
        dest.writeParcelable(grades, flags);
        dest.writeTypedList(students);
        dest.writeInt(isSectionsEnabled);
        dest.writeInt(isEditable);
        dest.writeTypedList(testSections);
        dest.writeInt(isAllSelected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this CREATOR by name when unparceling BatchStats.
     */
    public static final Creator<BatchStats> CREATOR = new Creator<BatchStats>() {
        @Override
        public BatchStats createFromParcel(Parcel in) {
            return new BatchStats(in);
        }

        @Override
        public BatchStats[] newArray(int size) {
            return new BatchStats[size];
        }
    };
}
