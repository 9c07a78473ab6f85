/*
 * Tab-order settings for a batch: data holds a tabs list, and each tab is mapped from JSON by Gson
 * and can be passed between Android components as a Parcelable. Gson matches data and tabs by
 * their property names because they have no SerializedName. The Parcel constructor and
 * writeToParcel must use the same field sequence and matching read/write calls, or restored fields
 * shift into the wrong properties.
 */
package co.valmera.app.data.model.batch.settings

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class BatchTabsOrderSettings {
    var data = BatchTabsBaseModel()

    class BatchTabsBaseModel {
        var tabs = ArrayList<BatchTabsModel>()


        class BatchTabsModel : Parcelable {
            @Expose
            @SerializedName("id")
            var id: Int? = -1


            @Expose
            @SerializedName("batchId")
            var batchId = -1

            @Expose
            @SerializedName("label")
            var label: String? = null

            @Expose
            @SerializedName("order")
            var order: Int? = -1


            @Expose
            @SerializedName("isActive")
            var isActive: Int? = -1

            @Expose
            @SerializedName("batchCode")
            var batchCode: String? = null

            @Expose
            @SerializedName("tabId")
            var tabId: Int = -1

            // Stored from the JSON key "enumKey", not "tabType".
            @Expose
            @SerializedName("enumKey")
            var tabType: String? = null


            constructor(`in`: Parcel) {
                // readValue pairs with writeValue, which records a type marker so that a null id
                // survives the round trip; readInt is used only for the non-null batchId and
                // tabId.
                id = `in`.readValue(Int::class.java.classLoader) as? Int
                batchId = `in`.readInt()
                label = `in`.readString()
                order = `in`.readValue(Int::class.java.classLoader) as? Int
                isActive = `in`.readValue(Int::class.java.classLoader) as? Int
                batchCode = `in`.readString()
                tabId = `in`.readInt()
                tabType = `in`.readString()
            }

            // Instances built without a Parcel keep the -1 and null defaults.
            constructor() {}

            override fun describeContents(): Int {
                // Zero, because no file descriptors are written.
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Same order as read by the Parcel constructor
                dest.writeValue(id)
                dest.writeInt(batchId)
                dest.writeString(label)
                dest.writeValue(order)
                dest.writeValue(isActive)
                dest.writeString(batchCode)
                dest.writeInt(tabId)
                dest.writeString(tabType)
            }

            // A companion named CREATOR becomes the static CREATOR field that Android looks up to
            // rebuild tabs from a Parcel.
            companion object CREATOR : Parcelable.Creator<BatchTabsModel> {
                override fun createFromParcel(parcel: Parcel): BatchTabsModel {
                    return BatchTabsModel(parcel)
                }

                override fun newArray(size: Int): Array<BatchTabsModel?> {
                    return arrayOfNulls(size)
                }
            }

        }

    }
}
