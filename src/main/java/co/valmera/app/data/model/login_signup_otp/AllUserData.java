package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.signups.CountryResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Everything a login answers with: the user, the session's tokens, the countries a mobile number
 * may come from and, for a parent, the students.
 */
public class AllUserData {

    @Expose
    @SerializedName("user")
    private UserBaseModel user;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("refreshToken")
    private String refreshToken;

    @Expose
    @SerializedName("tokenExpiryTime")
    private String tokenExpiryTime;

    @Expose
    @SerializedName("countryList")
    private ArrayList<CountryResponse> countryList;

    @Expose
    @SerializedName("students")
    private ArrayList<StudentBaseModel> students;

    // home: the unread notifications the login answer reports
    @Expose
    @SerializedName("notificationCount")
    private Integer notificationCount;

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public UserBaseModel getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public ArrayList<CountryResponse> getCountryList() {
        return countryList;
    }

    public ArrayList<StudentBaseModel> getStudents() {
        return students;
    }
}
