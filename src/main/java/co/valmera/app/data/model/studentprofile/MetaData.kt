/*
 * Profile metadata for one student, filled by Gson from JSON and handed between Android components
 * as a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and that order differs from the declaration order: three ints, then four strings, then
 * three more ints. The int fields default to -1, so a value absent from the JSON can be told apart
 * from 0.
 */
package co.valmera.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MetaData() : Parcelable {

    @Expose
    @SerializedName("studentId")
    var studentId: Int = -1

    @Expose
    @SerializedName("userId")
    var userId: Int = -1

    @Expose
    @SerializedName("type")
    var type: Int = -1
    @Expose
    @SerializedName("studentConversationId")
    var studentConversationId: Int = -1
    @Expose
    @SerializedName("isActive")
    var isActive: Int = -1
    @Expose
    @SerializedName("hasProfileEditingPermission")
        var hasProfileEditingPermission: Int = -1


    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("email")
    var email: String? = null
    @Expose
    @SerializedName("mobile")
    var mobile: String? = null
    @Expose
    @SerializedName("imageUrl")
    var imageUrl: String? = null

    /**
     * Reads fields in the same order writeToParcel writes them. A new field needs its read and its
     * write at matching positions, or every later value shifts into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        studentId = parcel.readInt()
        userId = parcel.readInt()
        type = parcel.readInt()
        name = parcel.readString()
        email = parcel.readString()
        mobile = parcel.readString()
        imageUrl = parcel.readString()
        studentConversationId = parcel.readInt()
        isActive = parcel.readInt()
        hasProfileEditingPermission = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(studentId)
        parcel.writeInt(userId)
        parcel.writeInt(type)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(imageUrl)
        parcel.writeInt(studentConversationId)
        parcel.writeInt(isActive)
        parcel.writeInt(hasProfileEditingPermission)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * The companion is named CREATOR so the class exposes the static CREATOR field that Android's
     * Parcelable mechanism needs to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<MetaData> {
        override fun createFromParcel(parcel: Parcel): MetaData {
            return MetaData(parcel)
        }

        /**
         * Only allocates the array; every slot starts null.
         */
        override fun newArray(size: Int): Array<MetaData?> {
            return arrayOfNulls(size)
        }
    }
}
