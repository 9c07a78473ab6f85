/*
 * Describes one instalment of a fee record: amount, due date, paid state, receipt and remark
 * details, tax and active flags, filled by Gson from JSON. It travels in parcels, with
 * writeToParcel and the Parcel constructor handling the same fourteen fields in the same order.
 * Every field is a primitive or a String, so the shallow copy from clone shares nothing mutable
 * with the original.
 */
package co.valmera.app.data.model.payments.feerecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class FeeRecordInstalment implements Parcelable, Cloneable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("userFeeId")
    private int userFeeId;

    /**
     * Filled from the JSON key "instalmentAmount", even though the field is named
     * discountedAmount.
     */
    @Expose
    @SerializedName("instalmentAmount")
    private double discountedAmount;

    @Expose
    @SerializedName("dueDate")
    private String dueDate;

    @Expose
    @SerializedName("isPaid")
    private int isPaid;

    @Expose
    @SerializedName("paymentMode")
    private String paymentMode;

    @Expose
    @SerializedName("receiptUrl")
    private String receiptUrl;

    @Expose
    @SerializedName("receiptDate")
    private String receiptDate;

    @Expose
    @SerializedName("remarks")
    private String remarks;

    @Expose
    @SerializedName("instalmentNumber")
    private int instalmentNumber;

    /**
     * Read from the JSON key "tax" as a float, while the amount uses double.
     */
    @Expose
    @SerializedName("tax")
    private float taxValue;

    /**
     * Defaults to 1 when the JSON has no "isActive" key; the no-argument constructor sets the same
     * value again.
     */
    @Expose
    @SerializedName("isActive")
    private int isActive = 1;

    @Expose
    @SerializedName("ezEMIActive")
    private int ezEMIActive = AppConstants.YesNo.NO.getValue();

    /**
     * A local flag with no JSON mapping. It is still parceled, as the last byte of writeToParcel.
     */
    private boolean excludeDiscount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public void setUserFeeId(int userFeeId) {
        this.userFeeId = userFeeId;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getReceiptUrl() {
        return receiptUrl;
    }

    public void setReceiptUrl(String receiptUrl) {
        this.receiptUrl = receiptUrl;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public void setInstalmentNumber(int instalmentNumber) {
        this.instalmentNumber = instalmentNumber;
    }

    public float getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(float taxValue) {
        this.taxValue = taxValue;
    }

    public boolean isExcludeDiscount() {
        return excludeDiscount;
    }

    public void setExcludeDiscount(boolean excludeDiscount) {
        this.excludeDiscount = excludeDiscount;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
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
     * Order: id, userFeeId, amount, dueDate, isPaid, four strings, instalmentNumber, taxValue,
     * isActive, ezEMIActive, then excludeDiscount as one byte. The Parcel constructor must read
     * the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(userFeeId);
        dest.writeDouble(discountedAmount);
        dest.writeString(dueDate);
        dest.writeInt(isPaid);
        dest.writeString(paymentMode);
        dest.writeString(receiptUrl);
        dest.writeString(receiptDate);
        dest.writeString(remarks);
        dest.writeInt(instalmentNumber);
        dest.writeFloat(taxValue);
        dest.writeInt(isActive);
        dest.writeInt(ezEMIActive);
        dest.writeByte((byte) (excludeDiscount ? 0x01 : 0x00));
    }

    /**
     * Reads each field in writeToParcel's order. excludeDiscount is true for any nonzero byte,
     * matching the 0x01 that the writer uses for true.
     */
    public FeeRecordInstalment(Parcel in) {
        id = in.readInt();
        userFeeId = in.readInt();
        discountedAmount = in.readDouble();
        dueDate = in.readString();
        isPaid = in.readInt();
        paymentMode = in.readString();
        receiptUrl = in.readString();
        receiptDate = in.readString();
        remarks = in.readString();
        instalmentNumber = in.readInt();
        taxValue = in.readFloat();
        isActive = in.readInt();
        ezEMIActive = in.readInt();
        excludeDiscount = in.readByte() != 0x00;
    }

    public static final Creator<FeeRecordInstalment> CREATOR = new Creator<FeeRecordInstalment>() {
        @Override
        public FeeRecordInstalment createFromParcel(Parcel in) {
            return new FeeRecordInstalment(in);
        }

        @Override
        public FeeRecordInstalment[] newArray(int size) {
            return new FeeRecordInstalment[size];
        }
    };

    /**
     * Sets isActive to 1 and ezEMIActive to NO. These are the same values as the field
     * initializers, so Gson, which builds through this constructor, keeps them when the keys are
     * missing.
     */
    public FeeRecordInstalment() {
        isActive = 1;
        ezEMIActive = AppConstants.YesNo.NO.getValue();
    }

    /**
     * Made public so callers can copy an instalment. Because the class implements Cloneable,
     * Object.clone does not throw here, and the copy holds the same field values, which callers
     * can then change on their own.
     */
    @Override
    public Object clone() throws
            CloneNotSupportedException {
        return super.clone();
    }
}
