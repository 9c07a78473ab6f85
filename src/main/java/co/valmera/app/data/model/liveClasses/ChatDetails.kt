/*
 * Carries a chat id and name across Android Parcels; the private constructor reads the fields in
 * the same order writeToParcel writes them.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

data class ChatDetails(val id:Int,val name:String): Parcelable {

    /**
     * Throws if name was written as null, because the non-null assertion rejects it.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        name = parcel.readString()!!
    )
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
    }

    class Creator : Parcelable.Creator<ChatDetails> {
        override fun createFromParcel(parcel: Parcel) = ChatDetails(parcel)

        override fun newArray(size: Int): Array<ChatDetails?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatDetails> = Creator()
    }

}
