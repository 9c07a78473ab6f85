/*
 * Plain Gson model for a credit summary: totals and ratios as text, a per-step coin count and a
 * history list; it is not Parcelable.
 */
package co.valmera.app.data.model.credit;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credit {

    /**
     * Kept as a String, so Gson stores a JSON number here as its text, and callers must parse it
     * before doing any arithmetic.
     */
    @SerializedName("totalCredits")
    @Expose
    private String totalCredits;
    @SerializedName("smsCoinsRatio")
    @Expose
    private String smsCoinsRatio;
    /**
     * Stays 0 when the key is missing.
     */
    @SerializedName("coinsPerStep")
    @Expose
    private int coinsPerStep;
    /**
     * Remains null, not empty, when the response has no creditsHistory key.
     */
    @SerializedName("creditsHistory")
    @Expose
    private ArrayList<CreditsHistory> creditsHistory = null;

    public int getCoinsPerStep() {
        return coinsPerStep;
    }

    public ArrayList<CreditsHistory> getCreditsHistory() {
        return creditsHistory;
    }

    public String getSmsCoinsRatio() {
        return smsCoinsRatio;
    }

    public String getTotalCredits() {
        return totalCredits;
    }

    public void setCoinsPerStep(int coinsPerStep) {
        this.coinsPerStep = coinsPerStep;
    }

    public void setCreditsHistory(ArrayList<CreditsHistory> creditsHistory) {
        this.creditsHistory = creditsHistory;
    }

    public void setSmsCoinsRatio(String smsCoinsRatio) {
        this.smsCoinsRatio = smsCoinsRatio;
    }

    public void setTotalCredits(String totalCredits) {
        this.totalCredits = totalCredits;
    }
}
