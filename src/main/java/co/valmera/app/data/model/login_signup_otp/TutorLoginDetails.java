/*
 * Adds tutor-only login fields to the shared UserLoginDetails data: experience, qualification,
 * premium plan details, the caretaker flag and permissions, and the upgrade model.
 * parseUserDetailsV2 builds it for the TUTOR user type but fills only the id, qualification,
 * experience and premium fields. The caretaker fields and upgradeToProModel stay at their defaults
 * on that path and are filled by Gson mapping or by the setters.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.CaretakerPermissionsModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorLoginDetails extends UserLoginDetails {

    /**
     * Public so parseUserDetailsV2 can read the same keys; CARETAKER_PERMISSIONS, IS_CARETAKER and
     * UPGRADE_TO_PRO are not read by parseUserDetailsV2.
     */
    public static final String CARETAKER_PERMISSIONS = "caretakerPermissions";
    public static final String EXPERIENCE_KEY = "experience";
    public static final String IS_CARETAKER = "isCaretaker";
    public static final String PREMIUM_EXPIRY_KEY = "premiumExpiry";
    public static final String PREMIUM_STATUS_KEY = "premiumStatus";
    public static final String PREMIUM_TYPE_KEY = "premiumType";
    public static final String QUALIFICATION_KEY = "qualification";
    public static final String TUTOR_ID_KEY = "tutorId";
    public static final String UPGRADE_TO_PRO = "upgradeToPro";

    /**
     * parseUserDetailsV2 stores -1 when the JSON value is null, so -1 here marks a null input.
     */
    @SerializedName(EXPERIENCE_KEY)
    @Expose
    private int experience;

    /**
     * A boxed Long so a JSON null can stay null; parseUserDetailsV2 reads it with getAsLong, so a
     * numeric string such as "12345" also converts.
     */
    @SerializedName(PREMIUM_EXPIRY_KEY)
    @Expose
    private Long premiumExpiry;

    /**
     * Set to -1 by parseUserDetailsV2 when the JSON value is null.
     */
    @SerializedName(PREMIUM_STATUS_KEY)
    @Expose
    private int premiumStatus;

    @SerializedName(PREMIUM_TYPE_KEY)
    @Expose
    private String premiumType;

    @SerializedName(QUALIFICATION_KEY)
    @Expose
    private String qualification;

    @SerializedName(TUTOR_ID_KEY)
    @Expose
    private int tutorId;

    /**
     * Kept as an int flag, not a boolean; parseUserDetailsV2 never sets it, so on that path it
     * stays 0.
     */
    @SerializedName(IS_CARETAKER)
    @Expose
    private int isCaretaker;

    @SerializedName(CARETAKER_PERMISSIONS)
    @Expose
    private CaretakerPermissionsModel caretakerPermissions;

    @SerializedName(UPGRADE_TO_PRO)
    @Expose
    private UpgradeToProModel upgradeToProModel;

    public CaretakerPermissionsModel getCaretakerPermissions() {
        return caretakerPermissions;
    }

    public int getExperience() {
        return experience;
    }

    public int getIsCaretaker() {
        return isCaretaker;
    }

    public Long getPremiumExpiry() {
        return premiumExpiry;
    }

    public int getPremiumStatus() {
        return premiumStatus;
    }

    public String getPremiumType() {
        return premiumType;
    }

    public String getQualification() {
        return qualification;
    }

    public int getTutorId() {
        return tutorId;
    }

    public UpgradeToProModel getUpgradeToProModel() {
        return upgradeToProModel;
    }

    public void setCaretakerPermissions(CaretakerPermissionsModel caretakerPermissions) {
        this.caretakerPermissions = caretakerPermissions;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setIsCaretaker(int isCaretaker) {
        this.isCaretaker = isCaretaker;
    }

    public void setPremiumExpiry(Long premiumExpiry) {
        this.premiumExpiry = premiumExpiry;
    }

    public void setPremiumStatus(int premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public void setPremiumType(String premiumType) {
        this.premiumType = premiumType;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public void setUpgradeToProModel(UpgradeToProModel upgradeToProModel) {
        this.upgradeToProModel = upgradeToProModel;
    }
}
