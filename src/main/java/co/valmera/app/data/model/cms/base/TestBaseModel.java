/*
 * Adds test-wide settings to the id and name base: a duration, two instruction texts, total marks
 * and total question count, filled by Gson from JSON. Its writeToParcel and Parcel constructor
 * each call the base first, so a parcel carries id and name followed by these five values.
 */
package co.valmera.app.data.model.cms.base;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Extends the id and name base with test-wide settings; the parcel constructor restores them after
 * id and name.
 */
public class TestBaseModel extends CmsNameId {

    /**
     * Reads the five fields in the order writeToParcel writes them; reading duration as anything
     * but a long would misalign every later read.
     */
    public TestBaseModel(Parcel in) {
        super(in);
        duration = in.readLong();
        instructions = in.readString();
        systemInstructions = in.readString();
        totalMarks = in.readInt();
        totalNumberOfQuestions = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and name first, matching the super(in) call that opens the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
        dest.writeString(instructions);
        dest.writeString(systemInstructions);
        dest.writeInt(totalMarks);
        dest.writeInt(totalNumberOfQuestions);
    }

    @Expose
    @SerializedName("duration")
    private long duration;

    @Expose
    @SerializedName("instructions")
    private String instructions;

    /**
     * Binds to the JSON key sytemInstructions exactly as spelled; a key spelled any other way is
     * ignored and the field stays null.
     */
    @Expose
    @SerializedName("sytemInstructions")
    private String systemInstructions;

    @Expose
    @SerializedName("totalMarks")
    private int totalMarks;

    @Expose
    @SerializedName("totalNumberOfQuestions")
    private int totalNumberOfQuestions;

    public long getDuration() {
        return duration;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getSystemInstructions() {
        return systemInstructions;
    }

    public int getTotalMarks() {
        return totalMarks;
    }

    public int getTotalNumberOfQuestions() {
        return totalNumberOfQuestions;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setSystemInstructions(String systemInstructions) {
        this.systemInstructions = systemInstructions;
    }

    public void setTotalMarks(int totalMarks) {
        this.totalMarks = totalMarks;
    }

    public void setTotalNumberOfQuestions(int totalNumberOfQuestions) {
        this.totalNumberOfQuestions = totalNumberOfQuestions;
    }
}
