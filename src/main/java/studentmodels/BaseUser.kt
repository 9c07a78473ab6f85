package studentmodels

import com.google.gson.annotations.SerializedName

/** A student a private coupon may be given to: the profile, and the courses and batches the student is in. */
class BaseUser {
    @SerializedName("profile")
    var profile: UserProfile? = null

    @SerializedName("courses")
    var courses: ArrayList<Item>? = null

    @SerializedName("batches")
    var batches: ArrayList<Item>? = null

    /** A course or batch by name (the "about" sheet lists the names). */
    class Item {
        @SerializedName("id")
        var id: String = ""
    }
}
