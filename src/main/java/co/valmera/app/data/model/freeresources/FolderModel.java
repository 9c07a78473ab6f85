/*
 * Holds one folder entry as Gson maps it from JSON, field by field through each @SerializedName
 * key, with plain getters and setters and no logic of its own. Lists of these arrive inside
 * MultilevelFolderResponse.MultilevelFolder, and the tags reuse the shared NameId pair type.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.NameId;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FolderModel {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("createdBy")
    @Expose
    private int createdBy;

    /**
     * Timestamps are kept as the raw JSON strings; nothing here parses or checks their format.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("modifiedAt")
    @Expose
    private String modifiedAt;

    /**
     * Kept as an int from JSON rather than a boolean; no value range is enforced here.
     */
    @SerializedName("isActive")
    @Expose
    private int isActive;

    @SerializedName("orgId")
    @Expose
    private int orgId;

    @SerializedName("createdByName")
    @Expose
    private String createdByName;

    @SerializedName("tags")
    @Expose
    private ArrayList<NameId> tags;

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public int getId() {
        return id;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getName() {
        return name;
    }

    public int getOrgId() {
        return orgId;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this model; it is
     * null when the JSON had no tags key.
     */
    public ArrayList<NameId> getTags() {
        return tags;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setTags(ArrayList<NameId> tags) {
        this.tags = tags;
    }
}
