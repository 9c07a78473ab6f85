/*
 * Models a conversation that Gson fills from JSON keys such as _conversationId and lastMessage,
 * and that Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle fields in the same order: id, type, name, imageUrl, replyStatus,
 * lastMessage, then a presence byte and the participant list. The nested Message goes through
 * writeValue and readValue, and participant entries are read back with Participant's class loader.
 */
package co.valmera.app.data.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model to store information about conversation .
 * @see Message
 * @see Participant
 */

public class Conversation implements Parcelable {

    @Expose
    @SerializedName("_conversationId")
    private String id;

    @Expose
    @SerializedName("conversationType")
    private int type;

    @Expose
    @SerializedName("conversationName")
    private String name;

    @Expose
    @SerializedName("conversationImgUrl")
    private String imageUrl;

    @Expose
    @SerializedName("replyStatus")
    private int replyStatus;

    @Expose
    @SerializedName("lastMessage")
    private Message lastMessage;

    @Expose
    @SerializedName("participants")
    private ArrayList<Participant> participants;

    /**
     * Empty constructor; fields stay null or 0 until setters or Gson fill them.
     */
    public Conversation() {
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public int getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipants(ArrayList<Participant> participants) {
        this.participants = participants;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeInt(this.type);
        out.writeString(this.name);
        out.writeString(this.imageUrl);
        out.writeInt(this.replyStatus);
        // writeValue records the value's type before its data, so a null lastMessage is written as
        // well and comes back as null.
        out.writeValue(this.lastMessage);
        // A null list is marked with byte 0; a non-null list, even an empty one, gets byte 1
        // followed by its items, so the reader can tell null from empty.
        if (this.participants == null) {
            out.writeByte((byte) 0x00);
        } else {
            out.writeByte((byte) 0x01);
            out.writeList(this.participants);
        }
    }

    /**
     * Android uses this creator to rebuild Conversation objects and arrays from a parcel.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later read.
     */
    public Conversation(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.replyStatus = in.readInt();
        this.lastMessage = (Message) in.readValue(Message.class.getClassLoader());
        // Byte 1 means a list follows and is read into a fresh ArrayList; any other byte leaves
        // participants null, matching a null list on the write side.
        if ((in.readByte()) == 0x01) {
            this.participants = new ArrayList<Participant>();
            in.readList(this.participants, Participant.class.getClassLoader());
        } else {
            this.participants = null;
        }
    }
}
