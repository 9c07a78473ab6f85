/*
 * Extends TestBaseModel with a test name, a percentage and the scored marks for one test in a
 * student's record.
 */
package co.valmera.app.data.model.tutorStudentdetails;

import co.valmera.app.data.model.base.TestBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestPerformance extends TestBaseModel {

    /**
     * Primitive, so a missing percentage reads as 0 and cannot be told apart from a real 0. By
     * contrast, scoredMarks below is a boxed Float and stays null.
     */
    @Expose
    @SerializedName("percentage")
    private float percentage;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("scoredMarks")
    private Float scoredMarks;

    public String getName() {
        return name;
    }

    public float getPercentage() {
        return percentage;
    }

    public Float getScoredMarks() {
        return scoredMarks;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setScoredMarks(Float scoredMarks) {
        this.scoredMarks = scoredMarks;
    }
}
