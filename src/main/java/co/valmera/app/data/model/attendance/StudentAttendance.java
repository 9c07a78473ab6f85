/*
 * Holds one attendance entry as read from JSON, with date, session times, subject, topic, faculty,
 * presence, rating, feedback and remark, filled by Gson from the annotated keys. It can also pass
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel handle the
 * twelve fields in one fixed order, so a field added or moved must be changed in both places.
 */
package co.valmera.app.data.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentAttendance implements Parcelable {
    /**
     * Kept as the raw JSON string; this class does no parsing or format check on the date.
     */
    @Expose
    @SerializedName("attendanceDate")
    private String attendanceDate;

    /**
     * Stored as an int flag rather than a boolean, matching the numeric value in the JSON.
     */
    @Expose
    @SerializedName("isPresent")
    private int isPresent;

    @Expose
    @SerializedName("attendanceId")
    private int attendanceId;

    @Expose
    @SerializedName("topicName")
    private String topicName;

    @Expose
    @SerializedName("remark")
    private String remark;

    /**
     * A primitive, so an absent rating reads as 0 here, unlike the boxed rating of AttendanceItem,
     * which can stay null.
     */
    @Expose
    @SerializedName("rating")
    private int rating;

    @Expose
    @SerializedName("feedback")
    private String feedback;

    @Expose
    @SerializedName("subjectName")
    private String subjectName;

    /**
     * Start and end times are plain strings as well; any comparison or ordering of them is left to
     * callers.
     */
    @Expose
    @SerializedName("startTime")
    private String startTime;

    @Expose
    @SerializedName("endTime")
    private String endTime;

    @Expose
    @SerializedName("facultyName")
    private String facultyName;

    /**
     * Carried in the parcel last, after facultyName.
     */
    @Expose
    @SerializedName("classId")
    private int classId;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reading a String where an int
     * was written, or the reverse, would shift every later field to the wrong value.
     */
    public StudentAttendance(Parcel in) {
        attendanceDate = in.readString();
        isPresent = in.readInt();
        attendanceId = in.readInt();
        topicName = in.readString();
        remark = in.readString();
        rating = in.readInt();
        feedback = in.readString();
        subjectName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        facultyName = in.readString();
        classId = in.readInt();
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public int getAttendanceId() {
        return attendanceId;
    }

    public int getClassId() {
        return classId;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFacultyName() {
        return facultyName;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public int getRating() {
        return rating;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public void setAttendanceId(int attendanceId) {
        this.attendanceId = attendanceId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFacultyName(String facultyName) {
        this.facultyName = facultyName;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(attendanceDate);
        parcel.writeInt(isPresent);
        parcel.writeInt(attendanceId);
        parcel.writeString(topicName);
        parcel.writeString(remark);
        parcel.writeInt(rating);
        parcel.writeString(feedback);
        parcel.writeString(subjectName);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(facultyName);
        parcel.writeInt(classId);
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StudentAttendance> CREATOR = new Parcelable.Creator<StudentAttendance>() {
        @Override
        public StudentAttendance createFromParcel(Parcel in) {
            return new StudentAttendance(in);
        }

        @Override
        public StudentAttendance[] newArray(int size) {
            return new StudentAttendance[size];
        }
    };
}
