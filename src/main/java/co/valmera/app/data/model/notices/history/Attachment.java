/*
 * Holds one file attached to a notice-history entry, as it arrives in JSON and as it moves between
 * Android components in a Parcel. Gson fills the annotated fields, and the no-argument constructor
 * supplies the defaults for any key the JSON omits. Local upload state (localPath, isUploaded,
 * pathUri, failureReason) sits beside the server fields. writeToParcel and the Parcel constructor
 * carry only eight fields, in one fixed order, so the other fields come back at their initial
 * values after a parcel round trip.
 */
package co.valmera.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment implements Parcelable {

    /**
     * Starts at -1 so an attachment built locally or read without an "id" key can be told apart
     * from a server record; Gson keeps this value because it builds the object through the
     * no-argument constructor.
     */
    @Expose
    @SerializedName("id")
    public int id = -1;

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    @Expose
    @SerializedName("createdByName")
    private String createdByName;

    @Expose
    @SerializedName("format")
    private String format = "";

    @Expose
    @SerializedName("_id")
    private String _id = "";

    @Expose
    @SerializedName("url")
    private String url = "";

    @SerializedName("isNative")
    private int isNative = -1;

    @SerializedName("fileName")
    private String fileName;

    /**
     * Not written to the parcel, so it is null on any copy rebuilt from a Parcel.
     */
    private Uri pathUri;

    /**
     * localPath and isUploaded are the only local-state fields that survive parceling.
     */
    private String localPath = "";

    private int isUploaded = 0;

    @Expose
    @SerializedName("folderId")
    public int folderId;

    @Expose
    @SerializedName("isActive")
    public int isActive;

    /**
     * Reads either "public_id" or "publicId" from JSON, but Gson always writes it back under
     * "public_id".
     */
    @Expose
    @SerializedName(value = "public_id", alternate = "publicId")
    private String public_id = "";

    /**
     * Not parceled; a copy rebuilt from a Parcel gets "" again from this initializer.
     */
    private String failureReason = "";

    private String modifiedFileName;

    public String getModifiedFileName() {
        return modifiedFileName;
    }

    public void setModifiedFileName(String modifiedFileName) {
        this.modifiedFileName = modifiedFileName;
    }

    public Attachment() {
    }

    /**
     * Leaves id at -1, _id at "" and folderId and isActive at 0. Any argument passed as null stays
     * null rather than taking the "" default.
     */
    public Attachment(String format, String public_id, String url, String fileName) {
        this.format = format;
        this.public_id = public_id;
        this.url = url;
        this.fileName = fileName;
    }

    public Attachment(String format, String public_id, String url, String fileName, int folderId, int isActive) {
        this.format = format;
        this.public_id = public_id;
        this.url = url;
        this.fileName = fileName;
        this.folderId = folderId;
        this.isActive = isActive;
    }

    /**
     * Reads must follow writeToParcel's exact order: int, five strings (format, _id, public_id,
     * url, fileName), localPath, int. A mismatch shifts every later read. Fields not read here,
     * such as folderId, isActive and isNative, keep their initializer values (0, 0, -1).
     */
    public Attachment(Parcel in) {
        id = in.readInt();
        format = in.readString();
        _id = in.readString();
        public_id = in.readString();
        url = in.readString();
        fileName = in.readString();
        localPath = in.readString();
        isUploaded = in.readInt();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPublic_id() {
        return public_id;
    }

    public void setPublic_id(String public_id) {
        this.public_id = public_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getIsNative() {
        return isNative;
    }

    public void setIsNative(int isNative) {
        this.isNative = isNative;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Uri getPathUri() {
        return pathUri;
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defines the wire order that the Parcel constructor mirrors. If a field is added here, it
        // must be read back at the same position.
        dest.writeInt(id);
        dest.writeString(format);
        dest.writeString(_id);
        dest.writeString(public_id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(localPath);
        dest.writeInt(isUploaded);
    }
}
