/*
 * Holds one organization's configuration as read from JSON: identity, counts, branding, links,
 * help content and a large set of feature switches, each tied to its JSON key by @SerializedName.
 * Gson fills the fields by reflection, callers read them through getters, and most fields also
 * have setters that overwrite a parsed value in place. Switches are plain ints rather than
 * booleans, and many start from AppConstants.YesNo values, -1 or 0, so a key missing from the JSON
 * leaves a known default. The object is mutable and unsynchronized, and its list getters hand out
 * the stored lists themselves. A nested HotlineModel carries the contact name, enabled flag and
 * phone number of the hotline entry.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.dynamiccards.CTAModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

import com.google.gson.annotations.SerializedName;

import utils.AppConstants;
import constants.YoutubeKeys;

/**
 * The class has only the implicit no-argument constructor, which Gson uses, so every field
 * initializer below runs first and stays in force whenever the matching JSON key is absent; a
 * field with no initializer is then left at 0, null or its type's default.
 */
public class OrganizationDetails {

    @SerializedName("apkURL")
    private String apkURL;

    /**
     * The JSON key is id while the Java field is orgId; renaming the field is harmless, but
     * editing the annotation string stops the incoming id from being read.
     */
    @Expose
    @SerializedName("id")
    private int orgId;

    @Expose
    @SerializedName("code")
    private String orgCode;

    @Expose
    @SerializedName("name")
    private String orgName;

    /**
     * Held as a String, unlike the int counts below it, so a caller needing a number must parse it
     * and handle non-numeric text itself.
     */
    @Expose
    @SerializedName("totalStudents")
    private String totalStudents;

    @Expose
    @SerializedName("totalSignedUp")
    private int totalSignedUp;

    @Expose
    @SerializedName("totalStudyMaterial")
    private int totalStudyMaterial;

    @Expose
    @SerializedName("countryISO")
    private String countryISO;

    @Expose
    @SerializedName("mobileRegex")
    private String mobileRegex;

    /**
     * With no initializer, an absent buildType reads as 0.
     */
    @Expose
    @SerializedName("buildType")
    private int buildType;


    /**
     * No initializer, so getContactUs returns null when the key is absent and callers must check
     * before use.
     */
    @Expose
    @SerializedName("contactUs")
    private DeeplinkModel contactUs;

    @Expose
    @SerializedName("helpAndSupport")
    private CTAModel helpAndSupport;

    @Expose
    @SerializedName("appUrl")
    private String appUrl;

    @Expose
    @SerializedName("appIcon")
    private String appIconUrl;

    @Expose
    @SerializedName("color")
    private String orgColor;

    @Expose
    @SerializedName("appColor")
    private String orgAppColor;

    /**
     * The JSON key ytPlayerHtml lands in youtubeHtml; the getter and setter follow the Java name,
     * not the key.
     */
    @Expose
    @SerializedName("ytPlayerHtml")
    private String youtubeHtml;

    /**
     * The key is resources while the field is isResourcesFeature; an absent key gives 0.
     */
    @Expose
    @SerializedName("resources")
    private int isResourcesFeature;

    @Expose
    @SerializedName("customTest")
    private int isCustomTestFeature;

    @Expose
    @SerializedName("isActiveSubscriber")
    private int isActiveSubscriber;

    @Expose
    @SerializedName("isPostfix")
    private int isPostfix;

    @Expose
    @SerializedName("isWhatsAppEnabled")
    private int isWhatsAppEnabled;

    @Expose
    @SerializedName("currencySymbol")
    private String currencySymbol;

    @Expose
    @SerializedName("isInternationalFormat")
    private int isInternationalFormat;

    @Expose
    @SerializedName("isDiy")
    private int isDiy;

    @Expose
    @SerializedName("surveyEnabled")
    private int surveyEnabled;

    @Expose
    @SerializedName("isStoreEnabled")
    private int isStoreEnabled;

    @Expose
    @SerializedName("privacyPolicyUrl")
    private String privacyPolicyUrl;

    /**
     * Starts as an empty list, so getHelpVideos returns non-null unless the JSON holds null for
     * the key or setHelpVideos is given null.
     */
    @Expose
    @SerializedName("helpVideos")
    private ArrayList<HelpVideoData> helpVideos = new ArrayList<>();

    /**
     * Unlike helpVideos and toolbarItems, this list has no initializer, so an absent drawer key
     * leaves it null.
     */
    @Expose
    @SerializedName("drawer")
    private ArrayList<DrawerOptionsModel> drawerOptions;

    /**
     * The JSON key toolbarConfig fills toolbarItems, which starts empty for the same reason as
     * helpVideos.
     */
    @Expose
    @SerializedName("toolbarConfig")
    private ArrayList<ToolbarItem> toolbarItems = new ArrayList<>();

    @Expose
    @SerializedName("facebookAppId")
    private String facebookAppId;

    @Expose
    @SerializedName("facebookClientToken")
    private String facebookClientToken;

    @Expose
    @SerializedName("isShareOnFacebookVisible")
    private int isShareOnFacebookVisible;

    /**
     * The key apkVersion fills latestApkVersion; being un-exposed, it stays null under an
     * Expose-only Gson.
     */
    @SerializedName("apkVersion")
    private String latestApkVersion;

    @Expose
    @SerializedName("newLiveServiceEnabled")
    private int newLiveServiceEnabled;

    @Expose
    @SerializedName("appUsageStartDate")
    private String appUsageStartDate;

    @SerializedName("newLiveArch")
    private int newLiveArch;

    @Expose
    @SerializedName("newLoader")
    private int newLoader;

    /**
     * The default comes from YoutubeKeys.Defaults.getKey() and is evaluated for each new instance
     * during construction; a youtubeKey value in the JSON replaces it, and an absent key keeps it.
     */
    @Expose
    @SerializedName("youtubeKey")
    private String youtubeKey = YoutubeKeys.Defaults.getKey();

    /**
     * Public, so code can read holtine directly as well as through getHoltine; it is filled from
     * the clpHotline key and is null when that key is absent.
     */
    @Expose
    @SerializedName("clpHotline")
    public HotlineModel holtine;


    /**
     * Public like holtine, so it can be written directly, bypassing setIsAppLite.
     */
    @Expose
    @SerializedName("isAppLite")
    public int isAppLite;

    /**
     * -1 remains when the key is absent, which keeps a missing value apart from a sent 0;
     * isVoiceNotes, isNotificationPanel, toShowCategorySelection, practiceTestTag and
     * offlineDeletionOnLogout follow the same pattern.
     */
    @Expose
    @SerializedName("isWatermarkActive")
    private int isWatermarkActive = -1;

    @Expose
    @SerializedName("isVoiceNotes")
    private int isVoiceNotes = -1;

    /**
     * Defaults to AppConstants.YesNo.INVALID rather than YES or NO, so an absent key yields a
     * value distinct from either answer.
     */
    @Expose
    @SerializedName("isGroupStudyEnabled")
    private int isGroupStudyEnabled = AppConstants.YesNo.INVALID.getValue();

    /**
     * No initializer, so the shareabilityData list is null when the key is absent.
     */
    @Expose
    @SerializedName("shareabilityData")
    private List<AppSharingData> appSharingDataList;

    @Expose
    @SerializedName("isNotificationPanel")
    private int isNotificationPanel = -1;

    @Expose
    @SerializedName("toShowCategorySelection")
    private int toShowCategorySelection = -1;

    @Expose
    @SerializedName("practiceTestTag")
    private int practiceTestTag = -1;

    @Expose
    @SerializedName("practiceTestTagMsg")
    private String practiceTestTagMsg ;

    @Expose
    @SerializedName("offlineDeletionOnLogout")
    private int offlineDeletionOnLogout = -1;

    /**
     * A long defaulting to -1, so a missing offlineCheckMaxHours is distinguishable from a sent 0
     * hours.
     */
    @Expose
    @SerializedName("offlineCheckMaxHours")
    private long offlineCheckMaxHours = -1;

    /**
     * Boxed Long rather than long, so an absent orgCreatedDate stays null instead of 0; unboxing
     * it without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("orgCreatedDate")
    private Long orgCreatedDate;

    /**
     * Defaults to YES, so screen casting counts as restricted unless the JSON sends another value.
     */
    @Expose
    @SerializedName("restrictScreenCast")
    private int restrictScreenCast = AppConstants.YesNo.YES.getValue();

    @Expose
    @SerializedName("isInternational")
    private int isInternational = AppConstants.YesNo.NO.getValue();

    /**
     * Declared final and initialized to NO; nothing in this class assigns it afterward, and it has
     * no setter.
     */
    @Expose
    @SerializedName("isGenericShare")
    private final int isGenericShare = AppConstants.YesNo.NO.getValue();

    @Expose
    @SerializedName("isPaymentEnabled")
    private int isPaymentEnabled = AppConstants.YesNo.YES.getValue();

    @Expose
    @SerializedName("isParentLoginAvailable")
    private int isParentLoginAvailable = AppConstants.YesNo.YES.getValue();

    @Expose
    @SerializedName("isRestrictedBatchEnabled")
    private int isRestrictedBatchEnabled = AppConstants.YesNo.NO.getValue();

    /**
     * Defaults to AppConstants.SaveUserInfoType.MOBILE rather than a YesNo value, so it holds a
     * type code, not a yes/no flag.
     */
    @Expose
    @SerializedName("saveUserInfoType")
    private int saveUserInfoType = AppConstants.SaveUserInfoType.MOBILE.getValue();

    @Expose
    @SerializedName("isPromotionalNotificationsOn")
    private int isPromotionalNotificationsOn;

    // whether the tutor may create notifications (AppConstants.YesNo)
    @Expose
    @SerializedName("createNotificationsPermission")
    private int createNotificationsPermission;

    @Expose
    @SerializedName("isNewStoreUI")
    private int isNewStoreUI;

    /**
     * The JSON key isNewCourseView is stored under the name isWebStoreEnabled, so
     * getIsWebStoreEnabled reports that key, defaulting to YES.
     */
    @Expose
    @SerializedName("isNewCourseView")
    private int isWebStoreEnabled = AppConstants.YesNo.YES.getValue();

    @Expose
    @SerializedName("allowExceedsCapabilitiesExo")
    private int allowExceedsCapabilitiesExo = AppConstants.YesNo.YES.getValue();

    @Expose
    @SerializedName("canAssignLiveClass")
    private int canAssignLiveClass = AppConstants.YesNo.NO.getValue();

    @Expose
    @SerializedName("isCourseMultipleValidityEnabled")
    private int isCourseMultipleValidityEnabled = AppConstants.YesNo.NO.getValue();

    /**
     * The key courseWebviewBaseUrl fills webStoreUrl; the empty-string default means the getter
     * returns "" rather than null when the key is absent.
     */
    @Expose
    @SerializedName("courseWebviewBaseUrl")
    private String webStoreUrl = "";

    /**
     * Also defaults to "" so callers can test emptiness without a null check.
     */
    @Expose
    @SerializedName("imgMarketing")
    private String imgMarketing = "";

    @Expose
    @SerializedName("isBatchVideoUploadEnabled")
    private int isBatchVideoUploadEnabled = 0;

    @Expose
    @SerializedName("isPdfWatermarkEnabled")
    private int isPdfWatermarkEnabled = 0;

    @Expose
    @SerializedName("mmServiceEnabledOnCourses")
    private int mmServiceEnabledOnCourses = 0;

    /**
     * A separate switch from isWatermarkActive and isPdfWatermarkEnabled; each is read from its
     * own key and none is derived from another.
     */
    @SerializedName("isWatermarkImg")
    private int isWatermarkImg = 0;

    /**
     * The key wmUrl fills waterMarkUrl; there is no initializer, so it is null when absent.
     */
    @SerializedName("wmUrl")
    private String waterMarkUrl;

    /**
     * Defaults to "IN" when the key is absent, unlike countryISO, which has no default and stays
     * null.
     */
    @SerializedName("countryCode")
    private String countryCode = "IN";

    /**
     * Defaults to "en" when no defaultLanguage key is present.
     */
    @SerializedName("defaultLanguage")
    private String defaultLanguage = "en";

    @SerializedName("isBatchesEnabled")
    private int isBatchesEnabled = AppConstants.YesNo.YES.getValue();

    @SerializedName("isEnquiryEnabled")
    private int isEnquiryEnabled = AppConstants.YesNo.YES.getValue();

    @SerializedName("isWalletEnabled")
    private int isWalletEnabled = AppConstants.YesNo.NO.getValue();

    @SerializedName("isSmsCostEnabled")
    private int isSmsCostEnabled = AppConstants.YesNo.YES.getValue();

    @SerializedName("isLiveClassShareEnabled")
    private int isLiveClassShareEnabled = AppConstants.YesNo.NO.getValue();

    /**
     * weCohort, weIsStore, weIsSale, weCategory and weIsBlacklisted carry no initializers, so
     * absent keys leave null strings and 0 ints.
     */
    @SerializedName("weCohort")
    private String weCohort;

    @SerializedName("weIsStore")
    private int weIsStore;

    @SerializedName("weIsSale")
    private int weIsSale;

    @SerializedName("weCategory")
    private String weCategory;

    @SerializedName("weIsBlacklisted")
    private int weIsBlacklisted;

    @SerializedName("sendSmsEnabled")
    private int sendSmsEnabled;

    @SerializedName("isContactMasked")
    private int isContactMasked = AppConstants.YesNo.NO.getValue();

    @SerializedName("showTCAcceptedDialog")
    private int showTCAcceptedDialog;

    @SerializedName("liveClassSurveyEnabled")
    private int liveClassSurveyEnabled = AppConstants.YesNo.NO.getValue();

    @SerializedName("isMultipleLiveClassEnabled")
    private int isMultipleLiveClassEnabled = AppConstants.YesNo.NO.getValue();

    /**
     * Both socket switches, this one and isWebSocketEnabled, default to YES, so sockets stay on
     * unless the JSON sends another value.
     */
    @SerializedName("initSocketOnLoad")
    private int initSocketOnLoad = AppConstants.YesNo.YES.getValue();

    @SerializedName("isWebSocketEnabled")
    private int isWebSocketEnabled = AppConstants.YesNo.YES.getValue();


    /**
     * No initializer, so an absent isForceUpdateAPKEnabled reads as 0.
     */
    @SerializedName("isForceUpdateAPKEnabled")
    private int isForceUpdateAPKEnabled;

    /**
     * Returns -1 when the key was absent, not 0.
     */
    public int getOfflineDeletionOnLogout() {
        return offlineDeletionOnLogout;
    }

    /**
     * Returns -1 when absent; a caller treating it as an hour limit must handle that case.
     */
    public long getOfflineCheckMaxHours() {
        return offlineCheckMaxHours;
    }

    public int getIsCustomTestFeature() {
        return isCustomTestFeature;
    }

    /**
     * Returns AppConstants.YesNo.INVALID's value when the key was absent.
     */
    public int getIsGroupStudyEnabled() {
        return isGroupStudyEnabled;
    }

    /**
     * Returns the stored list itself, which may be null; changes made through it alter this model.
     */
    public List<AppSharingData> getAppSharingDataList() {
        return appSharingDataList;
    }

    public int getIsWatermarkActive() {
        return isWatermarkActive;
    }
    public int getIsVoiceNotes() {
        return isVoiceNotes;
    }

    public int getIsAppLite() {
        return isAppLite;
    }

    /**
     * Returns the same object as the public holtine field, null when clpHotline was absent.
     */
    public HotlineModel getHoltine() {
        return holtine;
    }

    /**
     * Null when the key is absent or an Expose-only Gson skipped the field.
     */
    public String getApkURL() {
        return apkURL;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    /**
     * May return null, because the field is boxed and has no initializer.
     */
    public Long getOrgCreatedDate() {
        return orgCreatedDate;
    }

    /**
     * Returns the raw string from the JSON, not a parsed count.
     */
    public String getTotalStudents() {
        return totalStudents;
    }

    public int getTotalSignedUp() {
        return totalSignedUp;
    }

    public int getTotalStudyMaterial() {
        return totalStudyMaterial;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getMobileRegex() {
        return mobileRegex;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getOrgColor() {
        return orgColor;
    }

    public String getOrgAppColor() {
        return orgAppColor;
    }

    public String getYoutubeHtml() {
        return youtubeHtml;
    }

    public int getIsActiveSubscriber() {
        return isActiveSubscriber;
    }

    public int getIsInternationalFormat() {
        return isInternationalFormat;
    }

    public int getIsPostfix() {
        return isPostfix;
    }

    public int getIsWhatsAppEnabled() {
        return isWhatsAppEnabled;
    }

    public int getIsDiy() {
        return isDiy;
    }

    public int getIsResourcesFeature() {
        return isResourcesFeature;
    }

    public int getSurveyEnabled() {
        return surveyEnabled;
    }

    public int getIsStoreEnabled() {
        return isStoreEnabled;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * Can return null; compare getHelpVideos and getToolbarItems, which start as empty lists.
     */
    public ArrayList<DrawerOptionsModel> getDrawerOptions() {
        return drawerOptions;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items changes this model.
     */
    public ArrayList<HelpVideoData> getHelpVideos() {
        return helpVideos;
    }

    /**
     * Same live-list behaviour as getHelpVideos.
     */
    public ArrayList<ToolbarItem> getToolbarItems() {
        return toolbarItems;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getFacebookClientToken() {
        return facebookClientToken;
    }

    public int getIsShareOnFacebookVisible() {
        return isShareOnFacebookVisible;
    }

    public String getLatestApkVersion() {
        return latestApkVersion;
    }

    public int getBuildType() {
        return this.buildType;
    }

    public int getIsWatermarkImg() {
        return isWatermarkImg;
    }

    /**
     * Returns "IN" unless the JSON or setCountryCode supplied another value.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public DeeplinkModel getContactUs() {
        return contactUs;
    }

    /**
     * Replaces the parsed contact entry; null is accepted and stored as is.
     */
    public void setContactUs(DeeplinkModel contactUs) {
        this.contactUs = contactUs;
    }

    public int getNewLiveServiceEnabled() {
        return newLiveServiceEnabled;
    }

    public void setNewLiveServiceEnabled(int newLiveServiceEnabled) {
        this.newLiveServiceEnabled = newLiveServiceEnabled;
    }

    public int getNewLoader() {
        return newLoader;
    }

    public int getNewLiveArch() {
        return newLiveArch;
    }

    public String getAppUsageStartDate() {
        return appUsageStartDate;
    }

    /**
     * Returns the JSON value, or the default taken from YoutubeKeys at construction, or whatever
     * setYoutubeKey stored last.
     */
    public String getYoutubeKey() {
        return youtubeKey;
    }

    public String getPracticeTestTagMsg() {
        return practiceTestTagMsg;
    }

    public int getToShowCategorySelection() {
        return toShowCategorySelection;
    }

    public int getIsNotificationPanel() {
        return isNotificationPanel;
    }


    /**
     * Returns the value fixed at construction, since no setter exists for this field.
     */
    public int getIsGenericShare() {
        return isGenericShare;
    }


    public int getIsInternational() {
        return isInternational;
    }

    public int getIsPaymentEnabled() {
        return isPaymentEnabled;
    }

    public int getIsParentLoginAvailable() {
        return isParentLoginAvailable;
    }

    public int getIsRestrictedBatchEnabled() {
        return isRestrictedBatchEnabled;
    }

    public int getSaveUserInfoType() {
        return saveUserInfoType;
    }

    public int getIsPromotionalNotificationsOn() {
        return isPromotionalNotificationsOn;
    }

    public int getCreateNotificationsPermission() {
        return createNotificationsPermission;
    }

    public int getIsNewStoreUI() {
        return isNewStoreUI;
    }

    /**
     * Reports the isNewCourseView key, not a key named isWebStoreEnabled.
     */
    public int getIsWebStoreEnabled() {
        return isWebStoreEnabled;
    }

    public int getAllowExceedsCapabilitiesExo() {
        return allowExceedsCapabilitiesExo;
    }

    public int getCanAssignLiveClass() {
        return canAssignLiveClass;
    }

    public int getIsCourseMultipleValidityEnabled() {
        return isCourseMultipleValidityEnabled;
    }

    /**
     * Returns "" rather than null when courseWebviewBaseUrl was absent.
     */
    public String getWebStoreUrl() {
        return webStoreUrl;
    }

    public String getImgMarketing() {
        return imgMarketing;
    }

    public int getIsBatchVideoUploadEnabled() {
        return isBatchVideoUploadEnabled;
    }

    public int getRestrictScreenCast() {
        return restrictScreenCast;
    }

    public int getIsPdfWatermarkEnabled() {
        return isPdfWatermarkEnabled;
    }
    public int getMmServiceEnabledOnCourses() {
        return mmServiceEnabledOnCourses;
    }

    public String getWaterMarkUrl() {
        return waterMarkUrl;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public int getIsBatchesEnabled() {
        return isBatchesEnabled;
    }

    public int getIsEnquiryEnabled() {
        return isEnquiryEnabled;
    }

    public int getIsWalletEnabled() {
        return isWalletEnabled;
    }

    public int getIsSmsCostEnabled() {
        return isSmsCostEnabled;
    }

    public int getIsLiveClassShareEnabled() {
        return isLiveClassShareEnabled;
    }

    public String getWeCohort() {
        return weCohort;
    }

    public int getWeIsStore() {
        return weIsStore;
    }

    public int getWeIsSale() {
        return weIsSale;
    }

    public String getWeCategory() {
        return weCategory;
    }

    public int getWeIsBlacklisted() {
        return weIsBlacklisted;
    }

    public int getSendSmsEnabled() {
        return sendSmsEnabled;
    }

    public int getIsContactMasked() {
        return isContactMasked;
    }

    public int getShowTCAcceptedDialog() {
        return showTCAcceptedDialog;
    }

    public CTAModel getHelpAndSupport() {
        return helpAndSupport;
    }

    public int getLiveClassSurveyEnabled() {
        return liveClassSurveyEnabled;
    }

    public int getIsMultipleLiveClassEnabled() {
        return isMultipleLiveClassEnabled;
    }

    public int getInitSocketOnLoad() {
        return initSocketOnLoad;
    }

    public int getIsWebSocketEnabled() {
        return isWebSocketEnabled;
    }

    public int getIsForceUpdateAPKEnabled() {
        return isForceUpdateAPKEnabled;
    }

    /**
     * This and the setters below store their argument unchecked; int flags accept any int,
     * including values outside YES, NO and -1.
     */
    public void setApkURL(String apkURL) {
        this.apkURL = apkURL;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Accepts null, which restores the absent state that getOrgCreatedDate reports as null.
     */
    public void setOrgCreatedDate(Long createdDate) {
        this.orgCreatedDate = createdDate;
    }

    public void setTotalStudents(String totalStudents) {
        this.totalStudents = totalStudents;
    }

    public void setTotalSignedUp(int totalSignedUp) {
        this.totalSignedUp = totalSignedUp;
    }

    public void setTotalStudyMaterial(int totalStudyMaterial) {
        this.totalStudyMaterial = totalStudyMaterial;
    }

    public void setBuildType(int buildType) {
        this.buildType = buildType;
    }

    public void setCountryISO(String countryISO) {
        this.countryISO = countryISO;
    }

    public void setMobileRegex(String mobileRegex) {
        this.mobileRegex = mobileRegex;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it show up here.
     */
    public void setAppSharingDataList(List<AppSharingData> appSharingDataList) {
        this.appSharingDataList = appSharingDataList;
    }

    public void setIsWatermarkActive(int isWatermarkActive) {
        this.isWatermarkActive = isWatermarkActive;
    }
    public void setIsVoiceNotes(int isVoiceNotes) {
        this.isVoiceNotes = isVoiceNotes;
    }

    public void setIsAppLite(int isAppLite) {
        this.isAppLite = isAppLite;
    }

    public void setOrgColor(String orgColor) {
        this.orgColor = orgColor;
    }

    public void setOrgAppColor(String orgAppColor) {
        this.orgAppColor = orgAppColor;
    }

    public void setYoutubeHtml(String youtubeHtml) {
        this.youtubeHtml = youtubeHtml;
    }

    public void setIsActiveSubscriber(int isActiveSubscriber) {
        this.isActiveSubscriber = isActiveSubscriber;
    }

    public void setIsPostfix(int isPostfix) {
        this.isPostfix = isPostfix;
    }

    public void setIsInternationalFormat(int isInternationalFormat) {
        this.isInternationalFormat = isInternationalFormat;
    }

    public void setIsDiy(int isDiy) {
        this.isDiy = isDiy;
    }

    public void setIsResourcesFeature(int isResourcesFeature) {
        this.isResourcesFeature = isResourcesFeature;
    }

    public void setSurveyEnabled(int surveyEnabled) {
        this.surveyEnabled = surveyEnabled;
    }

    public void setIsStoreEnabled(int isStoreEnabled) {
        this.isStoreEnabled = isStoreEnabled;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * Passing null discards the empty-list default, after which getHelpVideos can return null.
     */
    public void setHelpVideos(ArrayList<HelpVideoData> helpVideos) {
        this.helpVideos = helpVideos;
    }

    public void setDrawerOptions(ArrayList<DrawerOptionsModel> drawerOptions) {
        this.drawerOptions = drawerOptions;
    }

    public void setToolbarItems(ArrayList<ToolbarItem> toolbarItems) {
        this.toolbarItems = toolbarItems;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setFacebookClientToken(String facebookClientToken) {
        this.facebookClientToken = facebookClientToken;
    }

    public void setIsShareOnFacebookVisible(int isShareOnFacebookVisible) {
        this.isShareOnFacebookVisible = isShareOnFacebookVisible;
    }

    public void setLatestApkVersion(String latestApkVersion){
        this.latestApkVersion = latestApkVersion;
    }

    public void setNewLoader(int newLoader) {
        this.newLoader = newLoader;
    }

    public void setNewLiveArch(int newLiveArch) {
        this.newLiveArch = newLiveArch;
    }

    public void setAppUsageStartDate(String appUsageStartDate) {
        this.appUsageStartDate = appUsageStartDate;
    }

    /**
     * Overwrites the default taken from YoutubeKeys at construction.
     */
    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public void setIsGroupStudyEnabled(int isGroupStudyEnabled) {
        this.isGroupStudyEnabled = isGroupStudyEnabled;
    }

    public void setIsCustomTestFeature(int isCustomTestFeature) {
        this.isCustomTestFeature = isCustomTestFeature;
    }

    public void setIsNotificationPanel(int isNotificationPanel) {
        this.isNotificationPanel = isNotificationPanel;
    }

    public void setToShowCategorySelection(int toShowCategorySelection) {
        this.toShowCategorySelection = toShowCategorySelection;
    }

    public void setPracticeTestTagMsg(String practiceTestTagMsg) {
        this.practiceTestTagMsg = practiceTestTagMsg;
    }

    public void setOfflineDeletionOnLogout(int offlineDeletionOnLogout) {
        this.offlineDeletionOnLogout = offlineDeletionOnLogout;
    }

    public void setOfflineCheckMaxHours(long offlineCheckMaxHours) {
        this.offlineCheckMaxHours = offlineCheckMaxHours;
    }



    public void setIsInternational(int isInternational) {
        this.isInternational = isInternational;
    }

    public void setIsPaymentEnabled(int isPaymentEnabled) {
        this.isPaymentEnabled = isPaymentEnabled;
    }

    public void setIsParentLoginAvailable(int isParentLoginAvailable) {
        this.isParentLoginAvailable = isParentLoginAvailable;
    }

    public void setIsRestrictedBatchEnabled(int isRestrictedBatchEnabled) {
        this.isRestrictedBatchEnabled = isRestrictedBatchEnabled;
    }

    public void setSaveUserInfoType(int saveUserInfoType) {
        this.saveUserInfoType = saveUserInfoType;
    }

    public void setIsPromotionalNotificationsOn(int isPromotionalNotificationsOn) {
        this.isPromotionalNotificationsOn = isPromotionalNotificationsOn;
    }

    public void setIsNewStoreUI(int isNewStoreUI) {
        this.isNewStoreUI = isNewStoreUI;
    }

    public void setIsWebStoreEnabled(int isWebStoreEnabled) {
        this.isWebStoreEnabled = isWebStoreEnabled;
    }

    public void setAllowExceedsCapabilitiesExo(int allowExceedsCapabilitiesExo) {
        this.allowExceedsCapabilitiesExo = allowExceedsCapabilitiesExo;
    }

    public void setCanAssignLiveClass(int canAssignLiveClass) {
        this.canAssignLiveClass = canAssignLiveClass;
    }

    public void setIsCourseMultipleValidityEnabled(int isCourseMultipleValidityEnabled) {
        this.isCourseMultipleValidityEnabled = isCourseMultipleValidityEnabled;
    }

    public void setWebStoreUrl(String webStoreUrl) {
        this.webStoreUrl = webStoreUrl;
    }

    public void setImgMarketing(String imgMarketing) {
        this.imgMarketing = imgMarketing;
    }

    public void setIsBatchVideoUploadEnabled(int isBatchVideoUploadEnabled) {
        this.isBatchVideoUploadEnabled = isBatchVideoUploadEnabled;
    }

    public void setRestrictScreenCast(int restrictScreenCast) {
        this.restrictScreenCast = restrictScreenCast;
    }

    public void setIsPdfWatermarkEnabled(int isPdfWatermarkEnabled) {
        this.isPdfWatermarkEnabled = isPdfWatermarkEnabled;
    }
    public void setMmServiceEnabledOnCourses(int mmServiceEnabledOnCourses) {
        this.mmServiceEnabledOnCourses = mmServiceEnabledOnCourses;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setIsWatermarkImg(int watermarkImg) {
        isWatermarkImg = watermarkImg;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setWaterMarkUrl(String waterMarkUrl) {
        this.waterMarkUrl = waterMarkUrl;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setIsBatchesEnabled(int isBatchesEnabled) {
        this.isBatchesEnabled = isBatchesEnabled;
    }

    public void setIsEnquiryEnabled(int isEnquiryEnabled) {
        this.isEnquiryEnabled = isEnquiryEnabled;
    }

    public void setIsWalletEnabled(int isWalletEnabled) {
        this.isWalletEnabled = isWalletEnabled;
    }

    public void setIsSmsCostEnabled(int isSmsCostEnabled) {
        this.isSmsCostEnabled = isSmsCostEnabled;
    }

    public void setIsLiveClassShareEnabled(int isLiveClassShareEnabled) {
        this.isLiveClassShareEnabled = isLiveClassShareEnabled;
    }

    public void setWeCohort(String weCohort) {
        this.weCohort = weCohort;
    }

    public void setWeIsStore(int weIsStore) {
        this.weIsStore = weIsStore;
    }

    public void setWeIsSale(int weIsSale) {
        this.weIsSale = weIsSale;
    }

    public void setWeCategory(String weCategory) {
        this.weCategory = weCategory;
    }

    public void setWeIsBlacklisted(int weIsBlacklisted) {
        this.weIsBlacklisted = weIsBlacklisted;
    }

    public void setSendSmsEnabled(int sendSmsEnabled) {
        this.sendSmsEnabled = sendSmsEnabled;
    }

    public void setIsContactMasked(int isContactMasked) {
        this.isContactMasked = isContactMasked;
    }

    public void setShowTCAcceptedDialog(int showTCAcceptedDialog) {
        this.showTCAcceptedDialog = showTCAcceptedDialog;
    }

    public void setHelpAndSupport(CTAModel helpAndSupport) {
        this.helpAndSupport = helpAndSupport;
    }

    public void setLiveClassSurveyEnabled(int liveClassSurveyEnabled) {
        this.liveClassSurveyEnabled = liveClassSurveyEnabled;
    }

    public void setIsMultipleLiveClassEnabled(int isMultipleLiveClassEnabled) {
        this.isMultipleLiveClassEnabled = isMultipleLiveClassEnabled;
    }

    public void setInitSocketOnLoad(int initSocketOnLoad) {
        this.initSocketOnLoad = initSocketOnLoad;
    }

    public void setIsWebSocketEnabled(int isWebSocketEnabled) {
        this.isWebSocketEnabled = isWebSocketEnabled;
    }

    public void setIsForceUpdateAPKEnabled(int isForceUpdateAPKEnabled) {
        this.isForceUpdateAPKEnabled = isForceUpdateAPKEnabled;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing OrganizationDetails; it
     * has getters only, so nothing in this class writes its fields after they are filled.
     */
    public class HotlineModel {

        @Expose
        @SerializedName("contactName")
        private String contactName;

        /**
         * An int flag with no initializer, so a hotline without an enabled key reads as 0.
         */
        @Expose
        @SerializedName("enabled")
        private int enabled;

        @Expose
        @SerializedName("phoneNo")
        private String phoneNo;

        public String getContactName() {
            return contactName;
        }

        public int getEnabled() {
            return enabled;
        }

        /**
         * Returned as the raw string from JSON and null when phoneNo is absent; no formatting or
         * validation is applied.
         */
        public String getPhoneNo() {
            return phoneNo;
        }
    }
}
