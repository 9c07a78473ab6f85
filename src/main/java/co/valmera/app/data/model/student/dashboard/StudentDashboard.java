package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import ls.JsonField;
import ls.JsonName;

/**
 * Dashboard totals plus the batch list. Credits arrive as a string and the test total as an int.
 */
public class StudentDashboard {

    @JsonField
    @JsonName("batchList")
    private ArrayList<BatchBaseModel> batchList;

    @JsonField
    @JsonName("totalCredits")
    private String totalCredits;

    @JsonField
    @JsonName("totalTests")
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
