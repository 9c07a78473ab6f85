/*
 * Holds a student's fee totals, which Gson reads from the JSON keys "total", "paid" and "unpaid".
 * The three amounts are stored as given, and nothing checks that paid plus unpaid equals the
 * total. A key missing from the JSON leaves its amount at 0.0.
 */
package co.valmera.app.data.model.payments.studentpayments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentSummary {
    @Expose
    @SerializedName("total")
    private double totalFees;
    @Expose
    @SerializedName("paid")
    private double totalPaid;
    @Expose
    @SerializedName("unpaid")
    private double totalUnpaid;

    public double getTotalFees() {
        return totalFees;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public double getTotalUnpaid() {
        return totalUnpaid;
    }

    public void setTotalFees(double totalFees) {
        this.totalFees = totalFees;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setTotalUnpaid(double totalUnpaid) {
        this.totalUnpaid = totalUnpaid;
    }
}
