/*
 * Carries a response whose "data" payload is a CardResponseModel, beside the fields inherited from
 * GraphQLBaseResponseModel, and copies both through a Parcel with the inherited fields first.
 */
package co.valmera.app.data.model.dynamiccards.EmptyResource

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import co.valmera.app.data.model.base.GraphQLBaseResponseModel
import co.valmera.app.data.model.dynamiccards.CardResponseModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class EmptyResourceBaseResponseModel() : GraphQLBaseResponseModel() {
    @SerializedName("data")
    @Expose
    var data: CardResponseModel? = null

    constructor(parcel: Parcel) : this() {
        readBaseFields(parcel)
        // The class loader of CardResponseModel resolves the concrete class name that
        // writeParcelable stored ahead of the payload.
        data = parcel.readParcelable<CardResponseModel>(CardResponseModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the framework
     * looks up when rebuilding it from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EmptyResourceBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): EmptyResourceBaseResponseModel {
            return EmptyResourceBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<EmptyResourceBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
