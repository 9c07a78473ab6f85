package co.valmera.app.data.model.tutorStudentdetails;

import co.valmera.app.data.model.base.TestBaseModel;

import ls.a_2;
import ls.c_2;

/**
 * percentage is a primitive and reads as 0 when missing. scoredMarks is boxed and reads as null,
 * so a missing percentage looks the same as zero.
 */
public class TestPerformance extends TestBaseModel {

    @a_2
    @c_2("percentage")
    private float percentage;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("scoredMarks")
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
