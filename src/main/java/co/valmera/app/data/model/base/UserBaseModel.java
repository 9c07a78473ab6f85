/*
 * Holds a user's profile and permission flags, read from JSON by the Gson keys on its @Expose
 * fields and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same fields in one fixed order. TutorBaseModel appends its own values after
 * that sequence, so the order binds the subclass too. equals and hashCode are built over one
 * matching subset of fields.
 */
package co.valmera.app.data.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserBaseModel implements Parcelable {

    /**
     * Stays -1 until JSON, a parcel or setId supplies a value. Because the class has a no-arg
     * constructor, Gson keeps this initializer when the id key is absent.
     */
    @Expose @SerializedName("id") private int id = -1;

    @Expose @SerializedName("name") private String name;

    @Expose @SerializedName("email") private String email;

    @Expose @SerializedName("mobile") private String mobile;

    @Expose @SerializedName("imageUrl") private String imageUrl;

    @Expose @SerializedName("dob") private String dob;

    @Expose @SerializedName("type") private int type;

    /**
     * exists and signedUp both start at 0 and keep that value when their JSON keys are missing.
     */
    @Expose @SerializedName("exists") private int exists = 0;

    @Expose @SerializedName("signedUp") private int signedUp = 0;

    /**
     * bio, parentId, countryExt and fullMobileNo are public as well as having getters, so code can
     * assign them directly without going through setters. parentId has no setter at all.
     */
    @Expose
    @SerializedName("bio")
    public String bio;

    @Expose
    @SerializedName("parentId")
    public int parentId;

    @Expose
    @SerializedName("countryExt")
    public String countryExt;

    @Expose
    @SerializedName("isRenewalPending")
    private int isRenewalPending;

    @Expose
    @SerializedName("isSubAdmin")
    private int isSubAdmin;

    @Expose
    @SerializedName("fullMobileNo")
    public String fullMobileNo;

    @Expose
    @SerializedName("isDiySubadmin")
    private int isDiySubadmin;

    @Expose
    @SerializedName("isDiySubAdminPremiumStatus")
    private int isDiySubAdminPremiumStatus;

    @Expose
    @SerializedName("isCourseFullPermission")
    private int isCourseFullPermission;

    @Expose
    @SerializedName("isBatchFullPermission")
    private int isBatchFullPermission;

    @Expose
    @SerializedName("isFreeMaterialEnabled")
    private int isFreeMaterialEnabled;


    @Expose
    @SerializedName("isDiySubAdminSettingEnabled")
    private int isDiySubAdminSettingEnabled;

    public String unMaskedMobile = "";

    /**
     * Returns the same static CREATOR instance that the field below holds.
     */
    public static Creator<UserBaseModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android reads this static field to rebuild a UserBaseModel. TutorBaseModel declares its own
     * CREATOR so that it is rebuilt as the subclass.
     */
    public static final Creator<UserBaseModel> CREATOR = new Creator<UserBaseModel>() {
        @Override
        public UserBaseModel createFromParcel(Parcel source) {
            return new UserBaseModel(source);
        }

        @Override
        public UserBaseModel[] newArray(int size) {
            return new UserBaseModel[size];
        }
    };

    /**
     * Gson relies on this no-arg constructor, which is why initialisers such as id = -1 survive
     * deserialisation.
     */
    public UserBaseModel(){}

    /**
     * Reads in the same order writeToParcel writes. A subclass reads its own values only after
     * this constructor returns, so a new field must be added here and in writeToParcel at the same
     * position.
     */
    public UserBaseModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        imageUrl = in.readString();
        dob = in.readString();
        type = in.readInt();
        exists = in.readInt();
        signedUp = in.readInt();
        bio = in.readString();
        parentId = in.readInt();
        countryExt = in.readString();
        isRenewalPending = in.readInt();
        isSubAdmin = in.readInt();
        fullMobileNo = in.readString();
        isDiySubadmin = in.readInt();
        isDiySubAdminPremiumStatus = in.readInt();
        isCourseFullPermission = in.readInt();
        isBatchFullPermission = in.readInt();
        isFreeMaterialEnabled = in.readInt();
        isDiySubAdminSettingEnabled = in.readInt();
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getEmail() {
        return email;
    }
    public String getMobile() { return mobile; }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getDob() {
        return dob;
    }
    public int getType() { return type; }
    public int getExists() { return exists; }
    public int getSignedUp() { return signedUp; }
    public String getBio() {
        return bio;
    }
    public int getParentId() {
        return parentId;
    }
    public int getIsRenewalPending() {
        return isRenewalPending;
    }
    public int getIsSubAdmin() {
        return isSubAdmin;
    }
    public String getFullMobileNo() {return fullMobileNo;}
    /**
     * These getters drop the is prefix of their fields; for example, getDiySubadmin returns
     * isDiySubadmin. The matching setters below follow the same naming.
     */
    public int getDiySubadmin() {return isDiySubadmin;}
    public int getIsDiySubAdminPremiumStatus() {return isDiySubAdminPremiumStatus;}
    public int getCourseFullPermission() {return isCourseFullPermission;}
    public int getBatchFullPermission() { return isBatchFullPermission; }
    public int getFreeMaterialEnabled() {return isFreeMaterialEnabled;}

    public void setId(int id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setDob(String dob) {
        this.dob = dob;
    }
    public void setType(int type) { this.type = type; }
    public void setExists(int exists) {
        this.exists = exists;
    }
    public void setSignedUp(int signedUp) { this.signedUp = signedUp; }
    public void setBio(String bio) {
        this.bio = bio;
    }
    public void setIsRenewalPending (int isRenewalPending) { this.isRenewalPending = isRenewalPending; }
    public void setIsSubAdmin(int isSubAdmin) { this.isSubAdmin = isSubAdmin; }

    public String getCountryExt() {
        return countryExt;
    }
    public void setCountryExt(String countryExt) {
        this.countryExt = countryExt;
    }

    public String getUnMaskedMobile() {
        return unMaskedMobile;
    }
    public void setUnMaskedMobile(String unMaskedMobile) {
        this.unMaskedMobile = unMaskedMobile;
    }

    public void setFullMobileNo(String fullMobileNo) {this.fullMobileNo = fullMobileNo;}
    public void setDiySubadmin(int diySubadmin) {isDiySubadmin = diySubadmin;}
    public void setIsDiySubAdminPremiumStatus(int diySubAdminPremiumStatus) { this.isDiySubAdminPremiumStatus = diySubAdminPremiumStatus; }
    public void setCourseFullPermission(int courseFullPermission) { isCourseFullPermission = courseFullPermission; }
    public void setBatchFullPermission(int batchFullPermission) { isBatchFullPermission = batchFullPermission; }
    public void setFreeMaterialEnabled(int freeMaterialEnabled) {isFreeMaterialEnabled = freeMaterialEnabled;}
    public int getIsDiySubAdminSettingEnabled() {
        return isDiySubAdminSettingEnabled;
    }
    public void setIsDiySubAdminSettingEnabled(int diySubAdminSettingEnabled) {this.isDiySubAdminSettingEnabled = diySubAdminSettingEnabled;}

    /**
     * Returns 0 because none of the parceled values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that both the Parcel constructor and TutorBaseModel's
     * parceling depend on. unMaskedMobile is not written, so it does not survive a parcel round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.imageUrl);
        dest.writeString(this.dob);
        dest.writeInt(this.type);
        dest.writeInt(this.exists);
        dest.writeInt(this.signedUp);
        dest.writeString(this.bio);
        dest.writeInt(this.parentId);
        dest.writeString(this.countryExt);
        dest.writeInt(this.isRenewalPending);
        dest.writeInt(this.isSubAdmin);
        dest.writeString(this.fullMobileNo);
        dest.writeInt(this.isDiySubadmin);
        dest.writeInt(this.isDiySubAdminPremiumStatus);
        dest.writeInt(this.isCourseFullPermission);
        dest.writeInt(this.isBatchFullPermission);
        dest.writeInt(this.isFreeMaterialEnabled);
        dest.writeInt(this.isDiySubAdminSettingEnabled);
    }

    /**
     * Compares only a subset of the fields. countryExt, the Diy/permission flags,
     * isFreeMaterialEnabled and unMaskedMobile are ignored. name, email, mobile, imageUrl, dob,
     * bio and fullMobileNo are compared in a null-tolerant way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test accepts subclasses. A TutorBaseModel can therefore equal a plain
        // UserBaseModel when these base fields match, because tutor fields are not part of the
        // comparison.
        if (!(o instanceof UserBaseModel)) return false;
        UserBaseModel user = (UserBaseModel) o;
        // Primitive fields compare with ==. For example, two users with id 5 and null names on
        // both sides pass the name check.
        return getId() == user.getId() &&
                getType() == user.getType() &&
                getExists() == user.getExists() &&
                getSignedUp() == user.getSignedUp() &&
                getParentId() == user.getParentId() &&
                Objects.equals(getName(), user.getName()) &&
                Objects.equals(getEmail(), user.getEmail()) &&
                Objects.equals(getMobile(), user.getMobile()) &&
                Objects.equals(getImageUrl(), user.getImageUrl()) &&
                Objects.equals(getDob(), user.getDob()) &&
                Objects.equals(getBio(), user.getBio()) &&
                getIsRenewalPending() == user.getIsRenewalPending() &&
                getIsSubAdmin() == user.getIsSubAdmin() &&
                Objects.equals(fullMobileNo, user.getFullMobileNo());
    }

    /**
     * Hashes exactly the fourteen fields that equals compares, so equal objects get equal hashes.
     * A field added to one of the two methods must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getName(), getEmail(), getMobile(), getImageUrl(), getDob(), getType(),
                getExists(), getSignedUp(), getBio(), getParentId(), getIsRenewalPending(),
                getIsSubAdmin(), getFullMobileNo());
    }

}
