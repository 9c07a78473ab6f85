/*
 * Gson-mapped profile of a student, with id, name, mobile number and image URL, each null when
 * absent.
 */
package studentmodels

import com.google.gson.annotations.SerializedName

class UserProfile {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("imageUrl")
    var imageUrl: String? = null
}
