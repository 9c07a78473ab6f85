/*
 * Gson model pairing a terms text with a list of amount and text items, read from the keys terms
 * and values.
 */
package co.valmera.app.data.model.credit;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditInfo {
    @Expose
    @SerializedName("terms")
    private String termsText;
    @Expose
    @SerializedName("values")
    private ArrayList<CreditInfoItem> creditInfoItems;

    public ArrayList<CreditInfoItem> getCreditInfoItems() {
        return creditInfoItems;
    }

    public String getTermsText() {
        return termsText;
    }

    public void setCreditInfoItems(ArrayList<CreditInfoItem> creditInfoItems) {
        this.creditInfoItems = creditInfoItems;
    }

    public void setTermsText(String termsText) {
        this.termsText = termsText;
    }

    /**
     * Declared as a non-static inner class, so creating an instance with new needs an enclosing
     * CreditInfo.
     */
    public class CreditInfoItem {

        /**
         * An int, so an absent amount reads as 0 and cannot be told apart from a real zero.
         */
        @Expose
        @SerializedName("amount")
        private int amount;
        @Expose
        @SerializedName("text")
        private String text;

        public int getAmount() {
            return amount;
        }

        public String getText() {
            return text;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
