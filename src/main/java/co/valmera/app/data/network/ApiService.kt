package co.valmera.app.data.network

import co.valmera.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.valmera.app.data.model.grow.posters.PostersModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.base.AuthTokenModel
import co.valmera.app.data.model.classes.ClassOptionsModel
import co.valmera.app.data.model.jwplayer.JWSignatureData
import co.valmera.app.data.model.login_signup_otp.OrgDetailsResponse
import co.valmera.app.data.model.login_signup_otp.UsersRegisterVerifyAPIResponse
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's API (AppConfig.apiUrl(), built by NetworkSingleton.getApiRetrofit2): every endpoint
 * path lives here. Calls carry the user's access token in the "Authorization" header.
 */
interface ApiService {

    /** Signed (and, for DRM content, manifest and licence) URLs of a video to play or download. */
    @GET("v1/content/signature")
    fun getJwSignature(
        @Header("Authorization") token: String?,
        @Query("url") url: String?,
        @Query("contentId") contentId: String?,
        @Query("isDownload") isDownload: Boolean
    ): Observable<JWSignatureData>

    /** Records that a content was downloaded for offline use on this device. */
    @POST("v1/offline/content")
    fun saveOfflineData(
        @Header("Authorization") token: String?,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /** Uploads a student's local data that was kept while offline. */
    @POST("v1/sync")
    fun syncData(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** A new access token for the refresh token and org in the body. */
    @POST("v1/auth/refresh-token")
    fun refreshAuthToken(@Body body: JsonObject): Observable<AuthTokenModel>

    @POST("v1/auth/refresh-token")
    fun refreshToken(@Body body: JsonObject): Call<AuthTokenModel>

    /** Registers the device's push token for the user in the org. */
    @PUT("v1/orgs/{orgId}/device-token")
    fun updateDeviceToken(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /** Ends the session of the token; the body names the device token to drop. */
    @POST("v1/auth/logout")
    fun logoutUser(@Header("Authorization") token: String?, @Body body: JsonObject): Call<BaseResponseModel>

    /** Checks an OTP; answers with the user (and tokens) when it is right. */
    @POST("v1/auth/otp/verify")
    fun verifyOtp(@Header("Authorization") token: String?, @Body body: JsonObject): Call<UsersRegisterVerifyAPIResponse>

    @GET("v1/orgs/{orgId}")
    fun fetchOrgDetails(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<OrgDetailsResponse>

    @GET("v1/orgs/{orgId}/fee-settings")
    fun fetchFeeSettings(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Query("tutorId") tutorId: Int?
    ): Observable<FeeSettingsModel>

    /** Starts an EzCredit (instalment finance) lead for the user. */
    @POST("v1/orgs/{orgId}/ezcredit/leads")
    fun createEzCreditLead(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Body body: JsonObject
    ): Observable<CreateLeadResponse>

    @GET("v1/orgs/{orgId}/marketing/poster-tags")
    fun fetchPosterTags(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<PosterFilterTagsResponseModel>

    @GET("v1/orgs/{orgId}/marketing/posters")
    fun fetchPosters(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Query("categoryId") categoryId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Observable<PostersModel>

    /** Counts a share of the poster. */
    @POST("v1/orgs/{orgId}/marketing/posters/{posterId}/share")
    fun markPosterShared(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("posterId") posterId: Int
    ): Observable<BaseResponseModel>

    // coins (credits)
    /** A page of the user's coin history, with the balance and the redeem rule. */
    @GET("v1/orgs/{orgId}/users/{userId}/credits")
    fun getCreditHistory(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("userId") userId: Int,
        @Query("page") page: Int
    ): Observable<co.valmera.app.data.model.credit.CreditsModel>

    /** Turns coins into SMS credits; the body names the coins. */
    @POST("v1/orgs/{orgId}/users/{userId}/credits/redeem")
    fun redeemCoinsForSms(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("userId") userId: Int,
        @Body body: JsonObject
    ): Observable<co.valmera.app.data.model.credit.SmsRechargeResponseModel>

    /** The ways to earn coins and their terms. */
    @GET("v1/orgs/{orgId}/credits/info")
    fun getCreditInfo(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.credit.CreditInfoModel>

    // a batch's classes (subjects and faculties to pick, scheduling, editing)
    @GET("v1/batches/{batchId}/class-options")
    fun getClassOptions(@Header("Authorization") token: String?, @Path("batchId") batchId: Int): Observable<ClassOptionsModel>

    /** Schedules classes: one per chosen weekday and timing, or one one-time class. */
    @POST("v1/batches/{batchId}/classes")
    fun createClasses(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Changes a class (a recurring class series or a one-time class), addressed by its class id. */
    @PUT("v1/batches/{batchId}/classes/{classId}")
    fun updateClass(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("classId") classId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Changes one weekly timing of a batch, addressed by the timing id. */
    @PUT("v1/batches/{batchId}/timings/{timingId}")
    fun updateTiming(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("timingId") timingId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** The batch's weekly timings on one weekday (0 Sunday to 6 Saturday). */
    @GET("v1/batches/{batchId}/timings")
    fun getBatchTimings(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("day") day: Int): Observable<co.valmera.app.data.model.batch.batchtiming.BatchTimingModel>

    @retrofit2.http.DELETE("v1/batches/{batchId}/timings/{timingId}")
    fun deleteTiming(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("timingId") timingId: Int): Observable<BaseResponseModel>

    /** A page of the batch's classes on a date (yyyy-MM-dd), subject or faculty matching the search text. */
    @GET("v1/batches/{batchId}/classes")
    fun getBatchClasses(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("date") date: String?, @Query("search") search: String?,
                        @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<co.valmera.app.data.model.batch.batchtiming.BatchTimingModel>

    @retrofit2.http.DELETE("v1/batches/{batchId}/classes/{classId}")
    fun deleteClass(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("classId") classId: Int): Observable<BaseResponseModel>

    /** A timetable event for batches: body {name, batchIds, eventTime ("yyyy-MM-dd HH:mm:ss"), sendNotification}. */
    @POST("v1/timetable/events")
    fun createEvent(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("v1/timetable/events/{eventId}")
    fun updateEvent(@Header("Authorization") token: String?, @Path("eventId") eventId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    // video store, courses, counselling
    /** A page of the org's counselling videos. */
    @GET("v1/orgs/{orgId}/counselling/videos")
    fun getCounsellingVideos(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Query("page") page: Int
    ): Observable<co.valmera.app.data.model.counselling.CounsellingModel>

    /** The sub-categories of a store category. */
    @GET("v1/orgs/{orgId}/store/categories/{categoryId}")
    fun getStoreCategories(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("categoryId") categoryId: Int
    ): Observable<co.valmera.app.data.model.videostore.categories.GetCategoryResponseModel>

    /** The user's saved delivery addresses (for shipped course material). */
    @GET("v1/users/shipment-addresses")
    fun getShipmentAddresses(@Header("Authorization") token: String?): Observable<jc.ShipmentAddressesResponse>

    @POST("v1/users/shipment-addresses")
    fun addShipmentAddress(
        @Header("Authorization") token: String?,
        @Body body: co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
    ): Observable<jc.AddShipmentResponse>

    @PUT("v1/users/shipment-addresses/{addressId}")
    fun updateShipmentAddress(
        @Header("Authorization") token: String?,
        @Path("addressId") addressId: Int,
        @Body body: co.valmera.app.ui.common.videostore.batchdetail.overview.AddShipmentAddressModel
    ): Observable<jc.AddShipmentResponse>

    @retrofit2.http.DELETE("v1/users/shipment-addresses/{addressId}")
    fun deleteShipmentAddress(@Header("Authorization") token: String?, @Path("addressId") addressId: Int): Observable<BaseResponseModel>

    /** A page of the users a course can be recommended to. */
    @GET("v1/orgs/{orgId}/courses/{courseId}/recommend/users")
    fun getRecommendUsers(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("courseId") courseId: Int,
        @Query("page") page: Int
    ): Observable<co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel>

    /** Recommends a course: title, message, showRemove and the recipients' userIds in the body. */
    @POST("v1/orgs/{orgId}/courses/{courseId}/recommend")
    fun recommendCourse(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("courseId") courseId: Int,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /** A page of the options of a store filter, matching the search text when there is one. */
    @GET("v1/orgs/{orgId}/store/filters/{typeId}/items")
    fun getFilterItems(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("typeId") typeId: Int,
        @Query("search") search: String?,
        @Query("page") page: Int
    ): Observable<filters.FilterItemsResponse>

    /** A page of a course's faculties (with the recommended ones and the faculty permissions), matching the search text. */
    @GET("v1/courses/{courseId}/faculties")
    fun getCourseFaculties(
        @Header("Authorization") token: String?,
        @Path("courseId") courseId: Int,
        @Query("search") search: String?,
        @Query("page") page: Int
    ): Observable<co.valmera.app.data.model.videostore.overview.faculty.AllFacultiesResponseModel>

    /** Adds faculties to a course from contacts (name, mobile, email). */
    @POST("v1/courses/{courseId}/faculties")
    fun addCourseFaculties(
        @Header("Authorization") token: String?,
        @Path("courseId") courseId: Int,
        @Body body: JsonObject
    ): Observable<co.valmera.app.data.model.videostore.overview.faculty.FacultyAddedResponseModel>

    /** Changes faculties of a course (isActive 0 removes one). */
    @PUT("v1/courses/{courseId}/faculties")
    fun updateCourseFaculties(
        @Header("Authorization") token: String?,
        @Path("courseId") courseId: Int,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    // course listing
    /** A page of the store's courses: page, search, the listing's params (tabCategoryId, categoryId=[3,5]…) and the chosen filters. */
    @GET("v1/orgs/{orgId}/store/courses")
    fun getStoreCourses(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @retrofit2.http.QueryMap params: Map<String, String>
    ): Observable<co.valmera.app.data.model.videostore.course.CourseListModel>

    /** The filters of a course listing (tabCategoryId -1: the store's own). */
    @GET("v1/orgs/{orgId}/store/filters")
    fun getStoreFilters(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Query("tabCategoryId") tabCategoryId: Int
    ): Observable<genericfilter.GenericFiltersResponse>

    /** The sub-categories of store categories (ids joined with commas), grouped under them. */
    @GET("v1/orgs/{orgId}/store/sub-categories")
    fun getStoreSubCategories(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Query("categoryIds") categoryIds: String?
    ): Observable<co.valmera.app.data.model.videostore.categories.CategoryResponseModel>

    /** Makes a sub-category under a store category: body {name}. */
    @POST("v1/orgs/{orgId}/store/categories/{categoryId}/sub-categories")
    fun createStoreSubCategory(
        @Header("Authorization") token: String?,
        @Path("orgId") orgId: Int,
        @Path("categoryId") categoryId: Int,
        @Body body: JsonObject
    ): Observable<multiselect.SubCategoryCreatedResponse>

    // a tutor's course (BatchDetailPresenter)
    @retrofit2.http.DELETE("v1/courses/{courseId}")
    fun deleteCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<BaseResponseModel>

    /** body {courseId, status}: status 1 features the course in the store. */
    @PUT("v1/courses/featured")
    fun markCourseFeatured(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** body {courseId, status}: 1 publishes, 0 unpublishes. */
    @PUT("v1/courses/status")
    fun updateCourseStatus(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.PublishUnpublishResponseModel>

    /** body {courseId, activeInstallmentId}. */
    @PUT("v1/courses/installments/active")
    fun updateActiveInstallment(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** body {<permission key>: status, ...}: what resellers of the course may do. */
    @PUT("v1/courses/{courseId}/shared-permissions")
    fun updateSharedPermissions(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/courses/{courseId}/tabs")
    fun getCourseTabsSettings(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>

    @GET("v1/batches/{batchCode}/tabs")
    fun getBatchTabsSettings(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>

    /** The cart body with checkoutPayload 1, gatewayCode and state. */
    @POST("v1/cart/checkout")
    fun createCheckoutOrder(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel>

    /** The cart body of an existing order (paymentType orderId). */
    @POST("v1/cart/signed-payload")
    fun getSignedPayload(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.SignedPayloadResponse>

    /** body {orderId, paymentTransactionId, totalAmount, state, isCouponApplied, redemptionId, couponCode[, installmentId, installmentNumbers]}. */
    @POST("v1/cart/subscribe")
    fun subscribeCart(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.SubscribeCartResponseModel>

    @GET("v1/payment-gateways")
    fun getGateways(@Header("Authorization") token: String?, @Query("gatewayId") gatewayId: Int?, @Query("gatewayCode") gatewayCode: String?): Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse>

    // the course editor
    /** A course as its overview shows it ({"data":{"course":{...}}}): details, plans, categories, instalments. */
    @GET("v1/courses/{courseId}/overview")
    fun getCourseOverview(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<co.valmera.app.data.model.videostore.overview.GetOverviewModel>

    // course detail and content
    /** {"data":{"course":{...price, validity, batches, isPurchased, receipt...}}}. */
    @GET("v1/courses/{courseId}/details")
    fun getCourseDetails(@Header("Authorization") token: String?, @Path("courseId") courseId: Int): Observable<co.valmera.app.data.model.videostore.course.GetCourseDetailModel>

    @POST("v1/courses/{courseId}/subscribe")
    fun subscribeCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** {"data":{"courseContent":[...]}}: the folders and items of one folder. */
    @GET("v1/courses/{courseId}/content")
    fun getCourseContent(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Query("folderId") folderId: Int,
                         @Query("subFolderId") subFolderId: Int?): Observable<co.valmera.app.data.model.videostore.content.GetBatchContentModel>

    /** GraphQL (AppConfig.qlUrl()): a course's price and claimed coupon. */
    @POST
    fun getCourseCoupons(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel>

    /** The courses recommended with a course: {"data":{"heading", "key":[[course...]]}}. */
    @GET("v1/courses/{courseId}/bundles")
    fun getCourseBundles(@Header("Authorization") token: String?, @Path("courseId") courseId: String): Observable<co.valmera.app.data.model.bundlerecommendation.BaseBundleModel>

    /** body {courseIds}: the add-ons chosen; answers like the course's coupons ({"data":{"label","couponsList"}}). */
    @POST("v1/courses/{courseId}/bundles/price")
    fun getBundlePrice(@Header("Authorization") token: String?, @Path("courseId") courseId: String, @Body body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.CourseCouponsModel>

    /** body {multipleValidity, categories [{id, subCategoryIds}][, activeInstallmentId][, imageUrl]}. */
    @PUT("v1/courses/{courseId}")
    fun updateCourse(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<BaseResponseModel>
    // chat (paths under the chat server, AppConfig.chatUrl(), except the upload signing)
    /** The chat categories, or the sub-categories of [parentIds] (ids joined with commas). */
    @GET("v1/orgs/{orgId}/categories")
    fun getChatCategories(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("parentIds") parentIds: String?): Observable<co.valmera.app.data.model.chatV2.CategoryResponseModel>

    /** Saves the user's chosen categories: {"categoryIds":[...]}. */
    @POST("v1/orgs/{orgId}/categories")
    fun saveChatCategories(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.chatV2.CategoryPostResponseModel>

    /** The feedback survey's first question, or question [questionId]. */
    @GET("v1/orgs/{orgId}/feedback")
    fun getCustomerFeedback(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("questionId") questionId: Int?): Observable<co.valmera.app.data.model.feedback.CustomerFeedbackResponseModel>

    /** The answers to question [feedbackId]: {"optionIds":[...]}. */
    @POST("v1/orgs/{orgId}/feedback/{feedbackId}/answers")
    fun submitCustomerFeedback(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("feedbackId") feedbackId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Signed upload URLs for files: {"contentType":…, "count":…, "isPublic":…}. */
    @POST("v1/uploads/signed-url")
    fun getSignedUrl(@Header("Authorization") token: String?, @Body body: JsonObject): Call<co.valmera.app.data.model.s3Upload.UploadResponseModel>

    /** A page of a conversation's participants, filtered by [search]. */
    @GET("v1/conversations/{conversationId}/participants")
    fun getParticipants(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("search") search: String?): Observable<co.valmera.app.data.model.chatV2.ParticipantsResponseModel>

    /** Creates a conversation: {"type":…, "name":…, "participants":[user ids]}. */
    @POST("v1/conversations")
    fun createConversation(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.chat.CreateConversationResponse>

    /** Changes a group's name: {"name":…}. */
    @PUT("v1/conversations/{conversationId}")
    fun updateConversation(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Lets participant [userId] reply or not: {"canReply":0|1}. */
    @PUT("v1/conversations/{conversationId}/participants/{userId}")
    fun updateParticipant(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String, @Path("userId") userId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Removes participant [userId] from the group. */
    @retrofit2.http.DELETE("v1/conversations/{conversationId}/participants/{userId}")
    fun removeParticipant(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String, @Path("userId") userId: Int): Observable<BaseResponseModel>

    /** A page of the users this user may message (of [type], matching [search]). */
    @GET("v1/users")
    fun getChatUsers(@Header("Authorization") token: String?, @Query("type") type: String, @Query("isDirectChat") isDirectChat: Boolean, @Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<co.valmera.app.data.model.chatV2.ChatUsersResponseModel>

    /** A page of the recipient filters of [type] (batches, courses…) matching [search]. */
    @GET("v1/filters")
    fun getChatFilters(@Header("Authorization") token: String?, @Query("type") type: String, @Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<co.valmera.app.data.model.chatV2.filters.FiltersData>

    /** Adds users to a group: {"participants":[user ids]}. */
    @POST("v1/conversations/{conversationId}/participants")
    fun addParticipants(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String, @Body body: JsonObject): Observable<BaseResponseModel>

    /** A user's profile: who they are and the sections of their profile. */
    @GET("v1/users/{userId}/profile")
    fun getUserProfile(@Header("Authorization") token: String?, @Path("userId") userId: String, @Query("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.studentprofile.TabsResponseModel>
    // a batch's students and join requests
    @GET("v1/batches/{batchCode}/students")
    fun getBatchStudents(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Query("status") status: String?,
                         @Query("isActive") isActive: Int?, @Query("page") page: Int, @Query("search") search: String?): Observable<co.valmera.app.data.model.studentlist.StudentListModel>

    @GET("v1/courses/{courseId}/students")
    fun getCourseStudents(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Query("status") status: String?,
                          @Query("isActive") isActive: Int?, @Query("page") page: Int, @Query("search") search: String?): Observable<co.valmera.app.data.model.studentlist.StudentListModel>

    /** Answers join requests: body {studentId (absent for all), accept 1/0, all 1/0}. */
    @POST("v1/batches/{batchCode}/join-requests")
    fun respondToJoinRequests(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Changes a student of a batch: body {isActive 1/0}. */
    @PUT("v1/batches/{batchCode}/students/{studentId}")
    fun updateBatchStudent(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Path("studentId") studentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/batches/{batchCode}/students/{studentId}")
    fun removeBatchStudent(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Path("studentId") studentId: Int): Observable<BaseResponseModel>
    // one batch (its details, tab order, a video's status, announcements, assignments)
    @GET("v1/batches/{batchCode}")
    fun getBatchDetails(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Query("batchId") batchId: String?): Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>>

    /** The batch's tabs: label, order, isActive, tabId. */
    @GET("v1/batches/{batchCode}/tabs")
    fun getBatchTabsOrder(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings>

    /** The tutor's order of the batch's tabs: body {tabsColl [{id, order, isActive}]}. */
    @PUT("v1/batches/{batchCode}/tabs")
    fun saveBatchTabsOrder(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/batches/{batchCode}/videos/{videoKey}/status")
    fun getBatchVideoStatus(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Path("videoKey") videoKey: String?): Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel>

    @GET("v1/batches/{batchCode}/announcements")
    fun getBatchAnnouncements(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Query("page") page: Int): Observable<co.valmera.app.data.model.notices.history.NoticeHistoryModel>

    @GET("v1/batches/{batchId}/assignments")
    fun getBatchAssignments(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("page") page: Int): Observable<co.valmera.app.data.model.homework.HomeworkListModel>

    @GET("v1/batches/{batchCode}/tests")
    fun getBatchTests(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.tests.BatchTestModel>

    /** The live classes of a batch; source 1 a batch, 2 courses. */
    @GET("v1/batches/{batchId}/live-videos")
    fun getBatchLiveVideos(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("source") source: Int): Observable<co.valmera.app.data.model.liveClasses.LiveClassListingResponseModel>

    /** A new batch: body {name, courseName?, subjectName?}. */
    @POST("v1/batches")
    fun createBatch(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>>

    /** Edits the batch of the code: body {name, batchCode?, courseName?, subjectName?}. */
    @PUT("v1/batches/{batchCode}")
    fun updateBatch(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.batch.list.BatchDetailResponseModel<co.valmera.app.data.model.batch.list.BatchList>>

    // adding contacts (body {contacts [{name, mobile?, email?}], source}); refused ones come back in data.errorModel
    @POST("v1/batches/{batchCode}/students")
    fun addBatchStudents(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.student.AddStudentErrorModel>

    /** Corrected contacts of a batch's error list: body {contacts [{name, mobile, email}]}. */
    @PUT("v1/batches/{batchCode}/students")
    fun updateBatchStudents(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/batches/{batchCode}/faculties")
    fun addBatchFaculty(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.student.AddStudentErrorModel>

    @POST("v1/courses/{courseId}/faculties")
    fun addCourseFaculty(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.student.AddStudentErrorModel>

    /** Caretakers of the tutor's fees ("payment") or enquiries ("enquiry"). */
    @POST("v1/caretakers")
    fun addCaretakers(@Header("Authorization") token: String?, @Query("type") type: String, @Body body: JsonObject): Observable<co.valmera.app.data.model.student.AddStudentErrorModel>

    @POST("v1/students/{studentId}/parents")
    fun addStudentParents(@Header("Authorization") token: String?, @Path("studentId") studentId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.student.AddStudentErrorModel>

    @retrofit2.http.DELETE("v1/batches/{batchId}/faculties/{tutorId}")
    fun removeBatchFaculty(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("tutorId") tutorId: Int): Observable<BaseResponseModel>

    /** Replaces the tutor's fee caretaker: body {name, mobile?, email?}. */
    @PUT("v1/caretakers")
    fun updateCaretaker(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/caretakers/{tutorId}")
    fun removeCaretaker(@Header("Authorization") token: String?, @Path("tutorId") tutorId: Int, @Query("type") type: String): Observable<BaseResponseModel>

    // a batch's settings (owner, faculty, their permissions), archive, delete
    @GET("v1/batches/{batchCode}/settings")
    fun getBatchSettings(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.batch.settings.BatchSettingsModel>

    /** A faculty permission: body {<permission key>: 1/0}. */
    @PUT("v1/batches/{batchCode}/settings")
    fun updateBatchSettings(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** body {isArchive 1/0, confirm 1/0}: without confirm the answer counts what the batch still holds. */
    @PUT("v1/batches/{batchCode}/archive")
    fun updateBatchArchive(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.batchV2.ArchiveBatchesResponse>

    @retrofit2.http.DELETE("v1/batches/{batchCode}")
    fun deleteBatch(@Header("Authorization") token: String?, @Path("batchCode") batchCode: String?): Observable<BaseResponseModel>

    // a YouTube video added to a batch (or to the org's free videos)
    @GET("v1/youtube/videos/{videoId}")
    fun getYoutubeVideoDetails(@Header("Authorization") token: String?, @Path("videoId") videoId: String?): Observable<co.valmera.app.data.model.resources.YoutubeItemResponse>

    /** body {title, url, videoKey, duration, tagIds, parentFolderId?}. */
    @POST("v1/batches/{batchId}/videos")
    fun addBatchVideo(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.resources.AddResourceResponse>

    // new options of the picker (courses, subjects): body {name, categoryId? | courseId?, batchId?, courseKey?}
    @POST("v1/courses")
    fun addCourse(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.NameIdResponse>

    @POST("v1/subjects")
    fun addSubject(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.NameIdResponse>

    @POST("v1/orgs/{orgId}/free-resources/videos")
    fun addFreeVideo(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.resources.AddResourceResponse>
    /** A course content was opened (a downloaded document shown); the body names its type. */
    @POST("v1/courses/{courseId}/content/{contentId}/viewed")
    fun trackContentViewed(@Header("Authorization") token: String?, @Path("courseId") courseId: Int,
                           @Path("contentId") contentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** A downloaded content's watch progress (views and watch time left, last seek, offline views). */
    @POST("v1/offline/content/{contentId}/progress")
    fun updateContentProgress(
        @Header("Authorization") token: String?,
        @Path("contentId") contentId: String,
        @Body body: JsonObject
    ): Observable<BaseResponseModel>

    /** A subscriber's watch activity on a content. */
    @POST("v1/content/subscriber-activity")
    fun updateSubscriberActivity(
        @Header("Authorization") token: String?,
        @Body body: co.valmera.app.data.model.jwplayer.SubscriberData
    ): Observable<BaseResponseModel>

    /** How long a YouTube resource was watched. */
    @POST("v1/content/youtube-analytics")
    fun sendYoutubeAnalytics(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>
    // home: start, login and sign-up
    /** The org's login and app settings for this device's country and time zone. */
    @GET("v1/orgs/{orgId}/settings")
    fun fetchOrgSettings(
        @Path("orgId") orgId: Int,
        @Query("orgCode") orgCode: String?,
        @Query("countryCode") countryCode: String?,
        @Query("timeZone") timeZone: String?
    ): Observable<co.valmera.app.data.model.splash.OrgSettingsResponse>

    /** Whether this app version must (or may) be updated. */
    @GET("v1/app/force-update")
    fun checkForceUpdate(
        @Query("orgCode") orgCode: String?,
        @Query("versionName") versionName: String?
    ): Observable<co.valmera.app.data.model.base.ForceUpdateModel>

    /** Sends an OTP to the mobile number or email in the body. */
    @POST("v1/auth/otp")
    fun sendOtp(@Body body: JsonObject): Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp>

    @POST("v1/auth/otp/resend")
    fun resendOtp(@Body body: JsonObject): Observable<co.valmera.app.data.model.login_signup_otp.GenerateOtp>

    /** Checks the OTP of the body's contact; answers with the user and the session when it has an account. */
    @POST("v1/auth/otp/verify")
    fun verifyUser(@Body body: JsonObject): Observable<UsersRegisterVerifyAPIResponse>

    /** The account of a Truecaller or WhatsApp profile. */
    @POST("v1/auth/check-user")
    fun checkUser(@Body body: JsonObject): Observable<UsersRegisterVerifyAPIResponse>

    /** Creates (or completes) the account of the body's contact and starts its session. */
    @POST("v1/auth/register")
    fun registerUser(@Body body: JsonObject): Observable<UsersRegisterVerifyAPIResponse>

    @POST("v1/auth/org-user")
    fun getUserForOrg(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<UsersRegisterVerifyAPIResponse>

    /** Starts a guest session in the body's org. */
    @POST("v1/auth/guest")
    fun guestLogin(@Body body: JsonObject): Observable<UsersRegisterVerifyAPIResponse>

    @GET("v1/orgs/{orgId}/users/me")
    fun fetchUserDetails(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<JsonObject>

    /** The home screen's tabs for the signed-in user. */
    @GET("v1/orgs/{orgId}/tabs")
    fun fetchBottomTabs(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.tabs.BottomTabsResponse>

    /** The campaign the app was installed from. */
    @POST("v1/utm")
    fun postUtmData(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** The onboarding survey (KYC) of a student. */
    @GET("v1/surveys/{surveyId}")
    fun fetchSurvey(@Header("Authorization") token: String?, @Path("surveyId") surveyId: String?): Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel>

    @GET("v1/surveys/{surveyId}/questions/{questionId}/options/{optionId}/questions")
    fun fetchFollowUpQuestions(
        @Header("Authorization") token: String?,
        @Path("surveyId") surveyId: String?,
        @Path("questionId") questionId: String?,
        @Path("optionId") optionId: String?
    ): Observable<co.valmera.app.data.model.kycSurvey.SurveyResponseModel>

    @POST("v1/surveys/{surveyId}/answers")
    fun submitSurvey(@Header("Authorization") token: String?, @Path("surveyId") surveyId: String?, @Body body: JsonObject): Observable<BaseResponseModel>
    /** Confirms an online payment of a student's instalments (amounts in paise, the gateway's payment id). */
    @POST("v1/orgs/{orgId}/fees/payments")
    fun submitFeePayment(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Records an offline payment of one instalment. */
    @POST("v1/orgs/{orgId}/fees/instalments/{instalmentId}/payment")
    fun recordFeePayment(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("instalmentId") instalmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** The EzCredit EMI schemes of the org. */
    @GET("v1/orgs/{orgId}/ezcredit/schemes")
    fun fetchEzCreditSchemes(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.payments.ezcredit.EzCreditSchemesResponse>

    /** The org's fee structures. */
    @GET("v1/orgs/{orgId}/fee-structures")
    fun fetchFeeStructures(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.payments.structure.FeeStructureModel>

    /** Adds a fee structure (name, amount, tax type, instalments). */
    @POST("v1/orgs/{orgId}/fee-structures")
    fun addFeeStructure(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel>

    /** Changes a fee structure. */
    @PUT("v1/orgs/{orgId}/fee-structures/{structureId}")
    fun updateFeeStructure(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("structureId") structureId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.payments.structure.FeeStructurePostModel>

    /** Saves changed fee settings fields. */
    @PUT("v1/orgs/{orgId}/fee-settings/{settingsId}")
    fun updateFeeSettings(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("settingsId") settingsId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.payments.settings.FeeSettingsModel>

    /** The org's caretakers. */
    @GET("v1/orgs/{orgId}/caretakers")
    fun fetchCaretakers(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.caretaker.GetCaretakersModel>

    /** The org's SMS balance and prices. */
    @GET("v1/orgs/{orgId}/sms/details")
    fun fetchSmsDetails(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.sms.SmsDetailsModel>

    /** The org's live-stream hours and prices. */
    @GET("v1/orgs/{orgId}/live-stream/credits")
    fun fetchLiveStreamCredits(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.liveClasses.LiveStreamResponseModel>

    /** Adds paid SMS credits. */
    @POST("v1/orgs/{orgId}/sms/recharge")
    fun rechargeSms(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** Adds paid live-stream hours. */
    @POST("v1/orgs/{orgId}/live-stream/recharge")
    fun rechargeLiveStream(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** One fee record with its instalments. */
    @GET("v1/orgs/{orgId}/fee-records/{recordId}")
    fun fetchFeeRecord(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("recordId") recordId: Int): Observable<co.valmera.app.data.model.payments.feerecord.FeeRecordModel>

    /** Creates a fee record for the chosen students. */
    @POST("v1/orgs/{orgId}/fee-records")
    fun createFeeRecord(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("v1/orgs/{orgId}/fee-records/{recordId}")
    fun updateFeeRecord(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("recordId") recordId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/orgs/{orgId}/fee-records/{recordId}")
    fun deleteFeeRecord(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("recordId") recordId: Int): Observable<BaseResponseModel>

    /** A student's due, upcoming and paid instalments. */
    @GET("v1/orgs/{orgId}/fees/instalments")
    fun fetchFeeInstalments(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("userId") userId: Int?, @Query("categoryId") categoryId: Int?): Observable<co.valmera.app.data.model.studentprofile.payments.PaymentsResponseModel>

    /** Reminds a student of an unpaid instalment. */
    @POST("v1/orgs/{orgId}/fees/reminders")
    fun sendFeeReminder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.payments.SendReminderModel>

    /** A page of the org's students (search text and batch ids optional). */
    @GET("v1/orgs/{orgId}/students")
    fun fetchOrgStudents(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("search") search: String?, @Query("batchIds") batchIds: String?): Observable<co.valmera.app.data.model.signups.AllStudentsResponse>

    /** The org's batches. */
    @GET("v1/orgs/{orgId}/batches")
    fun fetchOrgBatches(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.batch.list.TotalBatchesModel>
    /** The fee dashboard's instalments of one kind: status "unpaid", "upcoming" or "paid". */
    @GET("v1/orgs/{orgId}/fees/transactions")
    fun fetchFeeTransactions(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("status") status: String, @Query("tutorId") tutorId: Int?): Observable<co.valmera.app.data.model.payments.transactions.FeeTransactionModel>

    /** The students with fees (a caretaker's students tab). */
    @GET("v1/orgs/{orgId}/fees/students")
    fun fetchFeeStudents(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("tutorId") tutorId: Int?): Observable<co.valmera.app.data.model.signups.AllStudentsResponse>
    // free resources (hub, study-material folders, library tests)
    /** The org's tags for free resources. */
    @GET("v1/orgs/{orgId}/free-resources/tags")
    fun fetchFreeResourceTags(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.freeresources.TagsListModel>

    /** Whether a free video (opened from a link) can be played, with its YouTube key. */
    @GET("v1/orgs/{orgId}/free-resources/videos/{videoId}/status")
    fun fetchFreeVideoStatus(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("videoId") videoId: String?): Observable<co.valmera.app.data.model.batch.list.ResourceStatusResponseModel>

    /** The top-level free study-material folders; tags (comma-separated ids) filters them. */
    @GET("v1/orgs/{orgId}/free-resources/folders")
    fun fetchFreeFolders(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("tags") tagIds: String?): Observable<co.valmera.app.data.model.freeresources.MultilevelFolderResponse>

    @GET("v1/orgs/{orgId}/free-resources/videos")
    fun fetchFreeVideos(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("tags") tagIds: String?): Observable<co.valmera.app.data.model.resources.FreeResourceItemModel>

    @GET("v1/orgs/{orgId}/free-resources/tests")
    fun fetchFreeTests(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel>

    /** A new free study-material folder: name, tagIds, parentFolderId. */
    @POST("v1/orgs/{orgId}/free-resources/folders")
    fun createFreeFolder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A new folder of the test library: name, parentFolderId. */
    @POST("v1/orgs/{orgId}/test-library/folders")
    fun createTestFolder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @POST("v1/batches/{batchId}/study-material/folders")
    fun createBatchFolder(@Header("Authorization") token: String?, @Path("batchId") batchId: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** Renames a free folder; tagIds, when sent, replace its tags. */
    @PUT("v1/orgs/{orgId}/free-resources/folders/{folderId}")
    fun updateFreeFolder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @PUT("v1/orgs/{orgId}/test-library/folders/{folderId}")
    fun updateTestFolder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @PUT("v1/batches/{batchId}/study-material/folders/{folderId}")
    fun updateBatchFolder(@Header("Authorization") token: String?, @Path("batchId") batchId: String?, @Path("folderId") folderId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @PUT("v1/orgs/{orgId}/free-resources/videos/{videoId}")
    fun updateFreeVideo(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("videoId") videoId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A student's parent: its profile (body {name, mobile?, batchCode?}) and removing it from the student. */
    @PUT("v1/parents/{parentId}")
    fun updateParentProfile(@Header("Authorization") token: String?, @Path("parentId") parentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/students/{studentId}/parents/{parentId}")
    fun deleteStudentParent(@Header("Authorization") token: String?, @Path("studentId") studentId: Int, @Path("parentId") parentId: Int): Observable<BaseResponseModel>

    /** The tutor's batches, a page at a time: type 1 the archived ones. */
    @GET("v1/batches")
    fun getBatches(@Header("Authorization") token: String?, @Query("type") type: Int, @Query("page") page: Int,
                   @Query("search") search: String?, @Query("sortBy") sortBy: String?): Observable<co.valmera.app.data.model.batchV2.BatchesListingModel>

    /** The in-app roadblocks to show now (on the roadblock server). */
    @GET("v1/orgs/{orgId}/roadblocks")
    fun fetchRoadblocks(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.common.InAppRoadblockResponseModel>

    /** The terms the user has still to accept. */
    @GET("v1/orgs/{orgId}/terms")
    fun fetchTermsAndConditions(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.editProfile.TermsAndConditionResponseModel>

    @POST("v1/orgs/{orgId}/terms/accept")
    fun acceptTermsAndConditions(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<BaseResponseModel>

    /** The home tab a batch code opens for the user. */
    @GET("v1/orgs/{orgId}/batches/{batchCode}/tab")
    fun checkBatchCode(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("batchCode") batchCode: String): Observable<co.valmera.app.data.model.common.TabIndexResponseModel>

    /** The course card pinned over the student's home (no data when none). */
    @GET("v1/orgs/{orgId}/sticky-card")
    fun fetchStickyCard(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.dynamiccards.revampModels.DynamicCardCommonResponseModel>

    @POST("v1/orgs/{orgId}/sticky-card/dismiss")
    fun dismissStickyCard(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<BaseResponseModel>

    /** The payment gateways (and methods) a checkout of the batch can use. */
    @GET("v1/orgs/{orgId}/payment-gateways")
    fun getPaymentGateways(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("batchId") batchId: String?): Observable<co.valmera.app.data.model.bundlerecommendation.GatewaysPayloadResponse>

    /** body {couponCode, courseIds}. */
    @POST("v1/coupons/apply")
    fun applyCoupon(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.videostore.overview.CouponApplyResponseModel>

    /** body {couponCode}. */
    @POST("v1/coupons/remove")
    fun removeCoupon(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** The order for a checkout: body {batchId, gatewayCode, courseIds, redemptionId, amount, couponCode, isCouponApplied, deliveryAddressId, returnUrl, methodCode, colorCode}. */
    @POST("v1/cart")
    fun createCart(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.bundlerecommendation.CartResponseModel>

    /** The conversation with the student's tutor (its id in data), made when there is none. */
    @POST("v1/orgs/{orgId}/chat-with-tutor")
    fun startChatWithTutor(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.chatV2.ChatWithTutorResponseModel>

    /** A student asks to join the batch of the code; data is the home tab to open (0: the batch's details). */
    @POST("v1/orgs/{orgId}/batches/{batchCode}/join")
    fun joinBatchByCode(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("batchCode") batchCode: String): Observable<co.valmera.app.data.model.common.TabIndexResponseModel>
    // conversations and messages (chat server)
    /** A page of conversations: [listType] "all", "groups" or "recent"; [conversationType] 1 chats, 2 student groups. */
    @GET("v1/conversations")
    fun getConversations(@Header("Authorization") token: String?, @Query("conversationType") conversationType: Int, @Query("listType") listType: String,
                         @Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<co.valmera.app.data.model.chatV2.ConversationModelV2>

    @GET("v1/conversations/{conversationId}")
    fun getConversation(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String?,
                        @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<co.valmera.app.data.model.chatV2.ConversationModelV2>

    /** A page of messages older than [fromMessageId] (newest first), or around [parentMessageId] when given. */
    @GET("v1/conversations/{conversationId}/messages")
    fun getConversationMessages(@Header("Authorization") token: String?, @Path("conversationId") conversationId: String?,
                                @Query("parentMessageId") parentMessageId: String?, @Query("fromMessageId") fromMessageId: String?,
                                @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<co.valmera.app.data.model.chatV2.ConversationMessagesResponse>

    /** The one-to-one conversation with [participantId], if there is one. */
    @GET("v1/conversations/check")
    fun checkConversation(@Header("Authorization") token: String?, @Query("participantId") participantId: Int,
                          @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<co.valmera.app.data.model.chat.CreateConversationResponse>

    /** Starts a one-to-one conversation, with its first message: {"conversationType":1, "participantList":[…], "messageDetails":{…}}. */
    @POST("v1/conversations/start")
    fun startConversation(@Header("Authorization") token: String?, @Body body: JsonObject,
                          @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<co.valmera.app.data.model.chat.CreateConversationResponse>

    /** Deletes, clears or mutes a conversation, or turns its replies off: {"_conversationId":…, one field}. */
    @POST("v1/conversations/update")
    fun updateConversationSettings(@Header("Authorization") token: String?, @Body body: JsonObject,
                                   @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<BaseResponseModel>

    @POST("v1/conversations/permissions")
    fun updatePermission(@Header("Authorization") token: String?, @Body body: JsonObject,
                         @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<BaseResponseModel>

    @POST("v1/conversations/leave")
    fun leaveConversation(@Header("Authorization") token: String?, @Body body: JsonObject,
                          @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<BaseResponseModel>

    /** {"_conversationId":…, "_messageIdList":[…]} */
    @POST("v1/messages/delete")
    fun deleteMessages(@Header("Authorization") token: String?, @Body body: JsonObject,
                       @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<BaseResponseModel>

    /** The reasons a conversation can be reported for. */
    @GET("v1/reports/meta")
    fun getReportConversationMeta(@Header("Authorization") token: String?, @Query("selectedUserId") selectedUserId: Int?,
                                  @Query("userId") userId: Int): Observable<co.valmera.app.data.model.chatV2.ReportConversationModel>

    @POST("v1/reports")
    fun reportConversation(@Header("Authorization") token: String?, @Body body: co.valmera.app.data.model.chatV2.ReportAbusiveChat,
                           @Query("selectedUserId") selectedUserId: Int?, @Query("userId") userId: Int): Observable<BaseResponseModel>

    // a batch's assignments, their students' submissions
    /** Creates an assignment in the batch: body {topic, notes, submissionDate, startDate, lateSubmission, sendSMS, notifyAfterDeadline, selectedStudents, unselectedStudents, isAllSelected, attachments [{attachment, filename}]}. */
    @POST("v1/batches/{batchId}/assignments")
    fun createAssignment(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.homework.CreateHomeworkResponseModel>

    @GET("v1/assignments/{assignmentId}")
    fun getAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Query("batchCode") batchCode: String?): Observable<co.valmera.app.data.model.homework.AssignmentDetailModel>

    /** Same body as createAssignment. */
    @PUT("v1/assignments/{assignmentId}")
    fun updateAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/assignments/{assignmentId}")
    fun deleteAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int): Observable<BaseResponseModel>

    /** A page of the assignment's students, by search text and status filter key. */
    @GET("v1/assignments/{assignmentId}/students")
    fun getAssignmentStudents(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Query("page") page: Int,
                              @Query("search") search: String?, @Query("status") status: String?): Observable<co.valmera.app.data.model.homework.AssignmentStudentModel>

    /** Approves submissions: body {selectedStudents, unselectedStudents, isAllSelected 1/0, sendSMS 1/0}. */
    @PUT("v1/assignments/{assignmentId}/approve")
    fun approveAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    // one student's submission
    @GET("v1/assignments/{assignmentId}/students/{studentAssignmentId}")
    fun getStudentAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int,
                             @Path("studentAssignmentId") studentAssignmentId: Int): Observable<co.valmera.app.data.model.homework.AssignmentStudentDetailModel>

    @POST("v1/assignments/{assignmentId}/students/{studentAssignmentId}/remind")
    fun remindStudentAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int,
                                @Path("studentAssignmentId") studentAssignmentId: Int): Observable<BaseResponseModel>

    /** The tutor's review: body {sendSMS, remarks, status, remarkAttachments [{id?, attachment, filename}]}. */
    @PUT("v1/assignments/{assignmentId}/students/{studentAssignmentId}/review")
    fun reviewStudentAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int,
                                @Path("studentAssignmentId") studentAssignmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    // the student's own submission (a parent names the child by studentId)
    @GET("v1/assignments/{assignmentId}/submission")
    fun getMyAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int,
                        @Query("studentId") studentId: Int?): Observable<co.valmera.app.data.model.homework.AssignmentStudentDetailModel>

    /** Body {answers [{attachment, filename}]}; a resubmission (PUT) also names removedAnswers [id]. */
    @POST("v1/assignments/{assignmentId}/submission")
    fun submitAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("v1/assignments/{assignmentId}/submission")
    fun resubmitAssignment(@Header("Authorization") token: String?, @Path("assignmentId") assignmentId: Int, @Body body: JsonObject): Observable<BaseResponseModel>
    // coupons go to the GraphQL endpoint (AppConfig.qlUrl()) as {"query", "variables"}
    @POST
    fun getCoupon(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel>

    @POST
    fun getCouponRedemptions(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionBaseModel>

    @POST
    fun getCouponHistory(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponHistoryBaseModel>
    // listing, details, create/update, eligible courses and students
    @POST
    fun getCouponList(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel>

    /** Status, limits, delete: the "data" holds the mutation's result. */
    @POST
    fun updateCoupon(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponDetailModel2>

    @POST
    fun getCouponDetails(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel2>

    /** A coupon's courses or students (data.coupon). */
    @POST
    fun getCouponItems(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel>

    /** Creates or edits a coupon, or changes its courses or students (data.coupon). */
    @POST
    fun saveCoupon(@Url url: String, @Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel>

    /** A page of the courses a coupon may be given on: page, search, priceRange and the other chosen filters. */
    @GET("v1/orgs/{orgId}/coupons/courses")
    fun getCouponCourses(@Header("Authorization") token: String?, @Path("orgId") orgId: Int,
                         @retrofit2.http.QueryMap params: Map<String, String>): Observable<co.valmera.app.data.model.videostore.course.CourseListModel>

    /** A page of the students a private coupon may be given to: page, search, the chosen filters. */
    @GET("v1/orgs/{orgId}/coupons/students")
    fun getCouponStudents(@Header("Authorization") token: String?, @Path("orgId") orgId: Int,
                          @retrofit2.http.QueryMap params: Map<String, String>): Observable<ag.CouponStudentSelectionModel>

    /** The filters of the coupon course (type 1) or student (type 2) lists. */
    @GET("v1/orgs/{orgId}/coupons/filters")
    fun getCouponFilters(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("type") type: Int): Observable<genericfilter.GenericFiltersResponse>
    // enquiries (leads); caretakerTutorId names the tutor a caretaker works for, absent for oneself
    @GET("v1/enquiries/sources")
    fun getEnquirySources(@Header("Authorization") token: String?, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<co.valmera.app.data.model.enquiry.GetTutorResponse>

    @GET("v1/enquiries/assignees")
    fun getEnquiryAssignees(@Header("Authorization") token: String?, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<co.valmera.app.data.model.enquiry.GetTutorResponse>

    @GET("v1/enquiries/class-subjects")
    fun getEnquiryClassSubjects(@Header("Authorization") token: String?, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<co.valmera.app.data.model.enquiry.GetTutorResponse>

    @POST("v1/enquiries")
    fun addEnquiry(@Header("Authorization") token: String?, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    @PUT("v1/enquiries/{enquiryId}")
    fun editEnquiry(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>
    // working one enquiry
    @GET("v1/enquiries/{enquiryId}/activities")
    fun getEnquiryActivities(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<co.valmera.app.data.model.enquiry.EnquiryListActivityModel>

    /** body {status}. */
    @PUT("v1/enquiries/{enquiryId}/status")
    fun updateEnquiryStatus(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    /** body {type: call, demo or counselling; time}. */
    @POST("v1/enquiries/{enquiryId}/activities")
    fun addEnquiryActivity(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    /** body {status: done or missed}. */
    @PUT("v1/enquiries/{enquiryId}/activities/{activityId}")
    fun updateEnquiryActivity(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Path("activityId") activityId: Int,
                              @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/enquiries/{enquiryId}")
    fun deleteEnquiry(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    /** Adds the enquiry's person as a student: body {name, mobile, batchIds}. */
    @POST("v1/enquiries/{enquiryId}/students")
    fun addEnquiryStudent(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/enquiries/{enquiryId}/history")
    fun getEnquiryHistory(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int): Observable<co.valmera.app.data.model.enquiry.EnquiryHistoryList>

    // announcements, compose screen, background uploads
    @POST("v1/batches/{batchId}/announcements")
    fun sendBatchAnnouncement(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** One announcement to several batches: the body names them (batchIds). */
    @POST("v1/announcements")
    fun sendMultiBatchAnnouncement(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/courses/{courseId}/announcements")
    fun sendCourseAnnouncement(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("v1/announcements/{announcementId}")
    fun editAnnouncement(@Header("Authorization") token: String?, @Path("announcementId") announcementId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/announcements/{announcementId}")
    fun deleteAnnouncement(@Header("Authorization") token: String?, @Path("announcementId") announcementId: Int): Observable<BaseResponseModel>

    /** How many SMS a message makes: {"message":…, "type":…, "batchName":…}. */
    @POST("v1/sms/count")
    fun getSmsCount(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.sms.SmsCountModel>

    /** The tutor's batches, for picking the batches of an announcement. */
    @GET("v1/batches/list")
    fun getBatchesList(@Header("Authorization") token: String?): Observable<co.valmera.app.data.model.batch.list.GetBatchesModel>

    @POST("v1/broadcasts")
    fun sendBroadcast(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/enquiries/{enquiryId}/sms")
    fun sendEnquirySms(@Header("Authorization") token: String?, @Path("enquiryId") enquiryId: Int, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>

    /** One SMS to the enquiries the body selects (the enquiry list's filters and ids, and messageText). */
    @POST("v1/enquiries/sms")
    fun sendMultiEnquirySms(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/orgs/{orgId}/notifications")
    fun createNotification(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @PUT("v1/orgs/{orgId}/notifications/{notificationId}")
    fun editNotification(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("notificationId") notificationId: String?, @Body body: JsonObject): Observable<BaseResponseModel>
    /** Keeps the data of a push the device received. */
    @POST("v1/orgs/{orgId}/notifications/received")
    fun saveMessageData(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    /** A page of the user's notifications of one inbox tab (received, sent, scheduled). */
    @GET("v1/orgs/{orgId}/notifications")
    fun getNotifications(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("type") type: String?,
                         @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<co.valmera.app.data.model.notifications.NotificationResponseModel>

    @PUT("v1/orgs/{orgId}/notifications/{notificationId}/read")
    fun markNotificationRead(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("notificationId") notificationId: String): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v1/orgs/{orgId}/notifications/{notificationId}")
    fun deleteNotification(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("notificationId") notificationId: String): Observable<BaseResponseModel>

    /** Batches, courses and app-download cohorts a push may go to; type narrows them to one kind. */
    @GET("v1/orgs/{orgId}/notifications/recipients")
    fun getNotificationRecipients(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("type") type: String?): Observable<co.valmera.app.data.model.notifications.NotificationRecipientsModel>

    /** The screens a push may open, with their parameters. */
    @GET("v1/orgs/{orgId}/notifications/landing-screens")
    fun getLandingScreens(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.notifications.landing.LandingScreenBaseResponseModel>
    // app settings, profile, registered users, chat contacts
    @PUT("v1/orgs/{orgId}/users/{userId}/settings")
    fun updateUserSettings(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("userId") userId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/orgs/{orgId}/tutors/{userId}/bank-details")
    fun getTutorBankDetails(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("userId") userId: Int): Observable<co.valmera.app.data.model.payments.TutorBankDetailsModel>

    /** Body: name, role, imageUrl (when a new picture was uploaded), beneficiaryName, accountNumber, ifscCode. */
    @PUT("v1/orgs/{orgId}/users/{userId}/profile")
    fun updateProfile(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("userId") userId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/orgs/{orgId}/registered-users")
    fun getRegisteredUsers(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("page") page: Int): Observable<co.valmera.app.data.model.chatV2.ChatUsersResponseModel>

    @retrofit2.http.DELETE("v1/orgs/{orgId}/registered-users/{userId}")
    fun deleteUser(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("userId") userId: Int): Observable<BaseResponseModel>

    /** The chat server's contacts of the user. */
    @GET("v1/contacts")
    fun getChatContacts(@Header("Authorization") token: String?): Observable<co.valmera.app.data.model.chat.ChatContactApiModel>

    /** A chat broadcast (chat server): the message to the users, batches, courses and app-download groups named. */
    @POST("v1/broadcasts")
    fun sendChatBroadcast(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/users/email/exists")
    fun verifyEmail(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.editProfile.VerifyEmailResponseModel>

    @POST("v1/users/profile/otp")
    fun sendProfileOtp(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    @POST("v1/users/profile/otp/verify")
    fun verifyProfileOtp(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.editProfile.VerifyOtpEmailResponseModel>

    @GET("v1/orgs/{orgId}/terms/bank-update")
    fun getBankUpdateTerms(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.editProfile.TermsAndConditionResponseModel>

    @PUT("v1/users/{userId}/profile")
    fun updateProfileSection(@Header("Authorization") token: String?, @Path("userId") userId: Int, @Body body: JsonObject): Observable<BaseResponseModel>
    /** What a new live class for an entity starts from: title, credits, assignees, folder and sharing settings. */
    @GET("v1/orgs/{orgId}/live-sessions/prefill")
    fun fetchLiveData(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("entityId") entityId: Int,
                      @Query("type") type: Int): Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel>

    @GET("v3/orgs/{orgId}/live-sessions/prefill")
    fun fetchLiveDataV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("entityType") entityType: String?,
                        @Query("sessionId") sessionId: Int?, @Query("entityId") entityId: Int): Observable<co.valmera.app.data.model.liveClasses.LiveDataResponseModel>

    @GET("v1/orgs/{orgId}/live-sessions/{sessionId}")
    fun getLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.liveClasses.GetLiveSessionDetailsResponse>

    @GET("v1/orgs/{orgId}/live-sessions/{sessionId}/existing")
    fun getExistingLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.antmedia.getExistingSession.GetExistingSessionResponseModel>

    @GET("v3/orgs/{orgId}/live-sessions/{sessionId}")
    fun getLiveSessionV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int?,
                         @Query("entityType") entityType: String?, @Query("entityId") entityId: Int): Observable<co.valmera.app.data.model.liveClasses.GetLiveSessionV3Response>

    /** A new live class (now or scheduled): title, entity, courseIds, times, web/recording flags, assignee, folder. */
    @POST("v1/orgs/{orgId}/live-sessions")
    fun createLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel>

    @PUT("v1/orgs/{orgId}/live-sessions/{sessionId}")
    fun updateLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.liveClasses.CreateLiveSessionResponseModel>

    @POST("v3/orgs/{orgId}/live-sessions")
    fun createLiveSessionV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel>

    @PUT("v3/orgs/{orgId}/live-sessions/{sessionId}")
    fun updateLiveSessionV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int?, @Body body: JsonObject): Observable<co.valmera.app.data.model.antmedia.createSessionRM.CreateOVLiveSessionResponseModel>

    @retrofit2.http.DELETE("v1/orgs/{orgId}/live-sessions/{sessionId}")
    fun deleteLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<BaseResponseModel>

    @retrofit2.http.DELETE("v3/orgs/{orgId}/live-sessions/{sessionId}")
    fun deleteLiveSessionV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int?, @Query("entityType") entityType: String?): Observable<BaseResponseModel>

    /** Ends the live class that blocks a new one (the server named it in its error). */
    @POST("v1/orgs/{orgId}/live-sessions/force-end")
    fun forceEndLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<BaseResponseModel>

    @GET("v1/orgs/{orgId}/live-sessions/assignees")
    fun getLiveAssignees(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("courseIds") courseIds: String,
                         @Query("page") page: Int): Observable<co.valmera.app.data.model.liveClasses.LiveAssigneeResponseModel>

    /** The live classes of the selected courses that overlap startTime..endTime. */
    @POST("v1/orgs/{orgId}/live-sessions/slots/check")
    fun checkLiveSlot(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.liveClasses.SessionDataResponseModel>

    @GET("v1/orgs/{orgId}/live-sessions/slots/suggestions")
    fun getLiveSlotSuggestions(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("startTime") startTime: Long,
                               @Query("courseIds") courseIds: String, @Query("isAutoSuggest") isAutoSuggest: Boolean): Observable<co.valmera.app.data.model.liveClasses.SlotsSuggestionResponseModel>

    /** One level of the org's recording folders for the courses (parentFolderId 0: the top), a page at a time. */
    @GET("v1/orgs/{orgId}/live-sessions/folders")
    fun getLiveFolders(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("courseIds") courseIds: String,
                       @Query("parentFolderId") parentFolderId: Int, @Query("search") search: String?, @Query("page") page: Int): Observable<co.valmera.app.data.model.liveClasses.GlobalFolderListResponseModel>

    /** The org's courses a live class can go to, with the given ones marked selected. */
    @GET("v1/orgs/{orgId}/live-sessions/courses")
    fun getLiveCourses(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("selectedIds") selectedIds: String,
                       @Query("sourceType") sourceType: Int, @Query("search") search: String?, @Query("page") page: Int): Observable<co.valmera.app.data.model.liveClasses.courseList.CourseListResponseModel>

    /** Keeps the tutor's Zoom meeting link. */
    @POST("v1/orgs/{orgId}/zoom/link")
    fun saveZoomLink(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.zoom.ZoomLinkResponse>
    /** Joins the live session's HMS room: its token, room, stream and session settings (hybrid, hand raise…). */
    @POST("v1/orgs/{orgId}/live-sessions/{sessionId}/hms/join")
    fun joinHmsSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.hms.responseModel.JoinHMSSessionResponseModel>

    @POST("v3/orgs/{orgId}/live-sessions/{sessionId}/join")
    fun joinHmsSessionV3(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.hms.v3.JoinHmsSessionResponseV3>
    /** The rating survey asked after a live class. */
    @GET("v1/orgs/{orgId}/live-sessions/{sessionId}/survey")
    fun getLiveClassSurvey(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.liveClasses.LiveClassSurveyResponseModel>

    @POST("v1/orgs/{orgId}/live-sessions/{sessionId}/survey")
    fun submitLiveClassSurvey(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int, @Body body: JsonObject): Observable<BaseResponseModel>
    /** Ends the live class (its host does). */
    @POST("v1/orgs/{orgId}/live-sessions/{sessionId}/end")
    fun endLiveSession(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.liveClasses.EndLiveClassResponseModel>
    /** The students of a hybrid live class that are in the room. */
    @GET("v1/orgs/{orgId}/live-sessions/{sessionId}/hms/student-count")
    fun getHybridStudentCount(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("sessionId") sessionId: Int): Observable<co.valmera.app.data.model.hms.responseModel.HybridSessionStudentCount>
    // tests (grades, leaderboards, test results, answer sheets, peer challenge, free tests, folder files)
    /** The org's custom grade bands: {"data": {"A": {"min", "max"}, …}}. */
    @GET("v1/orgs/{orgId}/grading-settings")
    fun getGradingSettings(@Header("Authorization") token: String?, @Path("orgId") orgId: Int): Observable<co.valmera.app.data.model.gradingSetting.GradeResponse>

    /** Saves the bands: {"grades": {"A": {"min", "max"}, …}}. */
    @PUT("v1/orgs/{orgId}/grading-settings")
    fun saveGradingSettings(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A test's ranks: type BATCH (of batchTestId) or INSTITUTE. */
    @GET("v1/tests/{testId}/leaderboard")
    fun fetchTestLeaderboard(@Header("Authorization") token: String?, @Path("testId") testId: Int, @Query("type") type: String?,
                             @Query("batchTestId") batchTestId: Int?, @Query("limit") limit: Int?): Observable<co.valmera.app.data.model.leaderboard.LeaderboardResponse>

    /** A course test's ranks. */
    @GET("v1/courses/{courseId}/contents/{contentId}/leaderboard")
    fun fetchCourseLeaderboard(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Path("contentId") contentId: Int,
                               @Query("limit") limit: Int?): Observable<co.valmera.app.data.model.leaderboard.LeaderboardResponse>

    /** The student's first and last attempt of a course test. */
    @GET("v1/courses/{courseId}/contents/{contentId}/tests/{batchTestId}/stats")
    fun fetchStoreTestStats(@Header("Authorization") token: String?, @Path("courseId") courseId: Int, @Path("contentId") contentId: Int,
                            @Path("batchTestId") batchTestId: String): Observable<co.valmera.app.data.model.tests.student.StudentTestStatsModelv2>

    /** A native test's instructions and where it is taken (the test platform's token in cmsAccessToken). */
    @GET("v1/tests/{testId}/instructions")
    fun fetchTestInstructions(@Header("Authorization") token: String?, @Path("testId") testId: String,
                              @Query("cmsAccessToken") cmsAccessToken: String?): Observable<co.valmera.app.data.model.tests.instructions.TestInstructionsModel>

    /** Where the test of a peer challenge (its batch test) is given. */
    @GET("v1/peer-challenges/tests/{batchTestId}/link")
    fun fetchTestLink(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int): Observable<co.valmera.app.data.model.student.TestLinkModel>

    /** A subjective test's answer sheets (uploaded files): contentId, attachments. */
    @POST("v1/tests/{testId}/students/{studentTestId}/answer-sheets")
    fun submitAnswerSheets(@Header("Authorization") token: String?, @Path("testId") testId: String, @Path("studentTestId") studentTestId: String,
                           @Body body: JsonObject): Observable<co.valmera.app.data.model.tests.subjectiveTest.SubmitTestResponseModel>

    /** A free study-material folder with its files. */
    @GET("v1/orgs/{orgId}/free-resources/folders/{folderId}")
    fun fetchFreeFolderDetail(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: Int): Observable<co.valmera.app.data.model.freeresources.FolderDetailModel>

    @retrofit2.http.DELETE("v1/orgs/{orgId}/free-resources/folders/{folderId}")
    fun deleteFreeFolder(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: Int): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A file (already uploaded) added to a folder: url, format, fileName, public_id. */
    @POST("v1/orgs/{orgId}/free-resources/folders/{folderId}/attachments")
    fun addFreeFolderAttachment(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: Int,
                                @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** The folder's file at url removed. */
    @retrofit2.http.DELETE("v1/orgs/{orgId}/free-resources/folders/{folderId}/attachments")
    fun removeFreeFolderAttachment(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("folderId") folderId: Int,
                                   @Query("url") url: String?): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A level of the org's test library (parentFolderId null for the top), searched, page by page. */
    @GET("v1/orgs/{orgId}/test-library")
    fun fetchTestLibrary(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("parentFolderId") parentFolderId: String?,
                         @Query("search") search: String?, @Query("page") page: Int, @Query("batchId") batchId: Int?): Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel>

    /** A level of the DIY test library. */
    @GET("v1/orgs/{orgId}/test-library/diy")
    fun fetchDiyTestLibrary(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Query("parentFolderId") parentFolderId: String?,
                            @Query("search") search: String?, @Query("page") page: Int, @Query("batchId") batchId: Int?): Observable<co.valmera.app.data.model.freeresources.FreeTestResponseModel>

    /** A library test made free: testId, type, parentFolderId, epochStartTime, epochEndTime, noOfAttempts (-1 unlimited). */
    @POST("v1/orgs/{orgId}/free-resources/tests")
    fun addFreeTest(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @PUT("v1/orgs/{orgId}/free-resources/tests/{id}")
    fun updateFreeTest(@Header("Authorization") token: String?, @Path("orgId") orgId: Int, @Path("id") id: String?, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A batch test's stats: appearances, averages, each student's marks (sortBy orders them). */
    @GET("v1/batch-tests/{batchTestId}/stats")
    fun fetchBatchTestStats(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Query("sortBy") sortBy: String?,
                            @Query("onlineTestType") onlineTestType: Int): Observable<co.valmera.app.data.model.tests.stats.BatchStatsModel>

    /** A test's marks: marks [{studentId, isPresent, scoredMarks}], shareMarks, studentIds, onlineTestType. */
    @POST("v1/batch-tests/{batchTestId}/marks")
    fun submitTestMarks(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @PUT("v1/batch-tests/{batchTestId}/sections")
    fun updateBatchTestSections(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    @retrofit2.http.DELETE("v1/batch-tests/{batchTestId}")
    fun deleteBatchTest(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Query("batchCode") batchCode: String?,
                        @Query("onlineTestType") onlineTestType: Int): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** An edited batch test: name, times, attempts, result and SMS settings, students. */
    @PUT("v1/batches/{batchId}/tests/{batchTestId}")
    fun updateBatchTest(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Path("batchTestId") batchTestId: Int,
                        @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>

    /** A practice test's paper: files, questions, marks. */
    @PUT("v1/batch-tests/{batchTestId}/practice-paper")
    fun updatePracticeTest(@Header("Authorization") token: String?, @Path("batchTestId") batchTestId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.base.BaseResponseModel>
    @GET("v1/batches/{batchId}/subjects")
    fun getBatchSubjects(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Query("courseId") courseId: Int?): Observable<co.valmera.app.data.model.base.NameIdListResponse>

    @GET("v1/subjects/{subjectId}/chapters")
    fun getChapters(@Header("Authorization") token: String?, @Path("subjectId") subjectId: Int, @Query("batchId") batchId: Int): Observable<co.valmera.app.data.model.base.NameIdListResponse>

    /** A chapter's topics (its ready tests): the tutor's own and the library's. */
    @GET("v1/chapters/{chapterId}/topics")
    fun getTopics(@Header("Authorization") token: String?, @Path("chapterId") chapterId: Int, @Query("batchId") batchId: Int): Observable<co.valmera.app.data.model.tests.TopicsModel>

    /** A new batch test: name, kind, times, subject/chapter/test, SMS and result settings, sections or the practice paper. */
    @POST("v1/batches/{batchId}/tests")
    fun createBatchTest(@Header("Authorization") token: String?, @Path("batchId") batchId: Int, @Body body: JsonObject): Observable<co.valmera.app.data.model.tests.CreateTestOkModel>
    @GET("v1/enquiries")
    fun getEnquiries(@Header("Authorization") token: String?, @retrofit2.http.QueryMap params: Map<String, String>, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<co.valmera.app.data.model.enquiry.EnquiryListModel>

    /** The tutors whose enquiries or fees ([type]) the user looks after. */
    @GET("v1/caretakers/tutors")
    fun getCaretakerTutors(@Header("Authorization") token: String?, @Query("type") type: String): Observable<co.valmera.app.data.model.caretaker.GetTutorsModel>

    @POST("v1/enquiries/assign")
    fun assignEnquiries(@Header("Authorization") token: String?, @Body body: JsonObject, @Query("caretakerTutorId") caretakerTutorId: Int?): Observable<BaseResponseModel>
    /** Students of the org who installed the app: {"data":{"count","users":[…]}}. */
    @GET("v1/signups")
    fun getSignUps(@Header("Authorization") token: String?, @Query("isFirstPage") isFirstPage: Int?, @Query("limit") limit: Int?,
                   @Query("offset") offset: Int?, @Query("search") search: String?, @Query("userType") userType: Int): Observable<co.valmera.app.data.model.signups.SignUpsModel>

    /** {"data":{"mobile"}}: the user's full mobile number. */
    @GET("v1/users/{userId}/unmasked")
    fun getUnmaskedUser(@Header("Authorization") token: String?, @Path("userId") userId: Int): Observable<co.valmera.app.data.model.signups.UnmaskedUserModel>

    /** Body {newStudents, isAllSelected, selected, unSelected, batchIds}. */
    @POST("v1/batches/students")
    fun addStudentsToBatches(@Header("Authorization") token: String?, @Body body: JsonObject): Observable<BaseResponseModel>

    /** {"data":[batch…]}: the batches the user holds [permission] for, of batch mode [mode]. */
    @GET("v1/batches/permitted")
    fun getBatchList(@Header("Authorization") token: String?, @Query("permission") permission: String?, @Query("mode") mode: Int): Observable<co.valmera.app.data.model.batch.list.BatchBaseListModel>
}
