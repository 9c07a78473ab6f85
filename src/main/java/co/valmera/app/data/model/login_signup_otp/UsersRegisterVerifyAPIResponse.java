package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.BaseResponseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to an OTP verification (and to registration): the user and the session.
 */
public class UsersRegisterVerifyAPIResponse extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private AllUserData data;

    public AllUserData getData() {
        return data;
    }
}
