/*
 * Holds one course-in card that Gson fills from the heading, cta, cards and viewAll keys, and
 * turns it into a Parcel and back so it can move between Android components. A Parcel is read by
 * position, so writeToParcel and the private Parcel constructor must handle the four fields in the
 * same order: heading, cta, cards, viewAll. Android looks up the static CREATOR to rebuild an
 * instance.
 */
package co.valmera.app.data.model.dynamiccards.courseIn

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.dynamiccards.CTAModel

import com.google.gson.annotations.SerializedName

data class CourseInBaseResponseModel(
        @SerializedName(value = "heading")
        val heading: Heading? = null,
        @SerializedName(value = "cta")
        val categoryItem: CTAModel? = null,
        @SerializedName(value = "cards")
        val cardList: ArrayList<SubCategoryItem>? = null,
        @SerializedName(value = "viewAll")
        val viewAll: CTAModel? = null
) : Parcelable {
    /**
     * Follows writeToParcel step by step. A 0 flag gives null and reads nothing more; any other
     * flag means the nested record comes right after it.
     */
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else Heading.CREATOR.createFromParcel(parcel),
            parcel.readParcelable(CourseInBaseResponseModel::class.java.classLoader),
            if (parcel.readInt() == 0) null else {
                // Example: a list of 3 cards is stored as 1, 3 and then three card records. The
                // size also sets the starting capacity of the ArrayList.
                val size = parcel.readInt()
                ArrayList<SubCategoryItem>(size).apply {
                    for (i in 0 until size) {
                        add(SubCategoryItem.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            parcel.readParcelable(CourseInBaseResponseModel::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag
        parcel.writeInt(if(heading == null) 0 else 1)
        heading?.writeToParcel(parcel, flags)
        // writeParcelable stores its own null marker and class name, so cta and viewAll can be
        // null without a separate presence flag.
        parcel.writeParcelable(categoryItem, flags)
        parcel.writeInt(if(cardList == null) 0 else 1)
        if (cardList != null) {
            parcel.writeInt(cardList.size)
            cardList!!.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeParcelable(viewAll, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CourseInBaseResponseModel> {
        override fun createFromParcel(parcel: Parcel): CourseInBaseResponseModel {
            return CourseInBaseResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<CourseInBaseResponseModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseInBaseResponseModel> = Creator()
    }
}
