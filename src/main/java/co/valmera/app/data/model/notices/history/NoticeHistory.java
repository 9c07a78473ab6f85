/*
 * Models one entry in a notice's history: its text, creation time, author data, status flags and a
 * list of Attachment objects, filled by Gson from JSON. For Parcel transfer, writeToParcel and the
 * Parcel constructor move all nine fields in the same order. The attachment list sits behind a
 * presence byte, so null and empty lists stay distinct. Each attachment is written through its own
 * Parcelable code, so only the fields that Attachment parcels survive.
 */
package co.valmera.app.data.model.notices.history;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import utils.AppConstants;

public class NoticeHistory implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Defaults to -1 when the JSON has no "status" key.
     */
    @Expose
    @SerializedName("status")
    private int status = -1;

    /**
     * When absent from the JSON, this stays at the NO value of AppConstants.YesNo.
     */
    @Expose
    @SerializedName("isEditable")
    private int isEditable = AppConstants.YesNo.NO.getValue();

    public int getIsEditable() {
        return isEditable;
    }

    public void setIsEditable(int isEditable) {
        this.isEditable = isEditable;
    }

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("attachment")
    private ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * Filled from the JSON key "createdAt" and kept as the raw string, without parsing.
     */
    @Expose
    @SerializedName("createdAt")
    private String time;

    @Expose
    @SerializedName("tutorName")
    private String tutorName;

    @Expose
    @SerializedName("userId")
    private String userId;

    @Expose
    @SerializedName("createdBy")
    private int createdByUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCreatedByUser() {
        return createdByUser;
    }

    public void setCreatedByUser(int createdByUser) {
        this.createdByUser = createdByUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoticeHistory> CREATOR = new Creator<NoticeHistory>() {
        @Override
        public NoticeHistory createFromParcel(Parcel in) {
            return new NoticeHistory(in);
        }

        @Override
        public NoticeHistory[] newArray(int size) {
            return new NoticeHistory[size];
        }
    };

    /**
     * Must read in writeToParcel's order. A flag byte of 0x01 means a list follows and is read
     * with Attachment's class loader so its CREATOR can be found. Any other byte yields a null
     * list, not an empty one, so callers of getAttachments must handle null after unparceling.
     */
    public NoticeHistory(Parcel in) {
        description = in.readString();
        id = in.readInt();
        if (in.readByte() == 0x01) {
            attachments = new ArrayList<>();
            in.readList(attachments, Attachment.class.getClassLoader());
        } else {
            attachments = null;
        }
        time = in.readString();
        tutorName = in.readString();
        userId = in.readString();
        createdByUser = in.readInt();
        status = in.readInt();
        isEditable = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(description);
        dest.writeInt(id);

        // The presence byte comes before the list so the reader knows whether to call readList.
        // writeList stores each Attachment through its own writeToParcel.
        if (attachments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(attachments);
        }
        dest.writeString(time);
        dest.writeString(tutorName);
        dest.writeString(userId);
        dest.writeInt(createdByUser);
        dest.writeInt(status);
        dest.writeInt(isEditable);
    }

    public NoticeHistory() {

    }
}
