/*
 * Extends the user fields of UserBaseModel with student values such as studentId, course, activity
 * and batch data, for Gson parsing, selection and parcels. As a Selectable it uses the inherited
 * id, not studentId, as the item id and the name as the item name. writeToParcel writes the
 * superclass values first and then its own, and the Parcel constructor reads them in that order.
 * AttendanceItem appends its values after these, so any change here also moves its layout.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class StudentBaseModel extends UserBaseModel implements Selectable, Cloneable {
    @Expose
    @SerializedName("studentId")
    private int studentId;

    @Expose
    @SerializedName("course")
    private String course;

    /**
     * Boxed so a missing isActive stays null; the parcel writes a flag byte in front of it to keep
     * that null.
     */
    @Expose
    @SerializedName("isActive")
    private Integer isStudentActive;

    /**
     * Transient, so Gson neither reads nor writes it, yet it is still parceled as one byte. It is
     * separate from selected, which comes from the isStudentSelected key.
     */
    private transient boolean isSelected;

    @Expose
    @SerializedName("batchData")
    private String batchData;

    @Expose
    @SerializedName("isStudentSelected")
    private int selected;

    @SerializedName("isAttempted")
    private Integer isAttempted = AppConstants.YesNo.NO.getValue();

    @SerializedName("isAssigned")
    private Integer isAssigned = AppConstants.YesNo.YES.getValue();

    public StudentBaseModel() {
    }

    public StudentBaseModel(String studentName, String studentMobileNumber) {
        setName(studentName);
        setMobile(studentMobileNumber);
    }

    /**
     * Sets the inherited id, not studentId, which stays 0.
     */
    public StudentBaseModel(int studentId, String studentName, String studentImage) {
        setId(studentId);
        setName(studentName);
        setImageUrl(studentImage);
    }

    /**
     * Builds a student from a contact entry with only name and mobile, and marks it as not signed
     * up; no id is set.
     */
    public StudentBaseModel(ContactModel contactModel) {
        setName(contactModel.getName());
        setMobile(contactModel.getMobile());
        setSignedUp(AppConstants.YesNo.NO.getValue());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getBatchData() {
        return batchData;
    }

    public String getCourse() {
        return course;
    }

    public Integer getIsAssigned() {
        return isAssigned;
    }

    public Integer getIsAttempted() {
        return isAttempted;
    }

    public Integer getIsStudentActive() {
        return isStudentActive;
    }

    /**
     * Uses the inherited id rather than studentId, so two models with the same id count as one
     * item to Selectable matching.
     */
    @Override
    public String getItemId() {
        return String.valueOf(getId());
    }

    @Override
    public String getItemName() {
        return getName();
    }

    public int getSelected() {
        return selected;
    }

    public int getStudentId() {
        return studentId;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setIsAssigned(Integer isAssigned) {
        this.isAssigned = isAssigned;
    }

    public void setIsAttempted(Integer isAttempted) {
        this.isAttempted = isAttempted;
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsStudentActive(Integer isStudentActive) {
        this.isStudentActive = isStudentActive;
    }

    /**
     * Parses into the inherited id; non-numeric text throws NumberFormatException.
     */
    public void setItemId(String itemId) {
        setId(Integer.parseInt(itemId));
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    /**
     * Writes the superclass data first. isStudentActive uses a 0/1 flag byte plus an int when
     * present, while isAttempted and isAssigned use writeValue, which records a type marker that
     * also covers null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.studentId);
        parcel.writeString(this.course);
        if (this.isStudentActive == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(this.isStudentActive);
        }
        parcel.writeByte((byte) (this.isSelected ? 1 : 0));
        parcel.writeString(this.batchData);
        parcel.writeInt(this.selected);
        parcel.writeValue(this.isAttempted);
        parcel.writeValue(this.isAssigned);
    }

    /**
     * Rebuilds the base type only; AttendanceItem declares its own CREATOR so that its extra
     * fields are read.
     */
    public static final Parcelable.Creator<StudentBaseModel> CREATOR = new Parcelable.Creator<StudentBaseModel>() {
        @Override
        public StudentBaseModel createFromParcel(Parcel parcel) {
            return new StudentBaseModel(parcel);
        }

        @Override
        public StudentBaseModel[] newArray(int size) {
            return new StudentBaseModel[size];
        }
    };

    /**
     * Must read in exactly the writeToParcel order. Example: a null isStudentActive was written as
     * a single 0 byte, so the check reads that byte and skips the int, and the next byte read is
     * isSelected.
     */
    public StudentBaseModel(Parcel parcel) {
        super(parcel);
        this.studentId = parcel.readInt();
        this.course = parcel.readString();
        this.isStudentActive = parcel.readByte() == (byte) 0 ? null : Integer.valueOf(parcel.readInt());
        this.isSelected = parcel.readByte() != (byte) 0;
        this.batchData = parcel.readString();
        this.selected = parcel.readInt();
        this.isAttempted = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.isAssigned = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
