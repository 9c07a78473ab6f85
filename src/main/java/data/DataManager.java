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

    /** What the live session's watermark shows of this user: the mobile number, when there is one. */
    String getDisplayName();

    /** The watermark's line when there is no mobile number: the email. */
    String getFallbackName();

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

    /** The tutor's id (the signed-in tutor's user id). */
    int getTutorId();

    /** True when the org's watermark is switched off. */
    boolean isWatermarkHidden();

    Observable<PosterFilterTagsResponseModel> fetchPosterTags(int orgId);

    Observable<PostersModel> fetchPosters(int orgId, int categoryId, int offset, int limit);

    Observable<BaseResponseModel> markPosterShared(int orgId, int posterId);

    // coins (credits)
    Observable<co.valmera.app.data.model.credit.CreditsModel> getCreditHistory(int orgId, int page);

    Observable<co.valmera.app.data.model.credit.SmsRechargeResponseModel> redeemCoinsForSms(int orgId, int coins);

    Observable<co.valmera.app.data.model.credit.CreditInfoModel> getCreditInfo(int orgId);

    // a batch's classes
    Observable<ClassOptionsModel> getClassOptions(int batchId);

    Observable<BaseResponseModel> createClasses(int batchId, JsonObject body);

    Observable<BaseResponseModel> updateClass(int batchId, int classId, JsonObject body);

    Observable<BaseResponseModel> updateTiming(int batchId, int timingId, JsonObject body);

    Observable<co.valmera.app.data.model.batch.batchtiming.BatchTimingModel> getBatchTimings(int batchId, int day);

    Observable<BaseResponseModel> deleteTiming(int batchId, int timingId);

    Observable<co.valmera.app.data.model.batch.batchtiming.BatchTimingModel> getBatchClasses(int batchId, String date, String search, int offset, int limit);

    Observable<BaseResponseModel> deleteClass(int batchId, int classId);

    Observable<BaseResponseModel> createEvent(JsonObject body);

    Observable<BaseResponseModel> updateEvent(int eventId, JsonObject body);

    // video store, courses, counselling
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
    // course listing
    /** The org's store lists courses as tiles (1) or rows. */
    int getGridLayoutFlag();

    /** The org's store is on (PREF_KEY_STORE_ENABLED, from the org details). */
    int getStoreSetting();

    /** The store's course filters are on (default yes). */
    int getFilterSetting();

    Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getStoreCourses(int orgId, java.util.Map<String, String> params);

    Observable<genericfilter.GenericFiltersResponse> getStoreFilters(int orgId, int tabCategoryId);

    Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel> getStoreSubCategories(int orgId, String categoryIds);

    Observable<multiselect.SubCategoryCreatedResponse> createStoreSubCategory(int orgId, int categoryId, com.google.gson.JsonObject body);

    // a tutor's course (BatchDetailPresenter); these take the access token as their first argument
    Observable<co.valmera.app.data.model.base.BaseResponseModel> deleteCourse(String token, int courseId);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> markCourseFeatured(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel> updateCourseStatus(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateActiveInstallment(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateSharedPermissions(String token, int courseId, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getCourseTabsSettings(String token, int courseId);

    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabsSettings(String token, String batchCode);

    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> createCartOrder(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> createCheckoutOrder(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.SignedPayloadResponse> getSignedPayload(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.videostore.overview.SubscribeCartResponseModel> subscribeCart(String token, com.google.gson.JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse> getPaymentGateways(String token, Integer gatewayId, String gatewayCode);

    /** The state (GST) a buyer chose as default at checkout: its key and name. */
    void setDefaultState(String stateKey, String stateName);

    // the course editor (EditCoursePresenter)
    Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel> getCourseOverview(int courseId);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateCourse(int courseId, com.google.gson.JsonObject body);
    // course detail and content (CourseDetailPresenter, BatchDetailPresenterImpl, ContentFragment)
    Observable<co.valmera.app.data.model.videostore.course.GetCourseDetailModel> getCourseDetails(int courseId);

    /** A course bought at its own price (the course detail's buy button): body {paymentTransactionId, totalAmount}. */
    Observable<co.valmera.app.data.model.base.BaseResponseModel> subscribeCourse(int courseId, com.google.gson.JsonObject body);

    /** A folder of a course's content (folderId -1: the top). */
    Observable<co.valmera.app.data.model.videostore.content.GetBatchContentModel> getCourseContent(int courseId, int folderId, Integer subFolderId);

    /** The GraphQL course price and claimed coupon of a course ({query, variables}). */
    Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> getCourseCoupons(com.google.gson.JsonObject body);

    /** The state setDefaultState kept (empty key and name when none). */
    co.valmera.app.data.model.videostore.overview.GetOverviewModel.States getDefaultState();

    // a course content was opened
    Observable<BaseResponseModel> trackContentViewed(int courseId, int contentId, int type);

    // the page's state picker keeps its state as the default state (its key)
    default String getSelectedState() {
        return getDefaultState().getKey();
    }

    default void setSelectedState(String state) {
        setDefaultState(state, state);
    }

    /** YesNo: whether downloaded documents carry the user's name and mobile as a watermark. */
    default int getWatermarkEnabled() {
        return isWatermarkHidden() ? 0 : 1;
    }

    default String getMobileNumber() {
        return getMobile();
    }

    /** The courses recommended with a course (RecommendBundlePresenter). */
    Observable<co.valmera.app.data.model.bundlerecommendation.BaseBundleModel> getCourseBundles(String courseId);

    /** The price and coupon of a course with the chosen add-ons: body {courseIds}. */
    Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel> getBundlePrice(String courseId, com.google.gson.JsonObject body);
    Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getConversations(int conversationType, String listType, String search, int offset, int limit);

    Observable<co.valmera.app.data.model.chatV2.ConversationModelV2> getConversation(String token, String conversationId, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chatV2.ConversationMessagesResponse> getConversationMessages(String token, String conversationId, String fromMessageId, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chatV2.ConversationMessagesResponse> getParentConversationMessages(String token, String conversationId, String fromParentId, String fromMessageId, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chat.CreateConversationResponse> checkConversation(String token, int participantId, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chat.CreateConversationResponse> startConversation(String token, JsonObject body, Integer selectedUserId, int userId);

    Observable<BaseResponseModel> updateConversation(String token, JsonObject body, Integer selectedUserId, int userId);

    Observable<BaseResponseModel> updatePermission(String token, JsonObject body, Integer selectedUserId, int userId);

    Observable<BaseResponseModel> leaveConversation(String token, JsonObject body, Integer selectedUserId, int userId);

    Observable<BaseResponseModel> deleteMessages(String token, JsonObject body, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> getConversationParticipants(String token, String conversationId, String search, int limit, int offset, Integer selectedUserId, int userId);

    Observable<co.valmera.app.data.model.chatV2.ReportConversationModel> getReportConversationMeta(String token, Integer selectedUserId, int userId);

    Observable<BaseResponseModel> reportConversation(String token, co.valmera.app.data.model.chatV2.ReportAbusiveChat report, Integer selectedUserId, int userId);

    /** The user a parent acts for (the selected student), -1 when none. */
    int getSelectedUserId();

    String getUserImageUrl();

    /** The local path a chat attachment (keyed by message id) was downloaded to, or null. */
    String getDownloadedFilePath(String key);

    void saveDownloadedFilePath(String key, String path);

    /** Whether chat is on for this user (AppConstants.YesNo value). */
    int getChatEnabled();

    /** The tutor a student or parent chats under, chosen in the chats list; -1 when none. */
    int getSelectedTutorId();

    void setSelectedTutorId(int tutorId);

    void setSelectedId(int id);

    String getSelectedName();

    void setSelectedName(String name);

    String getSelectedImageUrl();

    void setSelectedImageUrl(String imageUrl);

    Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel> getChatCategories(int orgId, String parentIds);

    Observable<co.valmera.app.data.model.chatV2.CategoryPostResponseModel> saveChatCategories(int orgId, JsonObject body);

    Observable<co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel> getCustomerFeedback(int orgId, Integer questionId);

    Observable<BaseResponseModel> submitCustomerFeedback(int orgId, int feedbackId, JsonObject body);

    /** Signed upload URLs (called on a worker thread, hence a Call). */
    Call<co.valmera.app.data.model.s3Upload.UploadResponseModel> getSignedUrl(String token, JsonObject body);

    /** Puts [file] to a signed upload URL; true when the storage took it. Blocks: call off the main thread. */
    boolean uploadFile(String signedUrl, java.io.File file, String mimeType) throws java.io.IOException;

    Observable<co.valmera.app.data.model.chatV2.ParticipantsResponseModel> getParticipants(String conversationId, int offset, int limit, String search);

    Observable<co.valmera.app.data.model.chat.CreateConversationResponse> createConversation(JsonObject body);

    Observable<BaseResponseModel> updateConversation(String conversationId, JsonObject body);

    Observable<BaseResponseModel> updateParticipant(String conversationId, int userId, JsonObject body);

    Observable<BaseResponseModel> removeParticipant(String conversationId, int userId);

    Observable<co.valmera.app.data.model.chatV2.ChatUsersResponseModel> getChatUsers(String type, boolean isDirectChat, String search, int offset, int limit);

    Observable<co.valmera.app.data.model.chatV2.filters.FiltersData> getChatFilters(String type, String search, int offset, int limit);

    Observable<BaseResponseModel> addParticipants(String conversationId, JsonObject body);

    Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel> getUserProfile(String userId, String batchCode);
    // a batch's students and join requests
    /** A page (from 1) of a batch's students of a status; isActive 1/0 picks active or inactive, search may be null. */
    Observable<co.valmera.app.data.model.studentlist.StudentListModel> getBatchStudents(String batchCode, String status, Integer isActive, int page, String search);

    Observable<co.valmera.app.data.model.studentlist.StudentListModel> getCourseStudents(int courseId, String status, Integer isActive, int page, String search);

    /** Accepts or declines a student's join request (studentId), or all of them (all, studentId null). */
    Observable<BaseResponseModel> respondToJoinRequests(String batchCode, Integer studentId, boolean accept, boolean all);

    Observable<BaseResponseModel> updateBatchStudentStatus(String batchCode, int studentId, int isActive);

    Observable<BaseResponseModel> removeBatchStudent(String batchCode, int studentId);
    // one batch
    /** The batch of the code (batchId as the caller has it, may be "0"). */
    Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>> getBatchDetails(String batchCode, String batchId);

    Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings> getBatchTabsOrder(String batchCode);

    /** body {tabsColl [{id, order, isActive}]}. */
    Observable<BaseResponseModel> saveBatchTabsOrder(String batchCode, JsonObject body);

    /** Whether the batch's video (its YouTube key) may be played. */
    Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> getBatchVideoStatus(String batchCode, String videoKey);

    /** A page (from 1) of the batch's announcements. */
    Observable<co.valmera.app.data.model.notices.history.NoticeHistoryModel> getBatchAnnouncements(String batchCode, int page);

    /** A page (from 1) of the batch's assignments. */
    Observable<co.valmera.app.data.model.homework.HomeworkListModel> getBatchAssignments(int batchId, int page);

    Observable<co.valmera.app.data.model.tests.BatchTestModel> getBatchTests(String batchCode);

    /** The live classes of a batch; source 1 a batch, 2 courses. */
    Observable<co.valmera.app.data.model.liveClasses.LiveClassListingResponseModel> getBatchLiveVideos(int batchId, int source);

    /** A new batch: body {name, courseName?, subjectName?}; the answer holds it with its code. */
    Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>> createBatch(JsonObject body);

    /** Edits the batch of the code (its code before the edit). */
    Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>> updateBatch(String batchCode, JsonObject body);

    /** Contacts into a batch as students: body {contacts [{name, mobile?, email?}], source}; refused ones come back in data.errorModel. */
    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addBatchStudents(String batchCode, JsonObject body);

    Observable<BaseResponseModel> updateBatchStudents(String batchCode, JsonObject body);

    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addBatchFaculty(String batchCode, JsonObject body);

    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addCourseFaculty(int courseId, JsonObject body);

    /** type "payment" or "enquiry". */
    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addCaretakers(String type, JsonObject body);

    Observable<co.valmera.app.data.model.student.AddStudentErrorModel> addStudentParents(int studentId, JsonObject body);

    Observable<BaseResponseModel> removeBatchFaculty(int batchId, int tutorId);

    /** Replaces the tutor's fee caretaker: body {name, mobile?, email?}. */
    Observable<BaseResponseModel> updateCaretaker(JsonObject body);

    /** type "payment" or "enquiry". */
    Observable<BaseResponseModel> removeCaretaker(String type, int tutorId);

    Observable<co.valmera.app.data.model.batch.settings.BatchSettingsModel> getBatchSettings(String batchCode);

    /** A faculty permission: body {<permission key>: 1/0}. */
    Observable<BaseResponseModel> updateBatchSettings(String batchCode, JsonObject body);

    /** body {isArchive 1/0, confirm 1/0}. */
    Observable<co.valmera.app.data.model.batchV2.ArchiveBatchesResponse> updateBatchArchive(String batchCode, JsonObject body);

    Observable<BaseResponseModel> deleteBatch(String batchCode);

    /** The details of a YouTube video (title, thumbnail, live, duration). */
    Observable<co.valmera.app.data.model.resources.YoutubeItemResponse> getYoutubeVideoDetails(String videoId);

    /** body {title, url, videoKey, duration, tagIds, parentFolderId?}. */
    Observable<co.valmera.app.data.model.resources.AddResourceResponse> addBatchVideo(int batchId, JsonObject body);

    Observable<co.valmera.app.data.model.resources.AddResourceResponse> addFreeVideo(int orgId, JsonObject body);

    /** A new course: body {name, categoryId?}; the answer holds it (name, id). */
    Observable<co.valmera.app.data.model.base.NameIdResponse> addCourse(JsonObject body);

    /** A new subject: body {name, courseId?, batchId?, courseKey?}. */
    Observable<co.valmera.app.data.model.base.NameIdResponse> addSubject(JsonObject body);

    /** Where the org's help and support leads (its deeplink), null when the org gives none. */
    co.valmera.app.data.model.common.deeplink.DeeplinkModel getHelpAndSupportInfo();

    /** The same deeplink, as the add-contacts screens name it. */
    co.valmera.app.data.model.common.deeplink.DeeplinkModel getDeeplinkSource();

    /** Whether a batch's timings open as the calendar (BatchTimingsWithCalender) instead of the weekday tabs. */
    boolean isCalendarTimingsEnabled();

    void setCalendarTimingsEnabled(boolean enabled);
    /** How long the offline downloads list may be shown without a fresh check online (ms); 0 or less: never stale. */
    long getCacheExpiry();

    /** When the offline downloads were last checked online (ms since the epoch). */
    long getLastUpdateTime();

    void setLastUpdateTime(long time);

    /** The offline index (ContentDatabase): every downloaded content. Not on the main thread. */
    java.util.List<co.valmera.app.data.db.offlinePlayer.ContentItem> getOfflineContents();

    co.valmera.app.data.db.offlinePlayer.ContentItem getOfflineContent(String id);

    void saveOfflineContent(co.valmera.app.data.db.offlinePlayer.ContentItem item);

    void removeOfflineContent(String id);

    /** Sends a downloaded content's watch progress (views and watch time left, last seek, offline views). */
    Observable<BaseResponseModel> updateContentProgress(String contentId, JsonObject body);

    /** Sends a subscriber's watch activity on a content (course, content, duration, last seek). */
    Observable<BaseResponseModel> updateSubscriberActivity(co.valmera.app.data.model.jwplayer.SubscriberData body);

    /** Sends how long a YouTube resource was watched (source, sourceId, videoId, duration). */
    Observable<BaseResponseModel> sendYoutubeAnalytics(JsonObject body);
    // home: start, login and sign-up (preferences; org settings, user details, bottom tabs, OTP, register, guest login)
    /** The app's language (ISO code) and country the user picked; null until one is saved. */
    String getLanguageCode();

    String getCountryCode();

    void setLanguageCode(String languageCode);

    /** The version name the app last started with; null on a fresh install. */
    String getSavedAppVersion();

    void saveAppVersion(String versionName);

    void saveVersionCode(int versionCode);

    /** A deeplink kept (as a DeeplinkModel's JSON) for the home screen to open after login. */
    String getPendingDeeplink();

    void setPendingDeeplink(String deeplinkJson);

    boolean isInstallReferrerTracked();

    /** Keeps the install's campaign (UtmModel JSON) and referrer until they are sent. */
    void saveUtmDetails(String utmJson, String referrerUrl);

    String getUtmDetails();

    String getUtmReferrer();

    /** Marks the install's referrer as sent. */
    void setInstallReferrerTracked(boolean tracked);

    String getGuestToken();

    void setNotificationCount(int count);

    int getNotificationCount();

    void setDateTimeStamp(String dateTimeStamp);

    void setTimeFormat(String timeFormat);

    /** The mobile number or email the current session was started with. */
    String getUserSessionStarted();

    /** The mobile number or email of the last login on this device. */
    String getLastSavedUserCred();

    void setLoginMobile(String mobile);

    void setLoginEmail(String email);

    /** The bottom tabs the server gave the user, as the tabs response's JSON. */
    String getBottomTabsJson();

    void setBottomTabsJson(String json);

    Observable<OrgSettingsResponse> fetchOrgSettings(String countryCode, String timeZone, int orgId, String orgCode);

    /** fetchOrgSettings as a LiveData of the answer (for view models that observe it). */
    androidx.lifecycle.LiveData<co.valmera.app.data.network.retrofit.ApiResponse<OrgSettingsResponse>> loadOrgSettings(
            String countryCode, String timeZone, int orgId, String orgCode);

    Observable<co.valmera.app.data.model.base.ForceUpdateModel> checkForceUpdate(String orgCode, String versionName);

    Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> sendOtp(JsonObject body);

    Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp> resendOtp(JsonObject body);

    /** Checks the OTP; the answer names the user (and the session) when the contact has an account. */
    Observable<UsersRegisterVerifyAPIResponse> verifyUser(JsonObject body);

    /** The account of a Truecaller or WhatsApp profile, if there is one. */
    Observable<UsersRegisterVerifyAPIResponse> checkUser(JsonObject body);

    Observable<UsersRegisterVerifyAPIResponse> registerUser(JsonObject body);

    Observable<UsersRegisterVerifyAPIResponse> getUserForOrg(JsonObject body);

    /** Starts a guest session in the org. */
    Observable<UsersRegisterVerifyAPIResponse> guestLogin(JsonObject body);

    /** The signed-in user's details (the login answer's form). */
    Observable<JsonObject> fetchUserDetails(int orgId);

    Observable<co.valmera.app.data.model.tabs.BottomTabsResponse> fetchBottomTabs(int orgId);

    Observable<BaseResponseModel> postUtmData(JsonObject body);

    /** A guest asked to sign up (the login sheet then restarts the app for it). */
    boolean isSignUpClickedGuest();

    void setSignUpClickedGuest(boolean clicked);

    /** The onboarding survey (KYC) with its questions. */
    Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel> fetchSurvey(String surveyId);

    /** The questions that follow an option of a survey question. */
    Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel> fetchFollowUpQuestions(String surveyId, String questionId, String optionId);

    Observable<BaseResponseModel> submitSurvey(String surveyId, JsonObject body);
    /** The org's currency symbol ("₹" until the org settings give one). */
    String getCurrencySymbol();

    /** Tells the server a student's instalments were paid online. */
    Observable<BaseResponseModel> submitFeePayment(int orgId, JsonObject body);

    /** Whether SMS go out by default (the org's send-SMS setting). */
    int getSmsPreference();

    /** Records an offline payment of one instalment (mode, receipt date, remarks, SMS/receipt flags). */
    Observable<BaseResponseModel> recordFeePayment(int orgId, int instalmentId, JsonObject body);

    /** The EzCredit EMI schemes offered to the org's students. */
    Observable<co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse> fetchEzCreditSchemes(int orgId);

    /** The org's fee structures. */
    Observable<co.valmera.app.data.model.payments.structure.FeeStructureModel> fetchFeeStructures(int orgId);

    Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel> addFeeStructure(int orgId, JsonObject body);

    Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel> updateFeeStructure(int orgId, int structureId, JsonObject body);

    /** Saves changed fee settings fields (EMI, notifications, tax details). */
    Observable<co.valmera.app.data.model.payments.settings.FeeSettingsModel> updateFeeSettings(int orgId, int settingsId, JsonObject body);

    /** The org's caretakers. */
    Observable<co.valmera.app.data.model.caretaker.GetCaretakersModel> fetchCaretakers(int orgId);

    /** The org's SMS balance and prices. */
    Observable<co.valmera.app.data.model.sms.SmsDetailsModel> fetchSmsDetails(int orgId);

    /** The org's live-stream hours and prices. */
    Observable<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel> fetchLiveStreamCredits(int orgId);

    /** Adds paid SMS credits (payment id, amount in paise, count). */
    Observable<BaseResponseModel> rechargeSms(int orgId, JsonObject body);

    /** Adds paid live-stream hours (payment id, amount in paise, count). */
    Observable<BaseResponseModel> rechargeLiveStream(int orgId, JsonObject body);

    /** One fee record of a student, with its instalments. */
    Observable<co.valmera.app.data.model.payments.feerecord.FeeRecordModel> fetchFeeRecord(int orgId, int recordId);

    /** Creates a fee record (for the chosen students) with its instalments. */
    Observable<BaseResponseModel> createFeeRecord(int orgId, JsonObject body);

    Observable<BaseResponseModel> updateFeeRecord(int orgId, int recordId, JsonObject body);

    Observable<BaseResponseModel> deleteFeeRecord(int orgId, int recordId);

    /** A student's due, upcoming and paid instalments (userId null: the signed-in user's own). */
    Observable<co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel> fetchFeeInstalments(int orgId, Integer userId, Integer categoryId);

    /** Reminds a student of an unpaid instalment. */
    Observable<co.valmera.app.data.model.payments.SendReminderModel> sendFeeReminder(int orgId, JsonObject body);

    /** A page of the org's students, narrowed by a search text and by batches ("[3,5]"); null leaves a filter out. */
    Observable<co.valmera.app.data.model.signups.AllStudentsResponse> fetchOrgStudents(int orgId, int offset, int limit, String search, String batchIds);

    /** The org's batches. */
    Observable<co.valmera.app.data.model.batch.list.TotalBatchesModel> fetchOrgBatches(int orgId);

    /** The fee dashboard's instalments of one kind ("unpaid", "upcoming", "paid"); tutorId: the tutor a caretaker views, null for oneself. */
    Observable<co.valmera.app.data.model.payments.transactions.FeeTransactionModel> fetchFeeTransactions(int orgId, String status, Integer tutorId);

    /** The students with fees of a tutor a caretaker views (null: oneself). */
    Observable<co.valmera.app.data.model.signups.AllStudentsResponse> fetchFeeStudents(int orgId, Integer tutorId);
    // free resources (hub, study-material folders, library tests)
    Observable<co.valmera.app.data.model.freeresources.TagsListModel> fetchFreeResourceTags(int orgId);

    Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel> fetchFreeVideoStatus(int orgId, String videoId);

    /** tagIds: comma-separated tag ids, or null for all. */
    Observable<co.valmera.app.data.model.freeresources.MultilevelFolderResponse> fetchFreeFolders(int orgId, String tagIds);

    Observable<co.valmera.app.data.model.resources.FreeResourceItemModel> fetchFreeVideos(int orgId, String tagIds);

    Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel> fetchFreeTests(int orgId);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> createFreeFolder(int orgId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> createTestFolder(int orgId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> createBatchFolder(String batchId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateFreeFolder(int orgId, int folderId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateTestFolder(int orgId, String folderId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateBatchFolder(String batchId, int folderId, JsonObject body);

    Observable<co.valmera.app.data.model.base.BaseResponseModel> updateFreeVideo(int orgId, int videoId, JsonObject body);

    /** Saves a parent's profile: body {name, mobile (optional), batchCode (optional)}. */
    Observable<BaseResponseModel> updateParentProfile(int parentId, JsonObject body);

    Observable<BaseResponseModel> deleteStudentParent(int studentId, int parentId);

    /** A page (from 1) of the tutor's batches of a type (1 archived); search and sortBy may be null. */
    Observable<co.valmera.app.data.model.batchV2.BatchesListingModel> getBatches(int type, int page, String search, String sortBy);

    // the homes' settings and requests
    /** 1 when a limited (caretaker) user may add batches; null when never given. */
    Integer getBatchAddPermission();

    void setIsReviewer(int isReviewer);

    /** The in-app roadblocks the org shows the user now. */
    Observable<co.valmera.app.data.model.common.InAppRoadblockResponseModel> fetchRoadblocks(int orgId);

    /** The terms the user has still to accept (no data when none). */
    Observable<co.valmera.app.data.model.editProfile.TermsAndConditionResponseModel> fetchTermsAndConditions(int orgId);

    Observable<BaseResponseModel> acceptTermsAndConditions(int orgId);

    /** Which tab a batch code opens for this user: 0 the batch's details. */
    Observable<co.valmera.app.data.model.common.TabIndexResponseModel> checkBatchCode(int orgId, String batchCode);
    // toolbar coach marks and in-app roadblocks already shown
    /** How many times a toolbar coach mark has been shown (all toolbar items share the count). */
    int getCoachMarkShownCount();

    void setCoachMarkShownCount(int count);

    /** The day (DateUtils3.DATE_FORMAT) a coach mark was last shown, or null. */
    String getCoachMarkShownDate();

    void setCoachMarkShownDate(String date);

    /** The roadblock category ids already shown, each with the time it was shown (ms). */
    java.util.HashMap<String, Long> getRoadblockIdMap();

    void addShownRoadblock(String categoryId);

    /** 1 when the batches tab hides its add button. */
    Integer getBatchFabHidden();

    /** The org's colour ("#RRGGBB") from its saved details, or null. */
    String getOrgColorCode();

    Observable<co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel> fetchStickyCard(int orgId);

    Observable<BaseResponseModel> dismissStickyCard(int orgId);

    Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse> getPaymentGateways(int orgId, String batchId);

    Observable<co.valmera.app.data.model.videostore.overview.CouponApplyResponseModel> applyCoupon(JsonObject body);

    Observable<BaseResponseModel> removeCoupon(JsonObject body);

    Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel> createCart(JsonObject body);

    Observable<co.valmera.app.data.model.chatV2.ChatWithTutorResponseModel> startChatWithTutor(int orgId);

    Observable<co.valmera.app.data.model.common.TabIndexResponseModel> joinBatchByCode(int orgId, String batchCode);

    Observable<co.valmera.app.data.model.homework.CreateHomeworkResponseModel> createAssignment(int batchId, JsonObject body);

    Observable<co.valmera.app.data.model.homework.AssignmentDetailModel> getAssignment(int assignmentId, String batchCode);

    Observable<BaseResponseModel> updateAssignment(int assignmentId, JsonObject body);

    Observable<BaseResponseModel> deleteAssignment(int assignmentId);

    Observable<co.valmera.app.data.model.homework.AssignmentStudentModel> getAssignmentStudents(int assignmentId, int page, String search, String status);

    Observable<BaseResponseModel> approveAssignment(int assignmentId, JsonObject body);

    // one student's submission
    Observable<co.valmera.app.data.model.homework.AssignmentStudentDetailModel> getStudentAssignment(int assignmentId, int studentAssignmentId);

    Observable<BaseResponseModel> remindStudentAssignment(int assignmentId, int studentAssignmentId);

    Observable<BaseResponseModel> reviewStudentAssignment(int assignmentId, int studentAssignmentId, JsonObject body);

    // the student's own submission; studentId names a parent's child, else null
    Observable<co.valmera.app.data.model.homework.AssignmentStudentDetailModel> getMyAssignment(int assignmentId, Integer studentId);

    Observable<BaseResponseModel> submitAssignment(int assignmentId, JsonObject body);

    Observable<BaseResponseModel> resubmitAssignment(int assignmentId, JsonObject body);
    /** A GraphQL request {"query", "variables"} whose data holds a coupon. */
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> getCoupon(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel> getCouponRedemptions(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel> getCouponHistory(JsonObject body);

    /** The most a coupon may take off an order on this org's plan, when it has one. */
    Float getCouponCreditLimit();
    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel> getCouponList(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2> updateCoupon(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel2> getCouponDetails(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel> getCouponItems(JsonObject body);

    Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel> saveCoupon(JsonObject body);

    Observable<co.valmera.app.data.model.videostore.course.CourseListModel> getCouponCourses(java.util.Map<String, String> params);

    Observable<ag.CouponStudentSelectionModel> getCouponStudents(java.util.Map<String, String> params);

    Observable<genericfilter.GenericFiltersResponse> getCouponFilters(int type);

    /** The org's own text for sharing a coupon; null when it has none. */
    String getCouponShareText();
    // caretakerTutorId -1 means the logged-in tutor's own enquiries
    Observable<co.valmera.app.data.model.enquiry.GetTutorResponse> getEnquirySources(int caretakerTutorId);

    Observable<co.valmera.app.data.model.enquiry.GetTutorResponse> getEnquiryAssignees(int caretakerTutorId);

    Observable<co.valmera.app.data.model.enquiry.GetTutorResponse> getEnquiryClassSubjects(int caretakerTutorId);

    Observable<BaseResponseModel> addEnquiry(co.valmera.app.data.model.enquiry.Enquiry enquiry, int caretakerTutorId);

    Observable<BaseResponseModel> editEnquiry(co.valmera.app.data.model.enquiry.Enquiry enquiry, int caretakerTutorId);
    // working one enquiry (caretakerTutorId -1 for one's own)
    Observable<co.valmera.app.data.model.enquiry.EnquiryListActivityModel> getEnquiryActivities(int enquiryId, int caretakerTutorId);

    Observable<BaseResponseModel> updateEnquiryStatus(int enquiryId, JsonObject body, int caretakerTutorId);

    Observable<BaseResponseModel> addEnquiryActivity(int enquiryId, JsonObject body, int caretakerTutorId);

    Observable<BaseResponseModel> updateEnquiryActivity(int enquiryId, int activityId, JsonObject body, int caretakerTutorId);

    Observable<BaseResponseModel> deleteEnquiry(int enquiryId, int caretakerTutorId);

    Observable<BaseResponseModel> addEnquiryStudent(int enquiryId, JsonObject body);

    Observable<co.valmera.app.data.model.enquiry.EnquiryHistoryList> getEnquiryHistory(int enquiryId);

    /** The org's SMS setting for new messages (AppConstants.YesNo value), as the compose screen reads it. */
    int getSmsSetting();

    Observable<BaseResponseModel> sendBatchAnnouncement(int batchId, JsonObject body);

    Observable<BaseResponseModel> sendMultiBatchAnnouncement(JsonObject body);

    Observable<BaseResponseModel> sendCourseAnnouncement(int courseId, JsonObject body);

    Observable<BaseResponseModel> editAnnouncement(int announcementId, JsonObject body);

    Observable<BaseResponseModel> deleteAnnouncement(int announcementId);

    Observable<co.valmera.app.data.model.sms.SmsCountModel> getSmsCount(JsonObject body);

    Observable<co.valmera.app.data.model.batch.list.GetBatchesModel> getBatchesList();

    Observable<BaseResponseModel> sendBroadcast(JsonObject body);

    Observable<BaseResponseModel> sendEnquirySms(int enquiryId, JsonObject body, int caretakerTutorId);

    Observable<BaseResponseModel> sendMultiEnquirySms(JsonObject body);

    Observable<BaseResponseModel> createNotification(JsonObject body);

    Observable<BaseResponseModel> editNotification(String notificationId, JsonObject body);
    /** True while the user is logged in (login mode MODE_LOGGED_IN). */
    boolean isLoggedIn();

    /** The org details last fetched (getOrganizationJson), or null when none are saved. */
    co.valmera.app.data.model.login_signup_otp.OrganizationDetails getOrganization();

    /** The signed-in user as saved in the preferences (id, name, email, mobile, type). */
    co.valmera.app.data.model.base.UserBaseModel getUser();

    /** Whether pushes ring and vibrate (settings; both on until switched off). */
    boolean isSoundEnabled();

    boolean isVibrationEnabled();

    /** The chat (conversation) open on screen, -1 when none. */
    int getCurrentChatId();

    /** The support chat a help deeplink opens (its id), or null. */
    String getSupportChatId();

    /** Starts the support-chat SDK (Freshchat) for this context. */
    void initFreshchat(android.content.Context context);

    /** Sends the data of a push that was received (its key/value pairs) to the server. */
    void saveMessageData(java.util.Map<String, String> data);

    /** Asks FCM for this device's push token and registers it (server and Freshchat). */
    void sendTokenToServer();

    /** Registers [token] as this device's push token with the server; kept once the server takes it. */
    void updateFcmToken(String token);

    /** Fetches the signed-in user's details again and keeps their name, email and mobile. */
    void refreshUser();

    /** A page of one inbox tab's notifications (type received, sent or scheduled). */
    Observable<co.valmera.app.data.model.notifications.NotificationResponseModel> getNotifications(String type, int offset, int limit);

    Observable<BaseResponseModel> markNotificationRead(String notificationId);

    Observable<BaseResponseModel> deleteNotification(String notificationId);

    /** The recipients a push may go to; type "batch" or "course" narrows them, null gives all. */
    Observable<co.valmera.app.data.model.notifications.NotificationRecipientsModel> getNotificationRecipients(String type);

    /** The screens a push may open. */
    Observable<co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel> getLandingScreens();
    // app settings, profile, registered users, chat contacts
    /** Whether pushes are shown (the settings' switch; on until switched off). */
    boolean isNotificationEnabled();

    boolean isPipEnabled();

    void setPipEnabled(boolean enabled);

    boolean isPipAllowed();

    void setPipAllowed(boolean allowed);

    boolean isAutoPlayEnabled();

    void setAutoPlayEnabled(boolean enabled);

    boolean isBackgroundPlayEnabled();

    void setBackgroundPlayEnabled(boolean enabled);

    boolean isDataSaverEnabled();

    void setDataSaverEnabled(boolean enabled);

    /** Saves the user's choices kept on the server (e.g. {"isPromotionalNotificationsOn": 1}). */
    Observable<BaseResponseModel> updateUserSettings(JsonObject body);

    /** The user's role as the profile names it (e.g. "Physics teacher"), or null. */
    String getProfileRole();

    void setProfileRole(String role);

    void setUserImageUrl(String imageUrl);

    /** The tutor's bank account that the org pays into. */
    Observable<co.valmera.app.data.model.payments.TutorBankDetailsModel> getTutorBankDetails();

    /** Saves the user's name, role, picture and (tutors) bank account. */
    Observable<BaseResponseModel> updateProfile(JsonObject body);

    /** A page (from 1) of the org's registered users (the delete-users screen). */
    Observable<co.valmera.app.data.model.chatV2.ChatUsersResponseModel> getRegisteredUsers(int page);

    Observable<BaseResponseModel> deleteUser(int userId);

    /** The people this user can start a chat with. */
    Observable<co.valmera.app.data.model.chat.ChatContactApiModel> getChatContacts();

    /** Sends a broadcast through the chat server (users, batches, courses, app-download groups). */
    Observable<BaseResponseModel> sendChatBroadcast(JsonObject body);

    /** Whether an e-mail address already belongs to an account: {"email": …}. */
    Observable<co.valmera.app.data.model.editProfile.VerifyEmailResponseModel> verifyEmail(JsonObject body);

    /** Sends an OTP for a profile change to an e-mail address or mobile: {"updateType", "email" | "mobile"}. */
    Observable<BaseResponseModel> sendProfileOtp(JsonObject body);

    /** Checks the OTP of a profile change; a bank change carries the new account, an e-mail change answers new tokens. */
    Observable<co.valmera.app.data.model.editProfile.VerifyOtpEmailResponseModel> verifyProfileOtp(JsonObject body);

    /** The terms a user accepts before changing the bank account payouts go to. */
    Observable<co.valmera.app.data.model.editProfile.TermsAndConditionResponseModel> getBankUpdateTerms();

    /** Saves one section of a user's profile: {"sectionId", "subSections": [{"subSectionId", "key", "value"}]}. */
    Observable<BaseResponseModel> updateProfileSection(int userId, JsonObject body);
    /** Whether "notify students" starts checked on a new live class (the last choice, kept). */
    Boolean getNotifyStudentsPreference();

    void setNotifyStudentsPreference(boolean notify);

    /** Whether the org lets tutors pick an assignee (the faculty who takes the class) for a live class. */
    Boolean getLiveClassAssigneeFlag();

    void setLiveClassAssigneeFlag(boolean enabled);

    /** The signed-in user's role (the user type: 3 tutor). */
    int getUserRole();

    String getProfileImageUrl();

    Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> fetchLiveData(int entityId, int type);

    Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel> fetchLiveDataV3(String entityType, Integer sessionId, int entityId);

    Observable<co.valmera.app.data.model.liveClasses.GetLiveSessionDetailsResponse> getLiveSession(int sessionId);

    Observable<co.valmera.app.data.model.antmedia.getExistingSession.GetExistingSessionResponseModel> getExistingLiveSession(int sessionId);

    Observable<co.valmera.app.data.model.liveClasses.GetLiveSessionV3Response> getLiveSessionV3(Integer sessionId, String entityType, int entityId);

    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> createLiveSession(JsonObject body);

    Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel> updateLiveSession(int sessionId, JsonObject body);

    Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel> createLiveSessionV3(JsonObject body);

    Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel> updateLiveSessionV3(Integer sessionId, JsonObject body);

    Observable<BaseResponseModel> deleteLiveSession(int sessionId);

    Observable<BaseResponseModel> deleteLiveSessionV3(Integer sessionId, String entityType);

    Observable<BaseResponseModel> forceEndLiveSession(JsonObject body);

    Observable<co.valmera.app.data.model.liveClasses.LiveAssigneeResponseModel> getLiveAssignees(String courseIds, int page);

    Observable<co.valmera.app.data.model.liveClasses.SessionDataResponseModel> checkLiveSlot(JsonObject body);

    Observable<co.valmera.app.data.model.liveClasses.SlotsSuggestionResponseModel> getLiveSlotSuggestions(long startTime, String courseIds, boolean isAutoSuggest);

    Observable<co.valmera.app.data.model.liveClasses.GlobalFolderListResponseModel> getLiveFolders(String courseIds, int parentFolderId, String search, int page);

    Observable<co.valmera.app.data.model.liveClasses.courseList.CourseListResponseModel> getLiveCourses(String selectedIds, int sourceType, String search, int page);

    Observable<co.valmera.app.data.model.zoom.ZoomLinkResponse> saveZoomLink(JsonObject body);
    Observable<co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel> joinHmsSession(int sessionId);

    Observable<co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3> joinHmsSessionV3(int sessionId, JsonObject body);
    Observable<co.valmera.app.data.model.liveClasses.LiveClassSurveyResponseModel> getLiveClassSurvey(int sessionId);

    Observable<BaseResponseModel> submitLiveClassSurvey(int sessionId, JsonObject body);
    Observable<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel> endLiveSession(int sessionId);

    Observable<co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount> getHybridStudentCount(int sessionId);

    /** The live session this user is in. */
    void setCurrentSessionId(String sessionId);
    // tests (grades, leaderboards, test results, answer sheets, peer challenge, free tests, folder files)
    Observable<co.valmera.app.data.model.gradingSetting.GradeResponse> getGradingSettings(int orgId);

    Observable<BaseResponseModel> saveGradingSettings(int orgId, JsonObject body);

    Observable<co.valmera.app.data.model.leaderboard.LeaderboardResponse> fetchTestLeaderboard(int testId, String type, Integer batchTestId, Integer limit);

    Observable<co.valmera.app.data.model.leaderboard.LeaderboardResponse> fetchCourseLeaderboard(int courseId, int contentId, Integer limit);

    Observable<co.valmera.app.data.model.tests.student.StudentTestStatsModelv2> fetchStoreTestStats(int courseId, String batchTestId, int contentId);

    Observable<co.valmera.app.data.model.tests.instructions.TestInstructionsModel> fetchTestInstructions(String testId, String cmsAccessToken);

    Observable<co.valmera.app.data.model.student.TestLinkModel> fetchTestLink(int batchTestId);

    Observable<co.valmera.app.data.model.tests.subjectiveTest.SubmitTestResponseModel> submitAnswerSheets(String testId, String studentTestId, JsonObject body);

    Observable<co.valmera.app.data.model.freeresources.FolderDetailModel> fetchFreeFolderDetail(int orgId, int folderId);

    Observable<BaseResponseModel> deleteFreeFolder(int orgId, int folderId);

    Observable<BaseResponseModel> addFreeFolderAttachment(int orgId, int folderId, JsonObject body);

    Observable<BaseResponseModel> removeFreeFolderAttachment(int orgId, int folderId, String url);

    Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel> fetchTestLibrary(int orgId, String parentFolderId, String search, int page, Integer batchId);

    Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel> fetchDiyTestLibrary(int orgId, String parentFolderId, String search, int page, Integer batchId);

    Observable<BaseResponseModel> addFreeTest(int orgId, JsonObject body);

    Observable<BaseResponseModel> updateFreeTest(int orgId, String id, JsonObject body);

    Observable<co.valmera.app.data.model.tests.stats.BatchStatsModel> fetchBatchTestStats(int batchTestId, String sortBy, int onlineTestType);

    Observable<BaseResponseModel> submitTestMarks(int batchTestId, JsonObject body);

    Observable<BaseResponseModel> updateBatchTestSections(int batchTestId, JsonObject body);

    Observable<BaseResponseModel> deleteBatchTest(int batchTestId, String batchCode, int onlineTestType);

    Observable<BaseResponseModel> updateBatchTest(int batchId, int batchTestId, JsonObject body);

    Observable<BaseResponseModel> updatePracticeTest(int batchTestId, JsonObject body);
    Observable<co.valmera.app.data.model.base.NameIdListResponse> getBatchSubjects(int batchId, Integer courseId);

    Observable<co.valmera.app.data.model.base.NameIdListResponse> getChapters(int subjectId, int batchId);

    Observable<co.valmera.app.data.model.tests.TopicsModel> getTopics(int chapterId, int batchId);

    Observable<co.valmera.app.data.model.tests.CreateTestOkModel> createBatchTest(int batchId, JsonObject body);
    // caretakerTutorId -1 for one's own enquiries
    /** A page of enquiries; [params] holds the filters, sort, search, page and limit (absent ones left out). */
    Observable<co.valmera.app.data.model.enquiry.EnquiryListModel> getEnquiries(java.util.Map<String, String> params, int caretakerTutorId);

    /** The tutors whose [type] ("enquiry" or "payment") the user looks after, oneself included. */
    Observable<co.valmera.app.data.model.caretaker.GetTutorsModel> getCaretakerTutors(String type);

    /** Assigns the enquiries the body describes (selected, or all except the deselected) to body.assignedTo. */
    Observable<BaseResponseModel> assignEnquiries(JsonObject body, int caretakerTutorId);
    // students who installed the app, added to batches (SignUpsViewModel); these take the access token first
    /** A page of sign-ups: limit and offset only without a search; isFirstPage 1 on the first page. */
    Observable<co.valmera.app.data.model.signups.SignUpsModel> getSignUps(String token, Integer isFirstPage, Integer limit, Integer offset, String search, int userType);

    /** A user's unmasked mobile number. */
    Observable<co.valmera.app.data.model.signups.UnmaskedUserModel> getUnmaskedUser(String token, int userId);

    /** Adds the students the body names (selected, or all except unSelected) to body.batchIds. */
    Observable<BaseResponseModel> addStudentsToBatches(String token, JsonObject body);

    /** The batches the user holds [permission] for, of the batch mode [mode]. */
    Observable<co.valmera.app.data.model.batch.list.BatchBaseListModel> getBatchList(String token, String permission, int mode);
}
