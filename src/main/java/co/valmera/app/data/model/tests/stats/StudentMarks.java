/*
 * Holds one student's result for a test: score, grade, duration, solution link, per-section marks,
 * ranks, and attendance. It adds these fields to StudentBaseModel. Instances come from Gson, from
 * a Parcel, or from copying a plain StudentBaseModel with the score reset. Four comparators sort
 * lists by score or by name, in either direction.
 */
package co.valmera.app.data.model.tests.stats;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.tests.TestSections;

import java.util.ArrayList;
import java.util.Comparator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class StudentMarks extends StudentBaseModel {
    @Expose
    @SerializedName("scoredMarks")
    private Float marks;

    @Expose
    @SerializedName("grade")
    private String grade;

    @Expose
    @SerializedName("duration")
    private String duration;

    @Expose
    @SerializedName("solutionUrl")
    private String solutionUrl;

    @Expose
    @SerializedName("sections")
    private ArrayList<TestSections> sectionsList;

    /**
     * rank and globalRank are primitives, so they default to 0 when missing.
     */
    @Expose
    @SerializedName("rank")
    private int rank;

    @Expose
    @SerializedName("globalRank")
    private int globalRank;

    /**
     * Defaults to present. Gson can call the private no-argument constructor, which lets this
     * initializer apply to parsed objects whose JSON lacks "isPresent".
     */
    @Expose
    @SerializedName("isPresent")
    private int isPresent = AppConstants.YesNo.YES.getValue();

    private StudentMarks() {
    }

    /**
     * Copies only the StudentBaseModel fields listed below. It then resets the result fields:
     * marks becomes 0, not null, so a copied student sorts as scored. sectionsList, rank and
     * globalRank keep their defaults of null, 0 and 0.
     */
    public StudentMarks(StudentBaseModel studentBaseModel) {
        setId(studentBaseModel.getId());
        setName(studentBaseModel.getName());
        setEmail(studentBaseModel.getEmail());
        setMobile(studentBaseModel.getMobile());
        setImageUrl(studentBaseModel.getImageUrl());
        setDob(studentBaseModel.getDob());
        setType(studentBaseModel.getType());
        setSignedUp(studentBaseModel.getSignedUp());
        setStudentId(studentBaseModel.getStudentId());
        setCourse(studentBaseModel.getCourse());
        setMarks(0f);
        setGrade(null);
        setDuration(null);
        setSolutionUrl(null);
        setIsPresent(AppConstants.YesNo.YES.getValue());
    }

    public StudentMarks(Parcel in) {
        super(in);
        // readValue and writeValue carry a type tag, so a null Float survives the round trip,
        // which writeFloat could not do.
        marks = (Float) in.readValue(Float.class.getClassLoader());
        grade = in.readString();
        duration = in.readString();
        solutionUrl = in.readString();
        // The byte flag written by writeToParcel tells a null sectionsList apart from an empty
        // one.
        if (in.readByte() == 1) {
            sectionsList = new ArrayList();
            in.readList(sectionsList, TestSections.class.getClassLoader());
        } else {
            sectionsList = null;
        }
        rank = in.readInt();
        globalRank = in.readInt();
        isPresent = in.readInt();
    }

    /**
     * Sorts higher marks first and puts unscored students last. For example, marks 80, null, 95
     * sort to 95, 80, null.
     */
    public static class ScoreDescComparator implements Comparator<StudentMarks> {

        @Override
        public int compare(StudentMarks lhs, StudentMarks rhs) {
            // Two unscored students compare as equal.
            if (rhs.getMarks() == null) {
                // Returning -1 when only rhs is null places lhs ahead of the unscored student.
                return lhs.getMarks() == null ? 0 : -1;
            } else if (lhs.getMarks() == null) {
                return 1;
            } else {
                return rhs.getMarks().compareTo(lhs.getMarks());
            }
        }
    }

    /**
     * Sorts lower marks first and puts unscored students first. For example, marks 80, null, 95
     * sort to null, 80, 95.
     */
    public static class ScoreAscComparator implements Comparator<StudentMarks> {

        @Override
        public int compare(StudentMarks lhs, StudentMarks rhs) {
            if (lhs.getMarks() == null) {
                return rhs.getMarks() == null ? 0 : -1;
            } else if (rhs.getMarks() == null) {
                return 1;
            } else {
                return lhs.getMarks().compareTo(rhs.getMarks());
            }
        }
    }

    /**
     * Sorts Z to A, ignoring case.
     */
    public static class NameDescComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks lhs, StudentMarks rhs) {
            return rhs.getName().compareToIgnoreCase(lhs.getName());
        }
    }

    /**
     * Sorts A to Z, ignoring case, so "amy" and "Amy" compare as equal.
     */
    public static class NameAscComparator implements Comparator<StudentMarks> {
        @Override
        public int compare(StudentMarks lhs, StudentMarks rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    public String getDuration() {
        return duration;
    }

    public int getGlobalRank() {
        return globalRank;
    }

    public String getGrade() {
        return grade;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public Float getMarks() {
        return marks;
    }

    public int getRank() {
        return rank;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGlobalRank(int globalRank) {
        this.globalRank = globalRank;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public void setMarks(Float marks) {
        this.marks = marks;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSectionsList(ArrayList<TestSections> sectionsList) {
        this.sectionsList = sectionsList;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first. The Parcel constructor's super(in) reads them before anything
        // declared here.
        super.writeToParcel(dest, flags);
        dest.writeValue(marks);
        dest.writeString(grade);
        dest.writeString(duration);
        dest.writeString(solutionUrl);
        // A presence byte comes before the list, so the reader knows whether a list follows.
        if (sectionsList == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(sectionsList);
        }
        dest.writeInt(rank);
        dest.writeInt(globalRank);
        dest.writeInt(isPresent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name to rebuild StudentMarks from a Parcel.
     */
    public static final Parcelable.Creator<StudentMarks> CREATOR = new Parcelable.Creator<StudentMarks>() {
        @Override
        public StudentMarks createFromParcel(Parcel in) {
            return new StudentMarks(in);
        }

        @Override
        public StudentMarks[] newArray(int size) {
            return new StudentMarks[size];
        }
    };
}
