package co.valmera.app.data.model.antmedia

// A trial live class an app link asks to open: the class's base URL and its key.

import android.os.Parcel
import android.os.Parcelable

class TrialLiveClassData(val baseUrl: String?, val key: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(baseUrl)
        parcel.writeString(key)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TrialLiveClassData> {
        override fun createFromParcel(parcel: Parcel): TrialLiveClassData = TrialLiveClassData(parcel)
        override fun newArray(size: Int): Array<TrialLiveClassData?> = arrayOfNulls(size)
    }
}
