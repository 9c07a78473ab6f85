/*
 * Holds the data shared by every login response (tokens, the user, creation date, organization,
 * notification count, settings and permission acceptance) and turns a raw JSON response into the
 * right subclass. parseUserDetailsV2 reads the data object and pulls the user and token fields
 * common to all. It then picks StudentLoginDetails, ParentLoginDetails, TutorLoginDetails or
 * GuestLoginDetails by the user's type and fills that subclass's own keys by hand, using the key
 * constants each subclass exposes. parseCountryList and parseUser are smaller helpers that each
 * pull one piece out of the same data envelope.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.acceptance.PermissionAcceptance;
import co.valmera.app.data.model.signups.CountryResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.reflect.TypeToken;

import utils.AppConstants;

public class UserLoginDetails {
    private static final String ORG_KEY = "organization";
    private static final String REFRESH_TOKEN_KEY = "refreshToken";
    private static final String TOKEN_KEY = "token";
    private static final String TOKEN_EXPIRY_TIME_KEY = "tokenExpiryTime";
    private static final String USER_KEY = "user";
    private static final String COUNTRY_KEY = "countryList";
    private static final String NOTIFICATION_COUNT = "notificationCount";
    private static final String USER_SETTINGS_KEY = "userSettings";
    private static final String PERMISSION_ACCEPTANCE_KEY = "acceptance";

    private static final String USER_CREATED_DATE = "userCreatedDate";

    @SerializedName(REFRESH_TOKEN_KEY)
    @Expose
    private String refreshToken;

    @SerializedName(TOKEN_KEY)
    @Expose
    private String token;

    @SerializedName(TOKEN_EXPIRY_TIME_KEY)
    @Expose
    private String tokenExpiryTime;

    @SerializedName(USER_KEY)
    @Expose
    private UserBaseModel user;

    @SerializedName(USER_CREATED_DATE)
    @Expose
    private String userCreatedDate;

    @SerializedName(ORG_KEY)
    @Expose
    private OrganizationDetails organizationDetails;

    /**
     * Starts at -1 rather than 0, and parseUserDetailsV2 never sets it, so objects built there
     * report -1 until setNotificationCount is called; Gson mapping also leaves -1 when the key is
     * absent.
     */
    @Expose
    @SerializedName(NOTIFICATION_COUNT)
    private int notificationCount = -1;

    @Expose
    @SerializedName(USER_SETTINGS_KEY)
    private UserSettings userSettings;

    @Expose
    @SerializedName(PERMISSION_ACCEPTANCE_KEY)
    private PermissionAcceptance permissionAcceptance;


    /**
     * Returns the countryList array under data as a list of CountryResponse, or null when either
     * data or countryList is missing; the TypeToken keeps the element type so Gson builds
     * CountryResponse objects rather than generic maps.
     */
    public static ArrayList<CountryResponse> parseCountryList(JsonObject resp) {
        ArrayList<CountryResponse> arrayList = null;
        if (resp.has("data")) {
            JsonObject baseJsonResponse = resp.getAsJsonObject("data");
            if (baseJsonResponse.has(COUNTRY_KEY)) {
                Type type = new TypeToken<ArrayList<CountryResponse>>() {
                }.getType();
                arrayList = new Gson().fromJson(baseJsonResponse.getAsJsonArray(COUNTRY_KEY), type);
            }
        }
        return arrayList;
    }

    /**
     * Maps only the user object under data to UserBaseModel and ignores the tokens; returns null
     * when data or user is missing.
     */
    public static UserBaseModel parseUser(JsonObject resp) {
        UserBaseModel userBaseModel = null;
        if (resp.has("data")) {
            JsonObject baseJsonResponse = resp.getAsJsonObject("data");
            if (baseJsonResponse.has(USER_KEY)) {
                userBaseModel = (new Gson()).fromJson(baseJsonResponse.getAsJsonObject(USER_KEY), UserBaseModel.class);
            }
        }
        return userBaseModel;
    }

    /**
     * Returns null when data is missing, when any of user, token, refreshToken or tokenExpiryTime
     * is missing, or when the user's type matches none of STUDENT, PARENT, TUTOR or GUEST. A
     * present key holding JSON null passes the has check, and the value then becomes Java null, or
     * -1 for int fields.
     */
    public static UserLoginDetails parseUserDetailsV2(JsonObject baseJsonResponse) {

        Gson gson = new Gson();

        if (baseJsonResponse.has("data")) {
            JsonObject data = baseJsonResponse.getAsJsonObject("data");
            // All four keys must be present before anything is parsed, because the reads below
            // call get on them without a null check.
            if (data.has(USER_KEY) && data.has(TOKEN_KEY) && data.has(REFRESH_TOKEN_KEY) && data.has(TOKEN_EXPIRY_TIME_KEY)) {
                UserBaseModel userBaseModel = gson.fromJson(data.getAsJsonObject(USER_KEY), UserBaseModel.class);
                String token = data.get(TOKEN_KEY).isJsonNull() ? null : data.get(TOKEN_KEY).getAsString();
                String refreshToken = data.get(REFRESH_TOKEN_KEY).isJsonNull() ? null : data.get(REFRESH_TOKEN_KEY).getAsString();
                // getAsString also accepts numbers, so a tokenExpiryTime sent as 3600 is stored as
                // the string "3600".
                String tokenExpiryTime = data.get(TOKEN_EXPIRY_TIME_KEY).isJsonNull() ? null : data.get(TOKEN_EXPIRY_TIME_KEY).getAsString();

                // The type is compared against each UserType2 value in turn; the first match
                // decides the subclass and returns at once.
                if (userBaseModel.getType() == AppConstants.UserType2.STUDENT.getValue()) {
                    StudentLoginDetails studentLoginDetails = new StudentLoginDetails();
                    studentLoginDetails.setUser(userBaseModel);
                    studentLoginDetails.setToken(token);
                    studentLoginDetails.setRefreshToken(refreshToken);
                    studentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // Unlike the four keys checked above, course, institution and studentId are
                    // read without a has check, so the student branch expects them in data,
                    // possibly as JSON null.
                    studentLoginDetails.setCourse(data.get(StudentLoginDetails.COURSE_KEY).isJsonNull() ? null : data.get(StudentLoginDetails.COURSE_KEY).getAsString());
                    studentLoginDetails.setInstitution(data.get(StudentLoginDetails.INSTITUTION_KEY).isJsonNull() ? null : data.get(StudentLoginDetails.INSTITUTION_KEY).getAsString());
                    // A JSON null studentId becomes -1, so -1 marks a missing id.
                    studentLoginDetails.setStudentId(data.get(StudentLoginDetails.STUDENT_ID_KEY).isJsonNull() ? -1 : data.get(StudentLoginDetails.STUDENT_ID_KEY).getAsInt());
                    studentLoginDetails.setUserCreatedDate(getUserCreatedDate(data));
                    Type type = new TypeToken<ArrayList<UserBaseModel>>() {
                    }.getType();
                    // Parents use a TypeToken over ArrayList<UserBaseModel> so Gson builds typed
                    // elements; the cast matches the declared field type.
                    studentLoginDetails.setParents((ArrayList<UserBaseModel>) gson.fromJson(data.getAsJsonArray(StudentLoginDetails.PARENTS_KEY), type));
                    return studentLoginDetails;
                } else if (userBaseModel.getType() == AppConstants.UserType2.PARENT.getValue()) {
                    ParentLoginDetails parentLoginDetails = new ParentLoginDetails();
                    parentLoginDetails.setUser(userBaseModel);
                    parentLoginDetails.setToken(token);
                    parentLoginDetails.setRefreshToken(refreshToken);
                    parentLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // Same pattern as the student branch: parentId is expected in data, and a JSON
                    // null becomes -1.
                    parentLoginDetails.setParentId(data.get(ParentLoginDetails.PARENT_ID_KEY).isJsonNull() ? -1 : data.get(ParentLoginDetails.PARENT_ID_KEY).getAsInt());
                    parentLoginDetails.setUserCreatedDate(getUserCreatedDate(data));
                    Type type = new TypeToken<ArrayList<StudentBaseModel>>() {
                    }.getType();
                    // Children are built as StudentBaseModel entries from the children array.
                    parentLoginDetails.setChildren((ArrayList<StudentBaseModel>) gson.fromJson(data.getAsJsonArray(ParentLoginDetails.CHILDREN_KEY), type));
                    return parentLoginDetails;
                } else if (userBaseModel.getType() == AppConstants.UserType2.TUTOR.getValue()) {
                    TutorLoginDetails tutorLoginDetails = new TutorLoginDetails();
                    tutorLoginDetails.setUser(userBaseModel);
                    tutorLoginDetails.setToken(token);
                    tutorLoginDetails.setRefreshToken(refreshToken);
                    tutorLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    // Int fields fall back to -1, and strings and premiumExpiry fall back to null,
                    // when the JSON value is null; the caretaker and upgrade fields are not read
                    // here.
                    tutorLoginDetails.setTutorId(data.get(TutorLoginDetails.TUTOR_ID_KEY).isJsonNull() ? -1 : data.get(TutorLoginDetails.TUTOR_ID_KEY).getAsInt());
                    tutorLoginDetails.setQualification(data.get(TutorLoginDetails.QUALIFICATION_KEY).isJsonNull() ? null : data.get(TutorLoginDetails.QUALIFICATION_KEY).getAsString());
                    tutorLoginDetails.setExperience(data.get(TutorLoginDetails.EXPERIENCE_KEY).isJsonNull() ? -1 : data.get(TutorLoginDetails.EXPERIENCE_KEY).getAsInt());
                    tutorLoginDetails.setPremiumExpiry(data.get(TutorLoginDetails.PREMIUM_EXPIRY_KEY).isJsonNull() ? null : data.get(TutorLoginDetails.PREMIUM_EXPIRY_KEY).getAsLong());
                    tutorLoginDetails.setPremiumStatus(data.get(TutorLoginDetails.PREMIUM_STATUS_KEY).isJsonNull() ? -1 : data.get(TutorLoginDetails.PREMIUM_STATUS_KEY).getAsInt());
                    tutorLoginDetails.setPremiumType(data.get(TutorLoginDetails.PREMIUM_TYPE_KEY).isJsonNull() ? null : data.get(TutorLoginDetails.PREMIUM_TYPE_KEY).getAsString());
                    tutorLoginDetails.setUserCreatedDate(getUserCreatedDate(data));
                    return tutorLoginDetails;
                } else if (userBaseModel.getType() == AppConstants.UserType2.GUEST.getValue()) {
                    // guestId is the one subclass key that may be absent: a missing key and a JSON
                    // null both give -1, so {"guestId":42} yields 42 and {} yields -1. Unlike the
                    // other branches, userCreatedDate is not set for guests.
                    GuestLoginDetails guestLoginDetails = new GuestLoginDetails(data.get("guestId") == null || data.get("guestId").isJsonNull() ? -1 : data.get("guestId").getAsInt());
                    guestLoginDetails.setUser(userBaseModel);
                    guestLoginDetails.setToken(token);
                    guestLoginDetails.setRefreshToken(refreshToken);
                    guestLoginDetails.setTokenExpiryTime(tokenExpiryTime);
                    return guestLoginDetails;
                }
            }
        }
        // Reached when data or a required key is missing or the type is unknown, so callers must
        // handle null.
        return null;
    }

    /**
     * Checks has before isJsonNull, so an absent key and a JSON null both give null instead of an
     * exception; shared by the student, parent and tutor branches.
     */
    public static String getUserCreatedDate(JsonObject data) {
        return data.has(USER_CREATED_DATE) && !data.get(USER_CREATED_DATE).isJsonNull() ? data.get(USER_CREATED_DATE).getAsString() : null;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public OrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }

    public PermissionAcceptance getPermissionAcceptance() {
        return permissionAcceptance;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setOrganizationDetails(OrganizationDetails organizationDetails) {
        this.organizationDetails = organizationDetails;
    }

    public void setPermissionAcceptance(PermissionAcceptance permissionAcceptance) {
        this.permissionAcceptance = permissionAcceptance;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpiryTime(String tokenExpiryTime) {
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public void setUser(UserBaseModel user) {
        this.user = user;
    }

    public void setUserCreatedDate(String userCreatedDate) {
        this.userCreatedDate = userCreatedDate;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * Non-static inner class holding the user's channel preferences as int flags for emails,
     * notifications and sms; no range is checked on these values.
     */
    public class UserSettings {
        @Expose
        @SerializedName("emails")
        public int emails;

        @Expose
        @SerializedName("notifications")
        public int notifications;

        @Expose
        @SerializedName("sms")
        public int sms;

        public int getEmails() {
            return emails;
        }

        public int getNotifications() {
            return notifications;
        }

        public int getSms() {
            return sms;
        }

        public void setEmails(int emails) {
            this.emails = emails;
        }

        public void setNotifications(int notifications) {
            this.notifications = notifications;
        }

        public void setSms(int sms) {
            this.sms = sms;
        }
    }
}
