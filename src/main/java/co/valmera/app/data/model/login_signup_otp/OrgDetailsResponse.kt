/*
 * Response model that adds a "data" object holding organization details to the fields of
 * BaseResponseModel.
 */
package co.valmera.app.data.model.login_signup_otp

import co.valmera.app.data.model.base.BaseResponseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrgDetailsResponse : BaseResponseModel() {

    @Expose
    @SerializedName("data")
    var orgDetailsData: OrgDetailsData? = null

    /**
     * Matches the JSON level between "data" and "organization".
     */
    class OrgDetailsData {
        @Expose
        @SerializedName("organization")
        var organizationDetails: OrganizationDetails? = null
    }


}
