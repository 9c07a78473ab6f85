/*
 * Holds the student dashboard payload parsed by Gson: the batches, a total-credits value and a
 * test count. It carries no logic and is not Parcelable.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentDashboard {

    @Expose
    @SerializedName("batchList")
    private ArrayList<BatchBaseModel> batchList;

    /**
     * Kept as the String the JSON sends, not as a number.
     */
    @Expose
    @SerializedName("totalCredits")
    private String totalCredits;

    @Expose
    @SerializedName("totalTests")
    private int totalTests;

    public ArrayList<BatchBaseModel> getBatchList() {
        return batchList;
    }

    public String getTotalCredits() {
        return totalCredits;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public void setBatchList(ArrayList<BatchBaseModel> batchList) {
        this.batchList = batchList;
    }

    public void setTotalCredits(String totalCredits) {
        this.totalCredits = totalCredits;
    }

    public void setTotalTests(int totalTests) {
        this.totalTests = totalTests;
    }
}
