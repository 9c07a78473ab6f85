/*
 * Represents one timetable slot of a batch: day, start and end times, subject, faculty, class,
 * attendance figures and flags, and an optional class date. Gson fills it from JSON by the
 * @SerializedName keys, where start and end also accept the keys "startTime" and "endTime". As a
 * Parcelable it can pass between Android components: writeToParcel lays the fields out in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The three-argument constructor builds a slot by hand and leaves every other field at its
 * default.
 */
package co.valmera.app.data.model.batch.overview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class Timing implements Parcelable {

    /**
     * Starts at -1, the value a hand-built slot keeps until an id is set.
     */
    @Expose
    @SerializedName("id")
    private int id = -1;

    @Expose
    @SerializedName("batchId")
    private int batchId;

    @Expose
    @SerializedName("isActive")
    private int isActive;

    @Expose
    @SerializedName("facultyId")
    private int facultyId;

    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;

    @Expose
    @SerializedName("isMarked")
    private int isMarked;

    @Expose
    @SerializedName("canTakeAttendance")
    private int canTakeAttendance;

    @Expose
    @SerializedName("presentStudents")
    private int presentStudents;

    @SerializedName("isOneTimeClass")
    private int isOneTimeClass = AppConstants.YesNo.NO.getValue();

    /**
     * Kept as the raw string from "classDate"; no parsing happens here.
     */
    @SerializedName("classDate")
    private String date;

    @Expose
    @SerializedName("day")
    private int day;

    @Expose
    @SerializedName("subjectId")
    private int subjectId;

    @Expose
    @SerializedName("subjectName")
    private String subjectName;

    @Expose
    @SerializedName("facultyName")
    private String facultyName;

    /**
     * When reading, Gson accepts either "start" or "startTime"; when writing, only "start" is
     * used. The same holds for end and "endTime".
     */
    @Expose
    @SerializedName(value = "start", alternate = {"startTime"})
    private String start;

    @Expose
    @SerializedName(value = "end", alternate = {"endTime"})
    private String end;

    /**
     * Like id, -1 until set, so a slot without a class keeps -1 rather than 0.
     */
    @Expose
    @SerializedName("classId")
    private int classId = -1;

    @SerializedName("className")
    private String className;

    @Expose
    @SerializedName("facultyImageUrl")
    private String facultyImageUrl;

    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public int getIsMarked() {
        return isMarked;
    }

    public void setIsMarked(int isMarked) {
        this.isMarked = isMarked;
    }

    public int getPresentStudents() {
        return presentStudents;
    }

    public void setPresentStudents(int presentStudents) {
        this.presentStudents = presentStudents;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsOneTimeClass(int isOneTimeClass) {
        this.isOneTimeClass = isOneTimeClass;
    }

    public int getIsOneTimeClass() {
        return isOneTimeClass;
    }

    /**
     * Builds a slot from day and times only: id and classId stay -1, isOneTimeClass stays NO, the
     * other ints are 0 and the other strings null.
     */
    public Timing(int day, String start, String end) {
        this.day = day;
        this.start = start;
        this.end = end;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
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

    public int getFacultyId() {
        return facultyId;
    }

    public void setFacultyId(int facultyId) {
        this.facultyId = facultyId;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public int getCanTakeAttendance() {
        return canTakeAttendance;
    }

    public void setCanTakeAttendance(int canTakeAttendance) {
        this.canTakeAttendance = canTakeAttendance;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Android needs this static CREATOR to rebuild a Timing from a Parcel; newArray returns an
     * array whose entries are all null.
     */
    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel in) {
            return new Timing(in);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    public String getFacultyImageUrl() {
        return facultyImageUrl;
    }

    public void setFacultyImageUrl(String facultyImageUrl) {
        this.facultyImageUrl = facultyImageUrl;
    }

    /**
     * A second getter and setter pair for isMarked; it reads and writes the same field as
     * getIsMarked and setIsMarked.
     */
    public int getMarked() {
        return isMarked;
    }

    public void setMarked(int marked) {
        isMarked = marked;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads all nineteen fields, twelve ints and seven strings, in exactly the order writeToParcel
     * writes them; changing the order in one method without the other misaligns every later read.
     */
    public Timing(Parcel pc) {

        id = pc.readInt();
        batchId = pc.readInt();
        isActive = pc.readInt();
        subjectId = pc.readInt();
        classId = pc.readInt();
        subjectName = pc.readString();
        facultyId = pc.readInt();
        facultyName = pc.readString();
        facultyImageUrl = pc.readString();
        day = pc.readInt();
        totalStudents = pc.readInt();
        presentStudents = pc.readInt();
        isMarked = pc.readInt();
        start = pc.readString();
        end = pc.readString();
        canTakeAttendance = pc.readInt();
        isOneTimeClass = pc.readInt();
        date = pc.readString();
        className = pc.readString();

    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the layout the Parcel constructor reads back; a new field has to go in at the
     * same position in both methods. A null string is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(batchId);
        dest.writeInt(isActive);
        dest.writeInt(subjectId);
        dest.writeInt(classId);
        dest.writeString(subjectName);
        dest.writeInt(facultyId);
        dest.writeString(facultyName);
        dest.writeString(facultyImageUrl);
        dest.writeInt(day);
        dest.writeInt(totalStudents);
        dest.writeInt(presentStudents);
        dest.writeInt(isMarked);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeInt(canTakeAttendance);
        dest.writeInt(isOneTimeClass);
        dest.writeString(date);
        dest.writeString(className);
    }
}
