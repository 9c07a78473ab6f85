package data;

import co.valmera.app.data.model.grow.common.PosterFilterTagsResponseModel;
import co.valmera.app.data.model.grow.posters.PostersModel;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.classes.ClassOptionsModel;
import co.valmera.app.data.model.jwplayer.JWSignatureData;
import co.valmera.app.data.model.splash.OrgSettingsResponse;
import com.google.gson.JsonObject;
import co.valmera.app.data.model.base.AuthTokenModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse;
import co.valmera.app.data.model.login_signup_otp.UsersRegisterVerifyAPIResponse;
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse;
import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import java.util.ArrayList;
import retrofit2.Call;
import utils.AppConstants;
import io.reactivex.Observable;

/**
 * The app's one access point to its data: preferences (SharedPreferences "valmera_pref") and the
 * backend API. Implemented by AppDataManager; Dagger provides it. Declared in Java so that Kotlin
 * callers may use both getAccessToken() and accessToken.
 */
public interface DataManager {

    // ----- session (preferences) -----

    String getAccessToken();

    void setAccessToken(String token);

    /** The logged-in user's id, -1 when nobody is logged in. */
    int getUserId();

    void saveUserId(int userId);

    /** A session is valid while an access token is stored. */
    boolean isSessionValid();


    /** The refresh token that buys a new access token once it expires. */
    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    void setTokenExpiryTime(String expiryTime);

    /** A guest's own token, kept after the guest session is logged out. */
    void setGuestToken(String token);

    /** The logged-in user's type (AppConstants.UserType value), -1 when unknown. */
    int getUserType();

    void setUserType(int userType);

    /** AppConstants.LoginMode type of the session. */
    int getLoginMode();

    void setLoginMode(AppConstants.LoginMode mode);

    /** How the user signed in (mobile, email, ...). */
    int getLoginType();

    String getUserName();

    String getEmail();

    String getMobile();

    /** Name, mobile and email kept for the next login form. */
    void setUserDetails(String name, String mobile, String email);

    void setPrimaryMobile(String mobile);

    void setSecondaryMobile(String mobile);

    /** The numbers a session starts with before the user gives any. */
    String getDefaultPrimaryMobile();

    String getDefaultSecondaryMobile();

    /** A parent's students, as JSON. */
    String getStudentListJson();

    void setStudentListJson(String json);

    int getSelectedStudentId();

    void setSelectedStudentId(int studentId);

    String getPlanType();

    boolean isSubscribed();

    int getSubscriptionCount();

    int getSessionId();

    int getCaretakerTutorId();

    void setCaretakerTutorId(int tutorId);

    /** The org's tax rate, -1 when not fetched yet. */
    float getTaxRate();

    void setTaxRate(float taxRate);

    void setNotificationEnabled(boolean enabled);

    String getDeviceToken();

    void setDeviceToken(String token);

    /** When the student's local data was last synced, 0 when never. */
    long getLastSyncTime();

    /** AppConstants.YesNo: YES while local data waits to be synced. */
    int getSyncFlag();

    void setSyncFlag(int flag);

    boolean isDataSynced();

    /** Drops the local data that waits to be synced. */
    void clearPendingData();

    /** Drops the user's session; the org's cached details stay until clearCache. */
    void clearSessionData();

    /** Drops the cached org details, help videos, settings and tax rate. */
    void clearCache();

    // ----- org -----

    int getOrgId();

    int getOrgType();

    /** How many orgs the user belongs to. */
    int getOrgCount();

    /** The org details last fetched, as JSON (set by setOrgDetailsJson). */
    String getOrganizationJson();

    void setOrgDetailsJson(String json);

    ArrayList<HelpVideoData> getHelpVideos();

    void setHelpVideos(ArrayList<HelpVideoData> helpVideos);

    void setStoreEnabled(int value);

    void setGroupStudyEnabled(int value);

    void setYoutubeKey(String value);

    void setWatermarkActive(int value);

    void setTotalStudents(String value);

    void setOrgCreatedDate(Long value);

    void setTotalSignedUp(int value);

    void setTotalStudyMaterial(int value);

    void setAppUsageStartDate(String value);

    void setYoutubeHtml(String value);

    void setWebSocketEnabled(int value);

    void setFacebookAppId(String value);

    void setFacebookClientToken(String value);

    void setRestrictScreenCast(int value);

    void setCurrencySymbol(String value);

    void setInternationalFormat(int value);

    void setPostfix(int value);

    void setAppIconUrl(String value);

    void setOrgName(String value);

    void setContactUsJson(String value);

    void setSendSmsEnabled(int value);

    void setNewStoreUi(int value);

    void setNewLoader(int value);

    void setWebStoreEnabled(int value);

    void setWebStoreUrl(String value);

    void setOrgAppColor(String value);

    void setImgMarketing(String value);

    void setDiy(int value);

    void setBuildTypeFlag(boolean value);

    void setActiveSubscriber(int value);

    void setOfflineDeletionOnLogout(int value);

    void setOfflineCheckMaxHours(long value);

    void setCanAssignLiveClass(int value);

    void setCourseMultipleValidityEnabled(int value);

    void setCountryCode(String value);

    void setDefaultLanguage(String value);

    void setBatchesEnabled(int value);

    void setEnquiryEnabled(int value);

    void setLatestApkVersion(String value);

    void setApkUrl(String value);

    void setForceUpdateApkEnabled(int value);

    void setInitSocketOnLoad(int value);

    void setNewLiveArch(int value);

    // ----- org settings -----

    OrgSettingsResponse getOrgSettings();

    void setOrgSettings(OrgSettingsResponse orgSettings);

    // ----- analytics -----

    boolean isAnalyticsDisabled();

    String getAnalyticsUserId();

    String getAnalyticsOrgId();

    String getAnalyticsUserType();

    // ----- player -----

    /** Whether the player forces asynchronous codec queueing (AppConstants.YesNo value). */
    int getAsyncQueueingFlag();

    /** Keeps the offline licence of a downloaded DRM content. */
    void saveOfflineLicense(String contentId, String manifestUrl, String licenseUrl, String assetId);

    // ----- API -----

    Observable<JWSignatureData> getJwSignature(String token, String url, String contentId, boolean isDownload);

    Observable<BaseResponseModel> saveOfflineData(String token, JsonObject body);

    /** Sends the student's pending local data. */
    Observable<BaseResponseModel> syncData();

    Observable<AuthTokenModel> refreshAuthToken(JsonObject body);

    /** The same refresh as a Call, for callers already off the main thread. */
    Call<AuthTokenModel> refreshToken(JsonObject body);

    Observable<BaseResponseModel> updateDeviceToken(int orgId, JsonObject body);

    Call<BaseResponseModel> logoutUser(String token, JsonObject body);

    Call<UsersRegisterVerifyAPIResponse> verifyOtp(JsonObject body);

    Observable<OrgDetailsResponse> fetchOrgDetails(int orgId);

    /** tutorId null asks for the org's own settings. */
    Observable<FeeSettingsModel> fetchFeeSettings(int orgId, Integer tutorId);

    Observable<CreateLeadResponse> createEzCreditLead(int orgId, JsonObject body);

    // grow issue
    /** The tutor's id (the signed-in tutor's user id). */
    int getTutorId();

    /** True when the org's watermark is switched off. */
    boolean isWatermarkHidden();

    Observable<PosterFilterTagsResponseModel> fetchPosterTags(int orgId);

    Observable<PostersModel> fetchPosters(int orgId, int categoryId, int offset, int limit);

    Observable<BaseResponseModel> markPosterShared(int orgId, int posterId);

    // settings issue: coins (credits)
    Observable<co.valmera.app.data.model.credit.CreditsModel> getCreditHistory(int orgId, int page);

    Observable<co.valmera.app.data.model.credit.SmsRechargeResponseModel> redeemCoinsForSms(int orgId, int coins);

    Observable<co.valmera.app.data.model.credit.CreditInfoModel> getCreditInfo(int orgId);

    // timetable issue: a batch's classes
    Observable<ClassOptionsModel> getClassOptions(int batchId);

    Observable<BaseResponseModel> createClasses(int batchId, JsonObject body);

    Observable<BaseResponseModel> updateClass(int batchId, int classId, JsonObject body);

    Observable<BaseResponseModel> updateTiming(int batchId, int timingId, JsonObject body);

    // store issue: video store, courses, counselling
    Observable<co.valmera.app.data.model.counselling.CounsellingModel> getCounsellingVideos(int orgId, int page);

    Observable<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel> getStoreCategories(int orgId, int categoryId);

    Observable<jc.ShipmentAddressesResponse> getShipmentAddresses();

    Observable<jc.AddShipmentResponse> addShipmentAddress(co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel address);

    Observable<jc.AddShipmentResponse> updateShipmentAddress(int addressId, co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel address);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> deleteShipmentAddress(int addressId);

    Observable<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel> getRecommendUsers(int orgId, int courseId, int page);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> recommendCourse(int orgId, int courseId, com.google.gson.JsonObject body);

    Observable<filters.FilterItemsResponse> getFilterItems(int orgId, int typeId, String search, int page);

    Observable<co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel> getCourseFaculties(int courseId, String search, int page);

    Observable<co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel> addCourseFaculties(int courseId, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateCourseFaculties(int courseId, com.google.gson.JsonObject body);

    void storeFileKey(String fileKey);
}
