/*
 * Describes one fee record: a fee structure applied to a student, with tax, discount, instalment
 * and handling-fee settings read from JSON by Gson. Through Selectable it can appear in selection
 * lists, using name as the label and the numeric id as a string key. Fields without @Expose
 * (isSelected and the four local* fields) keep screen state for picking students. They are not
 * read from JSON but are carried through parcels. writeToParcel and the Parcel constructor must
 * stay in step field by field, and the three lists each sit behind a presence byte.
 */
package co.valmera.app.data.model.payments.feerecord;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class FeeRecord implements Selectable {

    /**
     * Read from the JSON key "gstinType" and defaults to -1 when that key is absent.
     */
    @Expose
    @SerializedName("gstinType")
    private int gstType = -1;

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("student")
    private StudentBaseModel student;

    @Expose
    @SerializedName("structureId")
    private int structureId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("taxType")
    private int taxType;

    @Expose
    @SerializedName("discount")
    private int discount;

    @Expose
    @SerializedName("numberOfInstalments")
    private int numberOfInstalments;

    @Expose
    @SerializedName("dateOfJoining")
    private String dateOfJoining;

    @Expose
    @SerializedName("instalments")
    private ArrayList<FeeRecordInstalment> instalments;

    /**
     * Selection state for Selectable; not part of the JSON, but carried through the parcel as one
     * byte.
     */
    private boolean isSelected;

    @Expose
    @SerializedName("discountedAmount")
    private double discountedAmount;

    @Expose
    @SerializedName("discountedAmountPaid")
    private double discountedAmountPaid;

    @Expose
    @SerializedName("handlingFeePayerType")
    private int handlingFeePayerType;

    @Expose
    @SerializedName("ezEMIActive")
    private int ezEMIActive = AppConstants.YesNo.NO.getValue();

    /**
     * The four local* fields hold the student-selection state: chosen students, students excluded,
     * an all-selected flag as an int, and a filter string. They travel through the parcel so that
     * state survives passing the record between screens.
     */
    private ArrayList<StudentBaseModel> localSelectedStudents;
    private ArrayList<StudentBaseModel> localDeselectedStudents;
    private int localIsAllSelected;
    private String localFilterString;

    public ArrayList<FeeRecordInstalment> getInstalments() {
        return instalments;
    }

    public void setInstalments(ArrayList<FeeRecordInstalment> instalments) {
        this.instalments = instalments;
    }

    public StudentBaseModel getStudent() {
        return student;
    }

    public void setStudent(StudentBaseModel student) {
        this.student = student;
    }

    public int getStructureId() {
        return structureId;
    }

    public void setStructureId(int structureId) {
        this.structureId = structureId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getNumberOfInstalments() {
        return numberOfInstalments;
    }

    public void setNumberOfInstalments(int numberOfInstalments) {
        this.numberOfInstalments = numberOfInstalments;
    }

    public String getDateOfJoining() {
        return dateOfJoining;
    }

    public void setDateOfJoining(String dateOfJoining) {
        this.dateOfJoining = dateOfJoining;
    }

    @Override
    public String getItemName() {
        return getName();
    }

    /**
     * Turns the int id into text, for example id 42 becomes "42", which setItemId turns back into
     * 42.
     */
    @Override
    public String getItemId() {
        return String.valueOf(getId());
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric input, so only strings
     * like those from getItemId are accepted; for example "42" sets id to 42.
     */
    public void setItemId(String s) {
        setId(Integer.parseInt(s));
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public double getDiscountedAmountPaid() {
        return discountedAmountPaid;
    }

    public void setDiscountedAmountPaid(double discountedAmountPaid) {
        this.discountedAmountPaid = discountedAmountPaid;
    }

    public int getGstType() {
        return gstType;
    }

    public void setGstType(int gstType) {
        this.gstType = gstType;
    }

    public int getHandlingFeePayerType() {
        return handlingFeePayerType;
    }

    public void setHandlingFeePayerType(int handlingFeePayerType) {
        this.handlingFeePayerType = handlingFeePayerType;
    }

    public ArrayList<StudentBaseModel> getLocalSelectedStudents() {
        return localSelectedStudents;
    }

    public void setLocalSelectedStudents(ArrayList<StudentBaseModel> localSelectedStudents) {
        this.localSelectedStudents = localSelectedStudents;
    }

    public ArrayList<StudentBaseModel> getLocalDeselectedStudents() {
        return localDeselectedStudents;
    }

    public void setLocalDeselectedStudents(ArrayList<StudentBaseModel> localDeselectedStudents) {
        this.localDeselectedStudents = localDeselectedStudents;
    }

    public int getLocalIsAllSelected() {
        return localIsAllSelected;
    }

    public void setLocalIsAllSelected(int localIsAllSelected) {
        this.localIsAllSelected = localIsAllSelected;
    }

    public String getLocalFilterString() {
        return localFilterString;
    }

    public void setLocalFilterString(String localFilterString) {
        this.localFilterString = localFilterString;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public void setEzEMIActive(int ezEMIActive) {
        this.ezEMIActive = ezEMIActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: id, student, five scalars, dateOfJoining, instalments with its flag, selection
     * byte, two doubles, two ints, two flagged student lists, then localIsAllSelected,
     * localFilterString and ezEMIActive. The constructor below reads the same sequence, and
     * changing one side without the other corrupts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeValue tags the value's type before its data, which lets readValue rebuild a null
        // student or a Parcelable one.
        dest.writeValue(student);
        dest.writeInt(structureId);
        dest.writeString(name);
        dest.writeInt(taxType);
        dest.writeInt(discount);
        dest.writeInt(numberOfInstalments);
        dest.writeString(dateOfJoining);

        // 0x00 marks a null list and 0x01 marks a list that follows, so an empty list is restored
        // as empty and a null one as null.
        if (instalments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(instalments);
        }

        // The boolean travels as one byte, 0x01 for true, because the reader decodes it as any
        // nonzero byte.
        dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
        dest.writeDouble(discountedAmount);
        dest.writeDouble(discountedAmountPaid);
        dest.writeInt(gstType);
        dest.writeInt(handlingFeePayerType);


        if (localSelectedStudents == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(localSelectedStudents);
        }

        if (localDeselectedStudents == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(localDeselectedStudents);
        }

        dest.writeInt(localIsAllSelected);
        dest.writeString(localFilterString);
        dest.writeInt(ezEMIActive);
    }

    /**
     * Mirrors writeToParcel step by step. readValue and readList need StudentBaseModel's and
     * FeeRecordInstalment's class loaders to find their CREATORs, and the cast on student assumes
     * that a StudentBaseModel or null was written.
     */
    public FeeRecord(Parcel in) {
        id = in.readInt();
        student = (StudentBaseModel) in.readValue(StudentBaseModel.class.getClassLoader());
        structureId = in.readInt();
        name = in.readString();
        taxType = in.readInt();
        discount = in.readInt();
        numberOfInstalments = in.readInt();
        dateOfJoining = in.readString();
        if (in.readByte() == 0x01) {
            instalments = new ArrayList<FeeRecordInstalment>();
            in.readList(instalments, FeeRecordInstalment.class.getClassLoader());
        } else {
            instalments = null;
        }

        isSelected = in.readByte() != 0x00;
        discountedAmount = in.readDouble();
        discountedAmountPaid = in.readDouble();
        gstType = in.readInt();
        handlingFeePayerType = in.readInt();

        if (in.readByte() == 0x01) {
            localSelectedStudents = new ArrayList<StudentBaseModel>();
            in.readList(localSelectedStudents, StudentBaseModel.class.getClassLoader());
        } else {
            localSelectedStudents = null;
        }

        if (in.readByte() == 0x01) {
            localDeselectedStudents = new ArrayList<StudentBaseModel>();
            in.readList(localDeselectedStudents, StudentBaseModel.class.getClassLoader());
        } else {
            localDeselectedStudents = null;
        }

        localIsAllSelected = in.readInt();
        localFilterString = in.readString();
        ezEMIActive = in.readInt();
    }

    public static final Parcelable.Creator<FeeRecord> CREATOR = new Parcelable.Creator<FeeRecord>() {
        @Override
        public FeeRecord createFromParcel(Parcel in) {
            return new FeeRecord(in);
        }

        @Override
        public FeeRecord[] newArray(int size) {
            return new FeeRecord[size];
        }
    };

    public FeeRecord() {
    }
}
