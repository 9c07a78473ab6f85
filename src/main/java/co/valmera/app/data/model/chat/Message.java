/*
 * Represents one chat message that Gson fills from JSON keys such as messageText and senderUserId,
 * and that Android can carry in a Parcel, including as a Conversation's lastMessage. writeToParcel
 * and the Parcel constructor share one fixed order: id, sender id, sender name, text, type,
 * attachment URL, creation time. The MESSAGE_TYPE enum maps each constant to a lowercase string,
 * while messageType itself is stored as a plain string.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class to represent each message details .
 */
public class Message implements Parcelable {

    /**
     * Starts as an empty string, so a message built with the empty constructor, or parsed from
     * JSON lacking this key, reads "" rather than null; an explicit JSON null or a setter call can
     * still make it null.
     */
    @Expose
    @SerializedName("messageText")
    private String message = "";

    /**
     * Same empty-string default as the text, for messages that arrive without an attachmentUrl
     * key.
     */
    @Expose
    @SerializedName("attachmentUrl")
    private String attachmentUrl = "";

    @Expose
    @SerializedName("_messageId")
    private String messageId;

    /**
     * Primitive int, so a missing senderUserId key leaves 0.
     */
    @Expose
    @SerializedName("senderUserId")
    private int senderId;

    @Expose
    @SerializedName("senderName")
    private String senderName;

    @Expose
    @SerializedName("messageType")
    private String messageType;

    @Expose
    @SerializedName("messageCreatedAt")
    private String messageCreatedAt;

    /**
     * Keeps the field defaults: empty text and attachment URL, other strings null, sender id 0.
     */
    public Message() {
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageCreatedAt() {
        return messageCreatedAt;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageCreatedAt(String messageCreatedAt) {
        this.messageCreatedAt = messageCreatedAt;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor must read back in this same order, because a parcel holds values
        // by position with no field names.
        out.writeString(this.messageId);
        out.writeInt(this.senderId);
        out.writeString(this.senderName);
        out.writeString(this.message);
        out.writeString(this.messageType);
        out.writeString(this.attachmentUrl);
        out.writeString(this.messageCreatedAt);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Overwrites the empty-string defaults with what was parcelled, so a null written by
     * writeToParcel comes back as null here.
     */
    public Message(Parcel in) {
        this.messageId = in.readString();
        this.senderId = in.readInt();
        this.senderName = in.readString();
        this.message = in.readString();
        this.messageType = in.readString();
        this.attachmentUrl = in.readString();
        this.messageCreatedAt = in.readString();
    }

    /**
     * Each constant stores its lowercase string and toString returns it, so printing or
     * concatenating TEXT yields "text" rather than the constant name.
     */
    public enum MESSAGE_TYPE {
        TEXT("text"),
        INFO("info"),
        MULTIMEDIA("multimedia");

        private String name;

        private MESSAGE_TYPE(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
