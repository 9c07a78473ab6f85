package co.valmera.app.data.model.tutorStudentdetails;

import ls.a_2;
import ls.c_2;

/**
 * All three values arrive as strings, including the amount. Convert them before doing any
 * arithmetic; a non-numeric value will make that conversion fail.
 */
public class Payments {

    @a_2
    @c_2("offlineTransactions")
    private String offlineTransactions;

    @a_2
    @c_2("onlineTransactions")
    private String onlineTransactions;

    @a_2
    @c_2("amount")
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
