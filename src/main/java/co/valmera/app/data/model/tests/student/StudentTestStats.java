/*
 * Holds one student's result for a test as Gson reads it from JSON. SerializedName ties each field
 * to a JSON key, so the key decides what is read, not the Java name. When a key is missing,
 * primitive int fields stay 0 and boxed or String fields stay null. Getters and setters pass
 * values through unchanged, except getIsEvaluated, which turns a missing flag into false.
 */
package co.valmera.app.data.model.tests.student;

import co.valmera.app.data.model.tests.TestSections;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentTestStats {

    @Expose
    @SerializedName("rank")
    private int rank;

    /**
     * The JSON key is resultVisibilityTime, not resultTime. Renaming this field is harmless, but
     * editing the annotation changes which key is read. The time is kept as an unparsed string.
     */
    @Expose
    @SerializedName("resultVisibilityTime")
    private String resultTime;

    /**
     * The explicit null is the same as the default for a Double. Null here and in the next two
     * fields means the response had no value, so callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("avgMarks")
    private Double avgMarks = null;

    @Expose
    @SerializedName("maxScoredMarks")
    private Double maxScoredMarks = null;

    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks = null;

    /**
     * Boxed, so a missing key leaves null instead of false; the getter folds that null into false.
     */
    @Expose
    @SerializedName("isEvaluated")
    private Boolean isEvaluated;

    @Expose
    @SerializedName("studentTestId")
    private String studentTestId;

    /**
     * A Float, unlike the Double mark fields above, so comparing it with avgMarks or maxMarks
     * needs a null check and a widening step.
     */
    @Expose
    @SerializedName("scoredMarks")
    private Float scoredMarks;

    @Expose
    @SerializedName("yourGrade")
    private String studentObtainedGrade;

    @Expose
    @SerializedName("avgGrade")
    private String avgGrade;

    /**
     * Filled from the timeTaken key and kept as text, like avgTimeTaken, so any duration
     * arithmetic needs parsing first.
     */
    @Expose
    @SerializedName("timeTaken")
    private String studentTimeTaken;

    @Expose
    @SerializedName("avgTimeTaken")
    private String avgTimeTaken;

    @Expose
    @SerializedName("submissionTime")
    private String submissionTime;

    @Expose
    @SerializedName("solutionUrl")
    private String solutionUrl;

    /**
     * These three flags are ints, not booleans, and read as 0 when absent; this class passes them
     * through as sent.
     */
    @Expose
    @SerializedName("isResultVisible")
    private int isResultVisible;

    @Expose
    @SerializedName("isResultViaSms")
    private int isResultViaSms;

    @Expose
    @SerializedName("isSectionsEnabled")
    private int isSectionsEnabled;

    /**
     * Filled from the sections key and null when that key is absent. The getter returns this same
     * list, so changes made through it alter the model.
     */
    @Expose
    @SerializedName("sections")
    private ArrayList<TestSections> sectionsList;

    public String getAvgGrade() {
        return avgGrade;
    }

    public Double getAvgMarks() {
        return avgMarks;
    }

    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }

    /**
     * Null-safe unboxing: null and false both give false, and only a stored true gives true, so
     * this never throws when the key was missing.
     */
    public boolean getIsEvaluated() {
        return isEvaluated != null && isEvaluated;
    }

    public int getIsResultViaSms() {
        return isResultViaSms;
    }

    public int getIsResultVisible() {
        return isResultVisible;
    }

    public int getIsSectionsEnabled() {
        return isSectionsEnabled;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getMaxScoredMarks() {
        return maxScoredMarks;
    }

    public int getRank() {
        return rank;
    }

    public String getResultTime() {
        return resultTime;
    }

    public Float getScoredMarks() {
        return scoredMarks;
    }

    public ArrayList<TestSections> getSectionsList() {
        return sectionsList;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public String getStudentObtainedGrade() {
        return studentObtainedGrade;
    }

    public String getStudentTestId() {
        return studentTestId;
    }

    public String getStudentTimeTaken() {
        return studentTimeTaken;
    }

    public String getSubmissionTime() {
        return submissionTime;
    }

    public void setAvgGrade(String avgGrade) {
        this.avgGrade = avgGrade;
    }

    public void setAvgMarks(Double avgMarks) {
        this.avgMarks = avgMarks;
    }

    public void setAvgTimeTaken(String avgTimeTaken) {
        this.avgTimeTaken = avgTimeTaken;
    }

    /**
     * Takes a primitive, so after any call the field can no longer be null.
     */
    public void setIsEvaluated(boolean isEvaluated) {
        this.isEvaluated = isEvaluated;
    }

    public void setIsResultViaSms(int isResultViaSms) {
        this.isResultViaSms = isResultViaSms;
    }

    public void setIsResultVisible(int isResultVisible) {
        this.isResultVisible = isResultVisible;
    }

    public void setIsSectionsEnabled(int isSectionsEnabled) {
        this.isSectionsEnabled = isSectionsEnabled;
    }

    public void setMaxMarks(Double maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setMaxScoredMarks(Double maxScoredMarks) {
        this.maxScoredMarks = maxScoredMarks;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setResultTime(String resultTime) {
        this.resultTime = resultTime;
    }

    public void setScoredMarks(Float scoredMarks) {
        this.scoredMarks = scoredMarks;
    }

    public void setSectionsList(ArrayList<TestSections> sectionsList) {
        this.sectionsList = sectionsList;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    public void setStudentObtainedGrade(String studentObtainedGrade) {
        this.studentObtainedGrade = studentObtainedGrade;
    }

    public void setStudentTestId(String studentTestId) {
        this.studentTestId = studentTestId;
    }

    public void setStudentTimeTaken(String studentTimeTaken) {
        this.studentTimeTaken = studentTimeTaken;
    }

    public void setSubmissionTime(String submissionTime) {
        this.submissionTime = submissionTime;
    }
}
