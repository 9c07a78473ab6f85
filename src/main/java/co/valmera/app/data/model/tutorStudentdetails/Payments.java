/*
 * Holds a student's offline and online transaction values and an amount, all kept as strings
 * exactly as received; nothing here parses or checks them.
 */
package co.valmera.app.data.model.tutorStudentdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payments {

    @Expose
    @SerializedName("offlineTransactions")
    private String offlineTransactions;

    @Expose
    @SerializedName("onlineTransactions")
    private String onlineTransactions;

    /**
     * The amount is text, not a number, so sums or comparisons need parsing, and a missing key
     * gives null.
     */
    @Expose
    @SerializedName("amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getOfflineTransactions() {
        return offlineTransactions;
    }

    public String getOnlineTransactions() {
        return onlineTransactions;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOfflineTransactions(String offlineTransactions) {
        this.offlineTransactions = offlineTransactions;
    }

    public void setOnlineTransactions(String onlineTransactions) {
        this.onlineTransactions = onlineTransactions;
    }
}
