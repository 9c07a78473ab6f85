/*
 * Gson maps the sign-ups response onto this model: the "data" object becomes SignUps, which
 * carries a count and the list of signed-up students. Everything else comes from
 * BaseResponseModel.
 */
package co.valmera.app.data.model.signups;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpsModel extends BaseResponseModel {

    /**
     * Filled from the JSON key "data". It stays null when the response has no such key.
     */
    @Expose
    @SerializedName("data")
    private SignUps signUps;

    public SignUps getSignUps() {
        return signUps;
    }

    public void setSignUps(SignUps signUps) {
        this.signUps = signUps;
    }

    /**
     * Non-static inner class, so each SignUps instance is tied to an enclosing SignUpsModel.
     */
    public class SignUps {
        @Expose
        @SerializedName("count")
        private int count;

        /**
         * Filled from "users". It is null, not empty, when that key is absent.
         */
        @Expose
        @SerializedName("users")
        private ArrayList<SignUpsStudentModel> usersList;

        public int getCount() {
            return count;
        }

        public ArrayList<SignUpsStudentModel> getUsersList() {
            return usersList;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUsersList(ArrayList<SignUpsStudentModel> usersList) {
            this.usersList = usersList;
        }
    }
}
