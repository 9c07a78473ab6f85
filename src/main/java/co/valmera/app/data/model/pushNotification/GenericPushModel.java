/*
 * Holds the payload of a generic push notification. It carries title and body text, an optional
 * action button, a URL to open in or out of the app, an optional picture, a promotional marker, a
 * type string and a deeplink. Gson fills it from the JSON keys named in each @SerializedName, and
 * nothing is validated, so any key missing from the payload leaves its field null or 0. The
 * setters only store values and change no other field.
 */
package co.valmera.app.data.model.pushNotification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericPushModel {

    @SerializedName("ceSecretKey")
    @Expose
    private String ceSecretKey;

    @SerializedName("titleText")
    @Expose
    private String titleText;

    @SerializedName("contentText")
    @Expose
    private String contentText;

    /**
     * Kept as an int rather than a boolean, as are openLinkExternally, showPicture and
     * isPromotional, so callers test the number themselves.
     */
    @SerializedName("showActionButton")
    @Expose
    private int showActionButton;

    @SerializedName("actionButtonText")
    @Expose
    private String actionButtonText;

    /**
     * Stored as raw text with no URL parsing or format check, so a malformed or null value reaches
     * whoever calls getOpenUrl.
     */
    @SerializedName("openUrl")
    @Expose
    private String openUrl;

    @SerializedName("openLinkExternally")
    @Expose
    private int openLinkExternally;

    @SerializedName("showPicture")
    @Expose
    private int showPicture;

    @SerializedName("pictureUrl")
    @Expose
    private String pictureUrl;

    @SerializedName("isPromotional")
    @Expose
    private int isPromotional;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Kept apart from openUrl: the two are separate keys, and neither falls back to the other in
     * this class.
     */
    @SerializedName("deeplink")
    @Expose
    private String deeplink;

    public String getCeSecretKey() {
        return ceSecretKey;
    }

    public void setCeSecretKey(String ceSecretKey) {
        this.ceSecretKey = ceSecretKey;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public int getShowActionButton() {
        return showActionButton;
    }

    public void setShowActionButton(int showActionButton) {
        this.showActionButton = showActionButton;
    }

    public String getActionButtonText() {
        return actionButtonText;
    }

    public void setActionButtonText(String actionButtonText) {
        this.actionButtonText = actionButtonText;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public int getOpenLinkExternally() {
        return openLinkExternally;
    }

    public void setOpenLinkExternally(int openLinkExternally) {
        this.openLinkExternally = openLinkExternally;
    }

    public int getShowPicture() {
        return showPicture;
    }

    public void setShowPicture(int showPicture) {
        this.showPicture = showPicture;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getIsPromotional() {
        return isPromotional;
    }

    public void setIsPromotional(int isPromotional) {
        this.isPromotional = isPromotional;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
