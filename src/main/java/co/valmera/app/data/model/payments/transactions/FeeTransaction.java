/*
 * Extends a fee instalment with transaction details: invoice and SMS flags, tax and handling-fee
 * settings, the student and tutor involved, and a display name. Gson fills it from JSON, and
 * Android passes it between components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the same fields in the same order, each after the superclass's own part, or every
 * later read shifts. Through Selectable it also serves as a list item: its id is the instalment id
 * as text and its label is the transaction name.
 */
package co.valmera.app.data.model.payments.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;
import co.valmera.app.ui.base.Selectable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeeTransaction extends FeeRecordInstalment implements Selectable {
    @Expose
    @SerializedName("sendInvoice")
    private boolean sendInvoice;
    @Expose
    @SerializedName("sendSMS")
    private boolean sendSMS;
    @Expose
    @SerializedName("taxType")
    private int taxType;
    @Expose
    @SerializedName("student")
    private StudentBaseModel student;
    @Expose
    @SerializedName("handlingFeePayerType")
    private int handlingFeePayerType;
    @Expose
    @SerializedName("handlingFeePercentage")
    private float handlingFeePercentage;
    @Expose
    @SerializedName("tutor")
    private TutorBaseModel tutor;
    @Expose
    @SerializedName("name")
    private String transactionName;

    private boolean isSelected;

    public FeeTransaction() {
    }

    /**
     * super(in) runs first because the superclass wrote its fields first; the reads below then
     * mirror writeToParcel one for one.
     */
    public FeeTransaction(Parcel in) {
        super(in);
        taxType = in.readInt();
        transactionName = in.readString();
        student = in.readParcelable(StudentBaseModel.class.getClassLoader());
        tutor = (TutorBaseModel) in.readParcelable(TutorBaseModel.class.getClassLoader());
        handlingFeePayerType = in.readInt();
        handlingFeePercentage = in.readFloat();
        // A nonzero byte means selected, matching the 1 or 0 written in writeToParcel.
        isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FeeTransaction> CREATOR = new Parcelable.Creator<FeeTransaction>() {
        @Override
        public FeeTransaction createFromParcel(Parcel in) {
            return new FeeTransaction(in);
        }

        @Override
        public FeeTransaction[] newArray(int size) {
            return new FeeTransaction[size];
        }
    };

    public boolean getSendInvoice() {
        return sendInvoice;
    }

    public boolean getSendSMS() {
        return sendSMS;
    }

    public int getTaxType() {
        return taxType;
    }

    public StudentBaseModel getStudent() {
        return student;
    }

    public void setSendInvoice(boolean sendInvoice) {
        this.sendInvoice = sendInvoice;
    }

    public void setSendSMS(boolean sendSMS) {
        this.sendSMS = sendSMS;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public void setStudent(StudentBaseModel student) {
        this.student = student;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    @Override
    public String getItemId() {
        return String.valueOf(getId());
    }

    public void setItemId(String id) {
        // Parses the text back into the numeric id, so "42" sets id 42; non-numeric or null text
        // throws NumberFormatException.
        setId(Integer.parseInt(id));
    }

    @Override
    public String getItemName() {
        return getTransactionName();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public TutorBaseModel getTutor() {
        return tutor;
    }

    public void setTutor(TutorBaseModel tutor) {
        this.tutor = tutor;
    }

    public int getHandlingFeePayerType() {
        return handlingFeePayerType;
    }

    public void setHandlingFeePayerType(int handlingFeePayerType) {
        this.handlingFeePayerType = handlingFeePayerType;
    }

    public float getHandlingFeePercentage() {
        return handlingFeePercentage;
    }

    public void setHandlingFeePercentage(float handlingFeePercentage) {
        this.handlingFeePercentage = handlingFeePercentage;
    }

    /**
     * No special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(taxType);
        dest.writeString(transactionName);
        dest.writeParcelable(student, flags);
        dest.writeParcelable(tutor, flags);
        dest.writeInt(handlingFeePayerType);
        dest.writeFloat(handlingFeePercentage);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
