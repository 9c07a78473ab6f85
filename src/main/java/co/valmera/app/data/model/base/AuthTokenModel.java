/*
 * Maps a response whose data object carries an auth token and its expiry time, on top of the
 * common response fields of BaseResponseModel. Gson fills authToken from the data key, and the
 * nested AuthToken holds both values as plain strings.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthTokenModel extends BaseResponseModel {
    @Expose
    @SerializedName("data")
    private AuthToken authToken;

    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    /**
     * An inner class, so each instance belongs to an enclosing AuthTokenModel; the expiry time is
     * kept as received and is not parsed here.
     */
    public class AuthToken {
        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("tokenExpiryTime")
        private String tokenExpiryTime;

        public String getToken() {
            return token;
        }

        public String getTokenExpiryTime() {
            return tokenExpiryTime;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTokenExpiryTime(String tokenExpiryTime) {
            this.tokenExpiryTime = tokenExpiryTime;
        }
    }
}
