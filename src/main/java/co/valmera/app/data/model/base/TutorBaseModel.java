/*
 * Extends UserBaseModel with four tutor values. Gson fills them by their keys, and the parcel
 * carries them after all of the parent's fields.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorBaseModel extends UserBaseModel {

    @Expose @SerializedName("tutorId") private int tutorId;

    @Expose @SerializedName("experience") private int experience;

    @Expose @SerializedName("qualification") private String qualification;

    @Expose @SerializedName("premiumStatus") private int premiumStatus;

    public TutorBaseModel() {
    }

    /**
     * super(in) must run first because the parent reads its fields from the front of the parcel.
     * These four reads then follow in the same order writeToParcel appends them.
     */
    public TutorBaseModel(Parcel in) {
        super(in);
        tutorId = in.readInt();
        experience = in.readInt();
        qualification = in.readString();
        premiumStatus = in.readInt();
    }

    /**
     * Declared here so that unparceling through TutorBaseModel.CREATOR builds a TutorBaseModel.
     * The parent's CREATOR would build a plain UserBaseModel and lose these four values.
     */
    public static final Creator<TutorBaseModel> CREATOR = new Creator<TutorBaseModel>() {
        @Override
        public TutorBaseModel createFromParcel(Parcel source) {
            return new TutorBaseModel(source);
        }

        @Override
        public TutorBaseModel[] newArray(int size) {
            return new TutorBaseModel[size];
        }
    };

    public int getExperience() {
        return experience;
    }
    public int getPremiumStatus() { return premiumStatus; }

    public String getQualification() {
        return qualification;
    }

    public int getTutorId() {
        return tutorId;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setPremiumStatus(int premiumStatus) { this.premiumStatus = premiumStatus; }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    /**
     * Writes the parent's fields first, then appends the four tutor values. This sequence must
     * match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(tutorId);
        dest.writeInt(experience);
        dest.writeString(qualification);
        dest.writeInt(premiumStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
