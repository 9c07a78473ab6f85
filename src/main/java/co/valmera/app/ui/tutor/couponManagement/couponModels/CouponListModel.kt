/*
 * Holds one coupon as the server describes it and lets it travel between Android components. Gson
 * fills each property from the JSON key named in @SerializedName, and @Expose marks it for a Gson
 * instance set to skip fields without that annotation. The parcel constructor and writeToParcel
 * must visit the fields in the same order, because a Parcel is read back by position. The nested
 * organisation, creator, redemption and history objects are handled by their own Parcelable code.
 * Every property is nullable, and each is written with a Parcel call that accepts null, so a
 * coupon built from sparse JSON still parcels.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The no-arg primary constructor gives Gson a way to create instances, and the parcel constructor
 * delegates to it before it assigns any field.
 */
class CouponListModel() : Parcelable {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("code")
    var code: String? = null

    @Expose
    @SerializedName("org")
    var org: OrganisationModel? = null

    @Expose
    @SerializedName("createdBy")
    var createdBy: UsersModel? = null

    @Expose
    @SerializedName("startDateTime")
    var startDateTime: String? = null

    @Expose
    @SerializedName("endDateTime")
    var endDateTime: String? = null

    @Expose
    @SerializedName("amount")
    var amount: Float? = null

    @Expose
    @SerializedName("maxAmount")
    var maxAmount: Float? = null

    @Expose
    @SerializedName("couponType")
    var couponType: String? = null

    @Expose
    @SerializedName("discountType")
    var discountType: String? = null

    @Expose
    @SerializedName("creditMode")
    var creditMode: String? = null

    @Expose
    @SerializedName("isDeleted")
    var isDeleted: Boolean? = null

    @Expose
    @SerializedName("isActive")
    var isActive: Boolean? = null

    @Expose
    @SerializedName("isLifetime")
    var isLifetime: Boolean? = null

    @Expose
    @SerializedName("isExpired")
    var isExpired: Boolean? = null

    @Expose
    @SerializedName("isExhausted")
    var isExhausted: Boolean? = null

    @Expose
    @SerializedName("isVisible")
    var isVisible: Boolean? = null

    @Expose
    @SerializedName("totalLimit")
    var totalLimit: Int? = null

    @Expose
    @SerializedName("userLimit")
    var userLimit: Int? = null

    @Expose
    @SerializedName("redeemCount")
    var redeemCount: Int? = null

    /**
     * Each redemption holds a CouponListModel in its coupon field, so a coupon whose redeems list
     * is filled carries coupons inside coupons, as deep as the JSON nests them.
     */
    @Expose
    @SerializedName("redeems")
    var redeems: ArrayList<CouponRedemptionModel>? = null

    @Expose
    @SerializedName("updateHistory")
    var updateHistory: ArrayList<CouponUpdateHistoryModel>? = null

    @Expose
    @SerializedName("createdAt")
    var createdAt: String? = null

    @Expose
    @SerializedName("updatedAt")
    var updatedAt: String? = null

    @Expose
    @SerializedName("minimumCartValueAllowed")
    var minimumCartValueAllowed: Float? = null

    @Expose
    @SerializedName("isApplicableToAllCourses")
    var isApplicableToAllCourses: Boolean? = null

    /**
     * Rebuilds a coupon from a Parcel written by writeToParcel, reading the fields in exactly that
     * order. If a property is added at a different position in either method, every later field
     * reads the wrong data.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        code = parcel.readString()
        // readParcelable returns null when writeParcelable stored null. The class loader lets it
        // find the nested model class.
        org = parcel.readParcelable(OrganisationModel::class.java.classLoader)
        createdBy = parcel.readParcelable(UsersModel::class.java.classLoader)
        startDateTime = parcel.readString()
        endDateTime = parcel.readString()
        // Nullable numbers and flags go through readValue, which first reads the type tag that
        // writeValue stored. The as? cast turns anything that isn't a Float, including a stored
        // null, into null instead of throwing.
        amount = parcel.readValue(Float::class.java.classLoader) as? Float
        maxAmount = parcel.readValue(Float::class.java.classLoader) as? Float
        couponType = parcel.readString()
        discountType = parcel.readString()
        creditMode = parcel.readString()
        isDeleted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isActive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isLifetime = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isExpired = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isExhausted = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isVisible = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        totalLimit = parcel.readValue(Int::class.java.classLoader) as? Int
        userLimit = parcel.readValue(Int::class.java.classLoader) as? Int
        redeemCount = parcel.readValue(Int::class.java.classLoader) as? Int
        // Passing the companion object supplies the element Creator. A list written as null comes
        // back as null, and an empty list comes back empty.
        redeems = parcel.createTypedArrayList(CouponRedemptionModel)
        updateHistory = parcel.createTypedArrayList(CouponUpdateHistoryModel)
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        minimumCartValueAllowed = parcel.readValue(Float::class.java.classLoader) as? Float
        isApplicableToAllCourses = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Writes in the order the parcel constructor reads. writeValue is used for the nullable Float,
     * Int and Boolean fields because it records a type tag and can store null, which writeFloat or
     * writeInt cannot do.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeParcelable(org, flags)
        parcel.writeParcelable(createdBy, flags)
        parcel.writeString(startDateTime)
        parcel.writeString(endDateTime)
        parcel.writeValue(amount)
        parcel.writeValue(maxAmount)
        parcel.writeString(couponType)
        parcel.writeString(discountType)
        parcel.writeString(creditMode)
        parcel.writeValue(isDeleted)
        parcel.writeValue(isActive)
        parcel.writeValue(isLifetime)
        parcel.writeValue(isExpired)
        parcel.writeValue(isExhausted)
        parcel.writeValue(isVisible)
        parcel.writeValue(totalLimit)
        parcel.writeValue(userLimit)
        parcel.writeValue(redeemCount)
        parcel.writeTypedList(redeems)
        parcel.writeTypedList(updateHistory)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeValue(minimumCartValueAllowed)
        parcel.writeValue(isApplicableToAllCourses)
    }

    /**
     * Returns 0, declaring that the parceled content holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin store it in a static field of that name, which
     * Android looks up to unparcel this class. Other models also pass it directly to
     * createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<CouponListModel> {
        override fun createFromParcel(parcel: Parcel): CouponListModel {
            return CouponListModel(parcel)
        }

        /**
         * Returns an array of nulls that the framework fills when it unparcels arrays of this
         * type.
         */
        override fun newArray(size: Int): Array<CouponListModel?> {
            return arrayOfNulls(size)
        }
    }
}
