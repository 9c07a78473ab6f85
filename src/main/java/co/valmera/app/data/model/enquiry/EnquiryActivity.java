/*
 * Models one follow-up activity on an enquiry, which Gson reads from JSON and Android passes
 * between components as a Parcel. Two fields take JSON keys that differ from their Java names:
 * time fills endTime and createdBy fills createdByTutorId. Enquiry parcels a list of these through
 * CREATOR, so this class's Parcel layout sits nested inside Enquiry's, and any change to it moves
 * the bytes that Enquiry reads after the list.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnquiryActivity implements Parcelable {

    public final static Creator<EnquiryActivity> CREATOR = new Creator<EnquiryActivity>() {
        @Override
        public EnquiryActivity createFromParcel(Parcel parcel) {
            return new EnquiryActivity(parcel);
        }

        @Override
        public EnquiryActivity[] newArray(int size) {
            return new EnquiryActivity[size];
        }
    };

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("time")
    @Expose
    private String endTime;

    @SerializedName("enquiryId")
    @Expose
    private int enquiryId;

    /**
     * Holds an integer id under the JSON key createdBy, not a display name.
     */
    @SerializedName("createdBy")
    @Expose
    private int createdByTutorId;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("batchData")
    @Expose
    private String batchData;

    public EnquiryActivity() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, type, status, endTime, enquiryId,
     * createdByTutorId, createdAt, batchData. Both methods must change together.
     */
    public EnquiryActivity(Parcel in) {
        id = in.readInt();
        type = in.readString();
        status = in.readString();
        endTime = in.readString();
        enquiryId = in.readInt();
        createdByTutorId = in.readInt();
        createdAt = in.readString();
        batchData = in.readString();
    }

    /**
     * batchData has a getter but no setter, so only Gson or the Parcel constructor fills it.
     */
    public String getBatchData() {
        return batchData;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedByTutorId() {
        return createdByTutorId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getEnquiryId() {
        return enquiryId;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedByTutorId(int createdByTutorId) {
        this.createdByTutorId = createdByTutorId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEnquiryId(int enquiryId) {
        this.enquiryId = enquiryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeString(status);
        parcel.writeString(endTime);
        parcel.writeInt(enquiryId);
        parcel.writeInt(createdByTutorId);
        parcel.writeString(createdAt);
        parcel.writeString(batchData);
    }
}
