package co.valmera.app.data.model.tutordashboard;

import ls.a_2;
import ls.c_2;

/**
 * All the primitive counters read as 0 when their key is missing, so zero can't be told apart from
 * absent.
 */
public class TutorDashboard {

    @a_2
    @c_2("students")
    private int students;

    @a_2
    @c_2("media")
    private int media;

    @a_2
    @c_2("tests")
    private int tests;

    @a_2
    @c_2("batches")
    private int batches;

    @a_2
    @c_2("classes")
    private int classes;

    @a_2
    @c_2("attendances")
    private int attendances;

    /**
     * The coin totals and the live video credit are strings, while projectedCoins is a double, so
     * convert the strings before comparing them with projectedCoins.
     */
    @a_2
    @c_2("totalCoins")
    private String totalCoins;

    @a_2
    @c_2("sms")
    private int sms;

    @a_2
    @c_2("signedUpStudents")
    private int signedUpStudents;

    @a_2
    @c_2("projectedCoins")
    private double projectedCoins;

    /**
     * Stored as an int, so a missing key reads as 0.
     */
    @a_2
    @c_2("projectedTrend")
    private int projectedTrend;

    @a_2
    @c_2("liveVideoCreditLeft")
    private String liveVideoCreditLeft;

    @a_2
    @c_2("lastMonthCoins")
    private String lastMonthCoins;

    /**
     * Int flag where 0 is also the value for a missing key.
     */
    @a_2
    @c_2("isLiveClassEnabled")
    private int isLiveClassEnabled;

    /**
     * totalSMS is a long, while sms above is an int. The JSON key is totalSms, which differs in
     * case from the field name.
     */
    @a_2
    @c_2("totalSms")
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
