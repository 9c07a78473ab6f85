/*
 * Holds one chat contact read from JSON by Gson, where each field binds to the key named in its
 * @SerializedName, and the getters and setters only read and write those fields with no checks.
 */
package co.valmera.app.data.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatContact {

    @Expose
    @SerializedName("batchData")
    private String batchData;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * A primitive int, so a reply with no userId key leaves it at 0 rather than null.
     */
    @Expose
    @SerializedName("userId")
    private int userId;

    public String getBatchData() {
        return batchData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int getUserId() {
        return userId;
    }

    public void setBatchData(String batchData) {
        this.batchData = batchData;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
