/*
 * Carries a feature name and an optional key/value map between Android components as a Parcel. The
 * Parcel constructor must read fields in the same order writeToParcel writes them: the name first,
 * then the map. The companion CREATOR rebuilds instances from that layout, and its readDataMap
 * decodes the map part.
 */
package co.valmera.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

data class AnalyticsEventData(
    val featureName : String?,
    val dataMap : Map<String, Any?>?,
) : Parcelable {
    /**
     * Reordering either this read sequence or the writes in writeToParcel would misalign every
     * later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        readDataMap(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(featureName)
        // presence flag, then size, then key/value pairs
        if (dataMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dataMap.size)
            for ((key, value) in dataMap) {
                parcel.writeString(key)
                // Each value must be of a type Parcel.writeValue supports, because readDataMap
                // restores it with readValue.
                parcel.writeValue(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnalyticsEventData> {
        override fun createFromParcel(parcel: Parcel): AnalyticsEventData {
            return AnalyticsEventData(parcel)
        }

        override fun newArray(size: Int): Array<AnalyticsEventData?> {
            return arrayOfNulls(size)
        }

        @Suppress("UNCHECKED_CAST")
        private fun readDataMap(parcel: Parcel): Map<String, Any?>? {
            // A 0 flag means a null map was written and no size follows. An empty map writes flag
            // 1 and size 0, so it comes back empty rather than null.
            if (parcel.readInt() == 0) {
                return null
            }
            val size = parcel.readInt()
            // LinkedHashMap keeps pairs in the order they were written; for example {a=1, b=2} is
            // read back as a, then b.
            val map = LinkedHashMap<String?, Any?>(size)
            for (i in 0 until size) {
                map[parcel.readString()] = parcel.readValue(AnalyticsEventData::class.java.classLoader)
            }
            return map as Map<String, Any?>
        }
    }


}
