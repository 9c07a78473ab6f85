/*
 * Holds the counters and coin figures of one dashboard payload as Gson reads them from JSON. The
 * types are mixed: most counts are int, the SMS total is long, projected coins are a double, and
 * three coin or credit figures are strings that must be parsed before any arithmetic. Missing
 * numeric keys read as 0 and missing string keys as null.
 */
package co.valmera.app.data.model.tutordashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorDashboard {

    @Expose
    @SerializedName("students")
    private int students;

    @Expose
    @SerializedName("media")
    private int media;

    @Expose
    @SerializedName("tests")
    private int tests;

    @Expose
    @SerializedName("batches")
    private int batches;

    @Expose
    @SerializedName("classes")
    private int classes;

    @Expose
    @SerializedName("attendances")
    private int attendances;

    /**
     * Kept as text, so a missing key gives null rather than 0. Combining it with lastMonthCoins or
     * projectedCoins needs parsing first.
     */
    @Expose
    @SerializedName("totalCoins")
    private String totalCoins;

    /**
     * An int, while totalSMS below is a long. Comparing or subtracting the two widens sms to long,
     * so a total above the int range stays exact.
     */
    @Expose
    @SerializedName("sms")
    private int sms;

    @Expose
    @SerializedName("signedUpStudents")
    private int signedUpStudents;

    /**
     * A double, not text like totalCoins, so it can carry fractions and never reads as null.
     */
    @Expose
    @SerializedName("projectedCoins")
    private double projectedCoins;

    /**
     * Passed through as the raw int from the response; no sign or range is enforced here.
     */
    @Expose
    @SerializedName("projectedTrend")
    private int projectedTrend;

    @Expose
    @SerializedName("liveVideoCreditLeft")
    private String liveVideoCreditLeft;

    @Expose
    @SerializedName("lastMonthCoins")
    private String lastMonthCoins;

    /**
     * An int flag rather than a boolean; a missing key reads as 0.
     */
    @Expose
    @SerializedName("isLiveClassEnabled")
    private int isLiveClassEnabled;

    /**
     * The key totalSms maps to the field totalSMS; editing the annotation changes which key is
     * read.
     */
    @Expose
    @SerializedName("totalSms")
    private long totalSMS;

    public int getAttendances() {
        return attendances;
    }

    public int getBatches() {
        return batches;
    }

    public int getClasses() {
        return classes;
    }

    public int getIsLiveClassEnabled() {
        return isLiveClassEnabled;
    }

    public String getLastMonthCoins() {
        return lastMonthCoins;
    }

    public String getLiveVideoCreditLeft() {
        return liveVideoCreditLeft;
    }

    public int getMedia() {
        return media;
    }

    public double getProjectedCoins() {
        return projectedCoins;
    }

    public int getProjectedTrend() {
        return projectedTrend;
    }

    public int getSignedUpStudents() {
        return signedUpStudents;
    }

    public int getSms() {
        return sms;
    }

    public int getStudents() {
        return students;
    }

    public int getTests() {
        return tests;
    }

    public String getTotalCoins() {
        return totalCoins;
    }

    public long getTotalSMS() {
        return totalSMS;
    }

    public void setAttendances(int attendances) {
        this.attendances = attendances;
    }

    public void setBatches(int batches) {
        this.batches = batches;
    }

    public void setClasses(int classes) {
        this.classes = classes;
    }

    public void setIsLiveClassEnabled(int isLiveClassEnabled) {
        this.isLiveClassEnabled = isLiveClassEnabled;
    }

    public void setLastMonthCoins(String lastMonthCoins) {
        this.lastMonthCoins = lastMonthCoins;
    }

    public void setLiveVideoCreditLeft(String liveVideoCreditLeft) {
        this.liveVideoCreditLeft = liveVideoCreditLeft;
    }

    public void setMedia(int media) {
        this.media = media;
    }

    public void setProjectedCoins(double projectedCoins) {
        this.projectedCoins = projectedCoins;
    }

    public void setProjectedTrend(int projectedTrend) {
        this.projectedTrend = projectedTrend;
    }

    public void setSignedUpStudents(int signedUpStudents) {
        this.signedUpStudents = signedUpStudents;
    }

    public void setSms(int sms) {
        this.sms = sms;
    }

    public void setStudents(int students) {
        this.students = students;
    }

    public void setTests(int tests) {
        this.tests = tests;
    }

    public void setTotalCoins(String totalCoins) {
        this.totalCoins = totalCoins;
    }

    public void setTotalSMS(long totalSMS) {
        this.totalSMS = totalSMS;
    }
}
