/*
 * Holds one history entry for an enquiry as read by Gson: a title, message text, creator id,
 * assignee and timestamps. Most setters return this, so an entry built in code can be chained in
 * one expression. setAssignee returns nothing, so it must be a separate statement.
 */
package co.valmera.app.data.model.enquiry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnquiryHistory {

    @SerializedName("enquiryId")
    @Expose
    private int enquiryId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("messageText")
    @Expose
    private String messageText;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    /**
     * An integer creator id, whereas Enquiry exposes a createdByName string instead.
     */
    @SerializedName("createdBy")
    @Expose
    private int createdBy;

    @SerializedName("assignee")
    @Expose
    private String assignee;

    @SerializedName("id")
    @Expose
    private int id;

    public int getEnquiryId() {
        return enquiryId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public int getId() {
        return id;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    /**
     * Returns this so calls chain, for example new
     * EnquiryHistory().setEnquiryId(5).setTitle(title).
     */
    public EnquiryHistory setId(int id) {
        this.id = id;
        return this;
    }

    public EnquiryHistory setEnquiryId(int enquiryId) {
        this.enquiryId = enquiryId;
        return this;
    }

    public EnquiryHistory setTitle(String title) {
        this.title = title;
        return this;
    }

    public EnquiryHistory setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public EnquiryHistory setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public EnquiryHistory setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
        return this;
    }
}
