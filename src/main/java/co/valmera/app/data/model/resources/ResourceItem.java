/*
 * Describes one resource item: its title, type and key, links for the content, thumbnail and
 * watermark, its creator, timing text, flags and tags. Fields map to the JSON keys in each
 * @SerializedName and are stored exactly as received. Dates and durations are not parsed and
 * nothing is validated, so keys missing from the JSON leave null or 0. Getters and setters only
 * read and write the matching field.
 */
package co.valmera.app.data.model.resources;

import co.valmera.app.data.model.base.NameId;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResourceItem {

    @Expose
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("createdBy")
    private int createdBy;
    @Expose
    @SerializedName("createdByName")
    private String createdByName;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here, so format handling is up
     * to the caller.
     */
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * Also raw text; nothing here converts it to a numeric length.
     */
    @Expose
    @SerializedName("duration")
    private String duration;
    /**
     * isLive, isHidden, speedControl and host are ints rather than booleans or enums, and no
     * allowed range is enforced.
     */
    @Expose
    @SerializedName("isLive")
    private int isLive;
    @Expose
    @SerializedName("isHidden")
    private int isHidden;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * Null when the JSON has no "tags" key, while an empty JSON array gives an empty list instead.
     */
    @Expose
    @SerializedName("tags")
    private ArrayList<NameId> tags;
    @Expose
    @SerializedName("speedControl")
    private int speedControl;
    @Expose
    @SerializedName("watermarkUrl")
    private String watermarkUrl;
    @Expose
    @SerializedName("host")
    private int host;

    @SerializedName("contentHashId")
    private String contentHashId;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item.
     */
    public ArrayList<NameId> getTags() {
        return tags;
    }

    public void setTags(ArrayList<NameId> tags) {
        this.tags = tags;
    }

    public int getSpeedControl() {
        return speedControl;
    }

    public void setSpeedControl(int speedControl) {
        this.speedControl = speedControl;
    }

    public String getWatermarkUrl() {
        return watermarkUrl;
    }

    public void setWatermarkUrl(String watermarkUrl) {
        this.watermarkUrl = watermarkUrl;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public String getContentHashId() {
        return contentHashId;
    }

    public void setContentHashId(String contentHashId) {
        this.contentHashId = contentHashId;
    }
}
