/*
 * Models one enquiry record received from the server, with Gson annotations mapping JSON keys onto
 * fields, and lets it cross Android component boundaries as a Parcel. Several keys land in fields
 * with other names: followUpType, followUpAt and followUpStatus fill recentFollowUpType,
 * recentFollowUpTime and recentFollowUpStatus. Each enquiry can carry a nested list of
 * EnquiryActivity objects, which is parceled as a typed list through that class's CREATOR. The
 * Parcel constructor and writeToParcel must handle every field in the same order and with the same
 * types, or later fields are read from the wrong bytes.
 */
package co.valmera.app.data.model.enquiry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Enquiry implements Parcelable {

    /**
     * Android finds this static field by name to rebuild Enquiry objects and arrays from a Parcel.
     */
    public final static Creator<Enquiry> CREATOR = new Creator<Enquiry>() {
        @Override
        public Enquiry createFromParcel(Parcel parcel) {
            return new Enquiry(parcel);
        }

        @Override
        public Enquiry[] newArray(int size) {
            return new Enquiry[size];
        }
    };

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("subject")
    @Expose
    private String subject;

    @SerializedName("source")
    @Expose
    private String source;

    @SerializedName("notes")
    @Expose
    private String notes;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * The JSON key and the Java name differ here and in the next two fields, so searching the code
     * for one name will not find the other.
     */
    @SerializedName("followUpType")
    @Expose
    private String recentFollowUpType;

    @SerializedName("followUpAt")
    @Expose
    private String recentFollowUpTime;

    @SerializedName("followUpStatus")
    @Expose
    private String recentFollowUpStatus;

    @SerializedName("createdByName")
    @Expose
    private String createdByName;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("batchData")
    @Expose
    private String batchData;

    /**
     * Defaults to -1, so an enquiry made with the no-argument constructor, or deserialized from
     * JSON without tutorId, is kept apart from a real id. The Parcel constructor overwrites it
     * with the parceled value.
     */
    @SerializedName("tutorId")
    @Expose
    private int tutorId = -1;

    @SerializedName("modifiedAt")
    @Expose
    private String modifiedAt;

    @SerializedName("enquiryDate")
    @Expose
    private String enquiryDate;

    @SerializedName("assignedLead")
    @Expose
    private String assignedLead;

    @SerializedName("assignedLeadName")
    @Expose
    private String assignedLeadName;

    private int sendSms;

    private boolean selected;

    /**
     * This list has no JSON mapping and may be null. It is parceled with writeTypedList, so a null
     * list stays null after a round trip.
     */
    private ArrayList<EnquiryActivity> enquiryActivities;

    /**
     * Field order mirrors writeToParcel exactly: id, the string fields, tutorId, more strings, the
     * selected byte, sendSms, and then the activity list.
     */
    public Enquiry(Parcel in) {
        id = in.readInt();
        name = in.readString();
        mobile = in.readString();
        subject = in.readString();
        source = in.readString();
        notes = in.readString();
        status = in.readString();
        recentFollowUpType = in.readString();
        recentFollowUpTime = in.readString();
        recentFollowUpStatus = in.readString();
        createdByName = in.readString();
        createdAt = in.readString();
        batchData = in.readString();
        tutorId = in.readInt();
        modifiedAt = in.readString();
        enquiryDate = in.readString();
        assignedLead = in.readString();
        assignedLeadName = in.readString();
        selected = in.readByte() != 0;
        sendSms = in.readInt();
        // createTypedArrayList rebuilds each element through EnquiryActivity.CREATOR and returns
        // null if a null list was written.
        enquiryActivities = in.createTypedArrayList(EnquiryActivity.CREATOR);
    }

    /**
     * Used when fields are filled through setters; it leaves tutorId at -1 and every other field
     * at its Java default.
     */
    public Enquiry() {

    }

    public String getAssignedLead() {
        return assignedLead;
    }

    public String getAssignedLeadName() {
        return assignedLeadName;
    }

    public String getBatchData() {
        return batchData;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it affect this enquiry.
     */
    public ArrayList<EnquiryActivity> getEnquiryActivities() {
        return enquiryActivities;
    }

    public String getEnquiryDate() {
        return enquiryDate;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getRecentFollowUpStatus() {
        return recentFollowUpStatus;
    }

    public String getRecentFollowUpTime() {
        return recentFollowUpTime;
    }

    public String getRecentFollowUpType() {
        return recentFollowUpType;
    }

    public int getSendSms() {
        return sendSms;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getTutorId() {
        return tutorId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAssignedLead(String assignedLead) {
        this.assignedLead = assignedLead;
    }

    public void setAssignedLeadName(String assignedLeadName) {
        this.assignedLeadName = assignedLeadName;
    }

    public void setBatchData(String batchData) {
        this.batchData = batchData;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public void setEnquiryActivities(ArrayList<EnquiryActivity> enquiryActivities) {
        this.enquiryActivities = enquiryActivities;
    }

    public void setEnquiryDate(String enquiryDate) {
        this.enquiryDate = enquiryDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRecentFollowUpStatus(String recentFollowUpStatus) {
        this.recentFollowUpStatus = recentFollowUpStatus;
    }

    public void setRecentFollowUpTime(String recentFollowUpTime) {
        this.recentFollowUpTime = recentFollowUpTime;
    }

    public void setRecentFollowUpType(String recentFollowUpType) {
        this.recentFollowUpType = recentFollowUpType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSendSms(int sendSms) {
        this.sendSms = sendSms;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(mobile);
        parcel.writeString(subject);
        parcel.writeString(source);
        parcel.writeString(notes);
        parcel.writeString(status);
        parcel.writeString(recentFollowUpType);
        parcel.writeString(recentFollowUpTime);
        parcel.writeString(recentFollowUpStatus);
        parcel.writeString(createdByName);
        parcel.writeString(createdAt);
        parcel.writeString(batchData);
        parcel.writeInt(tutorId);
        parcel.writeString(modifiedAt);
        parcel.writeString(enquiryDate);
        parcel.writeString(assignedLead);
        parcel.writeString(assignedLeadName);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeInt(sendSms);
        // Must stay last to match the Parcel constructor; each element is written by its own
        // writeToParcel.
        parcel.writeTypedList(enquiryActivities);
    }
}
