/*
 * Holds one upcoming live session, filled from JSON by Gson, and lets it pass between Android
 * components as a Parcelable. The parcel constructor and writeToParcel are a pair that must read
 * and write the same fields in the same order, and CREATOR calls that constructor to rebuild an
 * instance. Only fourteen of the properties go into the parcel, so liveCard, the five emblems,
 * isPurchased, isTrial and liveCourseListModel come back null after a round trip.
 */
package co.valmera.app.data.model.videostore.overview.live

import android.os.Parcel
import android.os.Parcelable

import co.valmera.app.data.model.batch.overview.BatchDetailsModel
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import co.valmera.app.data.model.videostore.course.Label

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

/**
 * The empty primary constructor lets Gson build the object with the property initializers applied,
 * so the empty-string defaults remain for keys the JSON lacks.
 */
class UpcomingLiveModel() : Parcelable {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("scheduleTime")
    var scheduleTime: Long? = null

    @SerializedName("maxEditTime")
    var maxEditTime: Long? = null

    @SerializedName("isSchedule")
    var isSchedule: Int? = null

    @SerializedName("entityId")
    var entityId: Int? = null

    @SerializedName("sessionStartTime")
    var sessionStartTime: Long? = null

    @SerializedName("courses")
    var coursesList: ArrayList<String>? = null

    /**
     * Gson fills this from either the courseText key or the subText key, and it stays an empty
     * string when neither key is present.
     */
    @SerializedName(value = "courseText", alternate = ["subText"])
    var courseText: String? = ""

    @SerializedName("metadata")
    var metadata: MetaDataModel? = null

    @SerializedName("bgImage")
    var bgImageModel: BgImageModel? = null

    @SerializedName("isAssignee")
    var isAssignee: Int? = null

    @SerializedName("shareLink")
    var shareLink: String? = ""

    @SerializedName("upcomingDotMenu")
    var upcomingDotMenu: UpcomingDotMenuModel? = null

    @SerializedName("liveCard")
    var liveCard: BatchDetailsModel.LiveCard? = null

    @SerializedName("emblem1")
    var emblem1: Label? = null

    @SerializedName("emblem2")
    var emblem2: Label? = null

    @SerializedName("emblem3")
    var emblem3: Label? = null

    @SerializedName("emblem4")
    var emblem4: Label? = null

    @SerializedName("emblem")
    var emblem: Label? = null

    @SerializedName("isPurchased")
    var isPurchased: Int? = null

    @SerializedName("isTrial")
    var isTrial: Int? = null

    /**
     * Maps the JSON key course to full course models, while coursesList above maps the key courses
     * and holds plain strings.
     */
    @SerializedName("course")
    var liveCourseListModel: ArrayList<LiveCourseModel>? = null

    /**
     * Values are read in exactly the order writeToParcel writes them, so a new parcelled field
     * must go at the same position in both, or every later value is read from the wrong slot.
     */
    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed value or null as writeValue stored it, and the safe cast
        // turns a missing or mismatched entry into null instead of throwing.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        scheduleTime = parcel.readValue(Long::class.java.classLoader) as? Long
        maxEditTime = parcel.readValue(Long::class.java.classLoader) as? Long
        isSchedule = parcel.readValue(Int::class.java.classLoader) as? Int
        entityId = parcel.readValue(Int::class.java.classLoader) as? Int
        sessionStartTime = parcel.readValue(Long::class.java.classLoader) as? Long
        // Gives back null when writeStringList was given a null list, so a null coursesList
        // survives the round trip.
        coursesList = parcel.createStringArrayList()
        courseText = parcel.readString()
        // Nested models are rebuilt through their own Parcelable support, with their class loader
        // used to find their CREATOR.
        metadata = parcel.readParcelable(MetaDataModel::class.java.classLoader)
        bgImageModel = parcel.readParcelable(BgImageModel::class.java.classLoader)
        isAssignee = parcel.readValue(Int::class.java.classLoader) as? Int
        shareLink = parcel.readString()
        upcomingDotMenu = parcel.readParcelable(UpcomingDotMenuModel::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeValue(scheduleTime)
        parcel.writeValue(maxEditTime)
        parcel.writeValue(isSchedule)
        parcel.writeValue(entityId)
        parcel.writeValue(sessionStartTime)
        parcel.writeStringList(coursesList)
        parcel.writeString(courseText)
        parcel.writeParcelable(metadata, flags)
        parcel.writeParcelable(bgImageModel, flags)
        parcel.writeValue(isAssignee)
        parcel.writeString(shareLink)
        parcel.writeParcelable(upcomingDotMenu, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it as the static field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<UpcomingLiveModel> {
        override fun createFromParcel(parcel: Parcel): UpcomingLiveModel {
            return UpcomingLiveModel(parcel)
        }

        override fun newArray(size: Int): Array<UpcomingLiveModel?> {
            return arrayOfNulls(size)
        }
    }
}
