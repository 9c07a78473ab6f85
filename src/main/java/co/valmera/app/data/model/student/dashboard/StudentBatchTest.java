/*
 * Holds one test on the student dashboard, parsed by Gson, with score fields added on top of
 * TestBaseModel. The marks use boxed types so a missing value stays null. The percentage is a
 * primitive, so it falls back to 0.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.TestBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentBatchTest extends TestBaseModel {
    /**
     * Boxed Double, so it stays null when "maxMarks" is missing from the JSON.
     */
    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    /**
     * Primitive float, so a missing "percentage" reads as 0, not null.
     */
    @Expose
    @SerializedName("percentage")
    private float percentage;

    /**
     * Boxed Float, so an absent score is null rather than 0.
     */
    @Expose
    @SerializedName("scoredMarks")
    private Float scoredMarks;

    @Expose
    @SerializedName("type")
    private String type;

    public Double getMaxMarks() {
        return maxMarks;
    }

    public float getPercentage() {
        return percentage;
    }

    public Float getScoredMarks() {
        return scoredMarks;
    }

    public String getType() {
        return type;
    }

    public void setMaxMarks(Double maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setScoredMarks(Float scoredMarks) {
        this.scoredMarks = scoredMarks;
    }

    public void setType(String type) {
        this.type = type;
    }
}
