package co.valmera.app.data.model.chat;

import ls.a_2;
import ls.c_2;

/**
 * Holds one chat contact as mapped from JSON by the field annotations; each field's JSON key is
 * the string in its annotation, so renaming a Java field does not change the wire format.
 */
public class ChatContact {

    @a_2
    @c_2("batchData")
    private String batchData;

    @a_2
    @c_2("imageUrl")
    private String imageUrl;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("userId")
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
