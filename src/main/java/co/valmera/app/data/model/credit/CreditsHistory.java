/*
 * Gson model for one entry of a credit history: action, amount, type and creation time.
 */
package co.valmera.app.data.model.credit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditsHistory {

    @SerializedName("action")
    @Expose
    private String action;
    /**
     * A boxed Integer, so a missing or null amount stays null, and unboxing it without a check
     * throws NullPointerException.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * Kept as the raw text from JSON, since no date parsing happens here.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("type")
    @Expose
    private String type;

    public String getAction() {
        return action;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setType(String type) {
        this.type = type;
    }

}
