/*
 * Groups one student's data into four parts: attendance counts, parent users, payment values and a
 * list of test results, each bound to its JSON key by SerializedName. Any of the four stays null
 * when its key is absent, so callers should check each before use.
 */
package co.valmera.app.data.model.tutorStudentdetails;

import co.valmera.app.data.model.base.UserBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentDetails {

    @Expose
    @SerializedName("attendance")
    private Attendance attendance;

    @Expose
    @SerializedName("parents")
    private ArrayList<UserBaseModel> parents;

    @Expose
    @SerializedName("payments")
    private Payments payments;

    /**
     * Like parents, this list is returned by its getter as the stored object itself, so edits
     * through it change this model.
     */
    @Expose
    @SerializedName("testPerformance")
    private ArrayList<TestPerformance> testPerformance;

    public Attendance getAttendance() {
        return attendance;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    public Payments getPayments() {
        return payments;
    }

    public ArrayList<TestPerformance> getTestPerformance() {
        return testPerformance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }

    public void setParents(ArrayList<UserBaseModel> parents) {
        this.parents = parents;
    }

    public void setPayments(Payments payments) {
        this.payments = payments;
    }

    public void setTestPerformance(ArrayList<TestPerformance> testPerformance) {
        this.testPerformance = testPerformance;
    }
}
