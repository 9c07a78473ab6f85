package co.valmera.app.data.model.tests.stats;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.tests.TestSections;

import java.util.ArrayList;

import ls.JsonField;
import ls.JsonName;

import vi.AppConstants;

/**
 * Per-batch test statistics.
 */
public class BatchStats implements Parcelable {
    @JsonField
    @JsonName("testDetails")
    private TestDetails testDetails;

    @JsonField
    @JsonName("students")
    private ArrayList<StudentMarks> students;

    @JsonField
    @JsonName("isSectionsEnabled")
    private int isSectionsEnabled;

    @JsonField
    @JsonName("isEditable")
    private int isEditable;

    @JsonField
    @JsonName("appearedStudents")
    private int appearedStudents;

    @JsonField
    @JsonName("totalStudents")
    private int totalStudents;

    @JsonField
    @JsonName("maxMarks")
    private double maxMarks;

    @JsonField
    @JsonName("avgTimeTaken")
    private String avgTimeTaken;

    @JsonField
    @JsonName("avgMarks")
    private double avgMarks;

    @JsonField
    @JsonName("avgGrade")
    private String avgGrade;

    @JsonField
    @JsonName("grades")
    private TestGrades grades;

    @JsonField
    @JsonName("sections")
    private ArrayList<TestSections> testSections;

    /**
     * Both id lists start empty rather than null. They are not parcelled, so after a parcel round
     * trip they keep these empty defaults.
     */
    @JsonField
    @JsonName("unselectedStudents")
    private ArrayList<Integer> unselectedStudentsIds = new ArrayList<>();

    @JsonField
    @JsonName("selectedStudents")
    private ArrayList<Integer> selectedStudentsIds = new ArrayList<>();

    /**
     * Starts as INVALID so a missing "isAllSelected" differs from an explicit yes or no.
     */
    @JsonField
    @JsonName("isAllSelected")
    private int isAllSelected = AppConstants.YesNo.INVALID.getValue();

    /**
     * testDetails, selectedStudentsIds and unselectedStudentsIds are not read here, so a parcelled
     * copy has testDetails null and both id lists empty.
     */
    public BatchStats(Parcel in) {
        appearedStudents = in.readInt();
        totalStudents = in.readInt();
        avgTimeTaken = in.readString();
        maxMarks = in.readDouble();
        avgMarks = in.readDouble();
        avgGrade = in.readString();
        // Nullable nested object; the class loader lets the parcel rebuild TestGrades.
        grades = in.readParcelable(TestGrades.class.getClassLoader());
        // Each typed list must be written with writeTypedList and read with its matching CREATOR,
        // in the same position.
        students = in.createTypedArrayList(StudentMarks.CREATOR);
        isSectionsEnabled = in.readInt();
        isEditable = in.readInt();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format shared with the constructor above; any added field must
        // go at the same place in both.
        dest.writeInt(appearedStudents);
        dest.writeInt(totalStudents);
        dest.writeString(avgTimeTaken);
        dest.writeDouble(maxMarks);
        dest.writeDouble(avgMarks);
        dest.writeString(avgGrade);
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
