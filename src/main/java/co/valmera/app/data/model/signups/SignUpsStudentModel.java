/*
 * Holds one signed-up student from the sign-ups list. Gson fills the exposed fields from JSON. The
 * object can also travel through an Android Parcel: writeToParcel writes the base fields and then
 * this class's fields, and the Parcel constructor reads them back in the same order. The selection
 * flag is local UI state: it has no JSON mapping, but it is parceled.
 */
package co.valmera.app.data.model.signups;

import android.os.Parcel;
import android.os.Parcelable;

import co.valmera.app.data.model.base.UserBaseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpsStudentModel extends UserBaseModel {

    @Expose
    @SerializedName("batchCount")
    private int batchCount;

    @Expose
    @SerializedName("created")
    private String createdDate;

    /**
     * Not annotated, so Gson never sets it from a response. It starts false, and only setSelected
     * or a Parcel changes it.
     */
    private boolean isSelected;

    @Expose
    @SerializedName("descriptionText")
    private String descriptionText;

    /**
     * Carried as an int rather than a boolean, exactly as the JSON supplies it.
     */
    @Expose
    @SerializedName("isNew")
    private int isNew;

    public int getBatchCount() {
        return batchCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public int getIsNew() {
        return isNew;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Reads must come after super(in) and follow writeToParcel's order exactly. Any mismatch would
     * shift every later value.
     */
    public SignUpsStudentModel(Parcel in) {
        super(in);
        batchCount = in.readInt();
        createdDate = in.readString();
        // Parcel has no boolean primitive here, so the flag travels as one byte: 1 for true, 0 for
        // false.
        isSelected = in.readByte() != 0;
        descriptionText = in.readString();
        isNew = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(batchCount);
        dest.writeString(createdDate);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(descriptionText);
        dest.writeInt(isNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SignUpsStudentModel> CREATOR = new Parcelable.Creator<SignUpsStudentModel>() {
        @Override
        public SignUpsStudentModel createFromParcel(Parcel in) {
            return new SignUpsStudentModel(in);
        }

        @Override
        public SignUpsStudentModel[] newArray(int size) {
            return new SignUpsStudentModel[size];
        }
    };

}
