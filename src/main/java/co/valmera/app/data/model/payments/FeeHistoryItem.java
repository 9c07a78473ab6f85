/*
 * Holds the shared fields of one fee-payment history row, filled by Gson from JSON keys of the
 * same names. Numeric fields default to 0 and strings to null when a key is missing. The class is
 * abstract: each subclass supplies getMainName, so one list can show different kinds of rows
 * through a single type.
 */
package co.valmera.app.data.model.payments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class FeeHistoryItem {

    @Expose
    @SerializedName("amount")
    private long amount ;

    @Expose
    @SerializedName("batchName")
    private String batchName ;

    @Expose
    @SerializedName("paidOn")
    private String paidOn ;

    @Expose
    @SerializedName("paymentId")
    private int paymentId ;

    @Expose
    @SerializedName("paymentMode")
    private String paymentMode ;

    @Expose
    @SerializedName("remarks")
    private String remarks ;

    public long getAmount() {
        return amount;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getPaidOn() {
        return paidOn;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setPaidOn(String paidOn) {
        this.paidOn = paidOn;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * The one member subclasses must implement; it provides the primary label for the row.
     */
    public abstract String getMainName() ;


}
