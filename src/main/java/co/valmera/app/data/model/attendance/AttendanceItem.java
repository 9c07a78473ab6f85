/*
 * Holds attendance values for one student on top of the student fields of StudentBaseModel, and
 * Gson fills the values from the annotated JSON keys. An item can be made from an existing
 * StudentBaseModel, which starts it as present, or rebuilt from a Parcel through CREATOR.
 * writeToParcel writes the superclass fields first and then its own, and the Parcel constructor
 * reads them back in that same order, so the two must always be changed together.
 */
package co.valmera.app.data.model.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.StudentBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class AttendanceItem extends StudentBaseModel {

    /**
     * Starts at -1 and stays there when the item is built here or from a StudentBaseModel and no
     * id is set afterwards.
     */
    @Expose
    @SerializedName("attendanceId")
    private int attendaceId = -1;

    @Expose
    @SerializedName("isPresent")
    private int isPresent;

    @Expose
    @SerializedName("isMarked")
    private int isMarked;

    /**
     * Boxed so a missing rating can stay null; the parcel code puts a flag byte in front of it to
     * carry that null across.
     */
    @Expose
    @SerializedName("rating")
    private Integer rating;

    @Expose
    @SerializedName("feedback")
    private String feedback;

    @Expose
    @SerializedName("remarks")
    private String remark;

    /**
     * Leaves isPresent and isMarked at 0 and attendaceId at -1.
     */
    public AttendanceItem() {
    }

    /**
     * Relies on the inherited clone chain; this class copies none of its own fields by hand, so
     * they come along only as that chain copies them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getAttendaceId() {
        return attendaceId;
    }

    public String getFeedback() {
        return feedback;
    }

    public int getIsMarked() {
        return isMarked;
    }

    public int getIsPresent() {
        return isPresent;
    }

    public Integer getRating() {
        return rating;
    }

    public String getRemark() {
        return remark;
    }

    public void setAttendaceId(int attendaceId) {
        this.attendaceId = attendaceId;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setIsMarked(int isMarked) {
        this.isMarked = isMarked;
    }

    public void setIsPresent(int isPresent) {
        this.isPresent = isPresent;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isPresent);
        dest.writeInt(this.isMarked);
        // Flag byte 0 means no rating follows, and 1 means an int follows. Example: rating 4
        // writes byte 1 then int 4, while null writes only byte 0.
        if (this.rating == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.rating);
        }
        // attendaceId and remark are written after feedback.
        dest.writeString(this.feedback);
        dest.writeInt(this.attendaceId);
        dest.writeString(this.remark);
    }

    /**
     * Copies identity and profile values from another student model through the inherited setters
     * and marks the new item present; the remaining fields of this class keep their defaults, so
     * attendaceId stays -1.
     */
    public AttendanceItem(StudentBaseModel studentBaseModel) {
        setStudentId(studentBaseModel.getStudentId());
        setCourse(studentBaseModel.getCourse());
        setId(studentBaseModel.getId());
        setName(studentBaseModel.getName());
        setMobile(studentBaseModel.getMobile());
        setImageUrl(studentBaseModel.getImageUrl());
        setEmail(studentBaseModel.getEmail());
        setType(studentBaseModel.getType());
        setSignedUp(studentBaseModel.getSignedUp());
        setBio(studentBaseModel.getBio());
        setIsPresent(AppConstants.PRESENT.getValue());
    }

    /**
     * Reads in writeToParcel order: superclass fields, isPresent, isMarked, the rating flag and
     * its optional int, feedback, attendaceId, then remark.
     */
    public AttendanceItem(Parcel in) {
        super(in);
        this.isPresent = in.readInt();
        this.isMarked = in.readInt();
        if (in.readByte() == 0) {
            this.rating = null;
        } else {
            this.rating = in.readInt();
        }
        this.feedback = in.readString();
        this.attendaceId = in.readInt();
        this.remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild items; it hides the CREATOR of StudentBaseModel, so an
     * AttendanceItem comes back with its extra fields rather than the base type.
     */
    public static final Parcelable.Creator<AttendanceItem> CREATOR = new Parcelable.Creator<AttendanceItem>() {
        @Override
        public AttendanceItem createFromParcel(Parcel source) {
            return new AttendanceItem(source);
        }

        @Override
        public AttendanceItem[] newArray(int size) {
            return new AttendanceItem[size];
        }
    };
}
