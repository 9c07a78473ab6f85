/*
 * Extends Question with per-attempt state: whether it was attempted, marked for review or judged
 * correct, and the time taken. Gson fills the exposed fields from JSON. The Parcelable methods
 * append these fields after whatever Question writes, so the constructor reads the superclass
 * fields, the review flag, the correctness byte, the duration and the attempt flag in that same
 * sequence. Changing one side alone shifts every later read.
 */
package co.valmera.app.data.model.cms.question;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SingleQuestion extends Question {

    public static final Parcelable.Creator<SingleQuestion> CREATOR = new Parcelable.Creator<SingleQuestion>() {
        @Override
        public SingleQuestion createFromParcel(Parcel source) {
            return new SingleQuestion(source);
        }

        @Override
        public SingleQuestion[] newArray(int size) {
            return new SingleQuestion[size];
        }
    };
    @Expose
    @SerializedName("isAttempted")
    private boolean isAttempted;
    /**
     * Has no JSON annotations, so Gson leaves it false and only the parcel keeps its value.
     */
    private boolean isMarkedForReview;
    /**
     * Null means not yet judged; writeToParcel encodes it as byte 2, and the constructor maps 2
     * back to null and any other nonzero byte to true.
     */
    @Expose
    @SerializedName("isCorrect")
    private Boolean isCorrect;
    /**
     * Read from the JSON key timeTaken.
     */
    @Expose
    @SerializedName("timeTaken")
    private long duration;

    public SingleQuestion() {
    }

    public SingleQuestion(Parcel in) {
        super(in);
        isMarkedForReview = in.readByte() != 0;
        byte tmpCorrect = in.readByte();
        isCorrect = tmpCorrect == 2 ? null : tmpCorrect != 0;
        duration = in.readLong();
        isAttempted = in.readByte() != 0;
    }

    public Boolean getCorrect() {
        return isCorrect;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isAttempted() {
        return isAttempted;
    }

    public boolean isMarkedForReview() {
        return isMarkedForReview;
    }

    public void setAttempted(boolean attempted) {
        isAttempted = attempted;
    }

    public void setCorrect(Boolean correct) {
        isCorrect = correct;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMarkedForReview(boolean markedForReview) {
        isMarkedForReview = markedForReview;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.isMarkedForReview ? 1 : 0));
        if (this.isCorrect == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.isCorrect ? 1 : 0));
        }
        dest.writeLong(this.duration);
        dest.writeByte((byte) (this.isAttempted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
