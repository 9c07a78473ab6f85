/*
 * Holds one free content item as 30 constructor fields and lets it cross Android component
 * boundaries as a Parcelable. writeToParcel flattens the fields into a Parcel in declaration
 * order, and CREATOR.createFromParcel rebuilds the object by reading them back in that same order.
 * Nothing in the parcel names a field, so the write sequence and the read sequence must stay
 * matched in position and type. Any field that is added, removed or reordered has to change in
 * both places at once.
 */
package co.valmera.app.data.model.liveClasses

import android.os.Parcel
import android.os.Parcelable

/**
 * Most flag-like fields are Int rather than Boolean, and the parcel code copies their values
 * unchanged.
 */
data class FreeContent(
    val contentScheduledTime: String,
    val contentType: Int,
    val description: String,
    val expiryDate: Long,
    val format: String,
    val id: Int,
    val isAllowOutSideAppPdfDownload: Int,
    val isContentLocked: Int,
    val isDeletable: Int,
    val isDescriptionEditable: Int,
    val isDownloadable: Int,
    val isLockEditable: Int,
    val isLocked: Int,
    val isLockedForStudent: Int,
    val isNameEditable: Int,
    val isNew: String,
    val isOwn: Int,
    val isPreview: Int,
    val isPurchased: Int,
    val isReselling: Int,
    val isSamplingEnabled: Int,
    val isScheduled: Int,
    val name: String,
    val orderId: Int,
    val samplingDuration: Int,
    val scheduledFromDate: String,
    val scheduledMessage: String,
    val scheduledToDate: String,
    val updatedAt: String,
    val url: String
) : Parcelable {

    /**
     * Writes the fields in declaration order. Strings use writeString, expiryDate uses writeLong
     * and every other field uses writeInt. The flags argument is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentScheduledTime)
        parcel.writeInt(contentType)
        parcel.writeString(description)
        parcel.writeLong(expiryDate)
        parcel.writeString(format)
        parcel.writeInt(id)
        parcel.writeInt(isAllowOutSideAppPdfDownload)
        parcel.writeInt(isContentLocked)
        parcel.writeInt(isDeletable)
        parcel.writeInt(isDescriptionEditable)
        parcel.writeInt(isDownloadable)
        parcel.writeInt(isLockEditable)
        parcel.writeInt(isLocked)
        parcel.writeInt(isLockedForStudent)
        parcel.writeInt(isNameEditable)
        // isNew is a String, unlike the Int is* fields around it, so it is written with
        // writeString. If it were read back as an int, every later field would be shifted.
        parcel.writeString(isNew)
        parcel.writeInt(isOwn)
        parcel.writeInt(isPreview)
        parcel.writeInt(isPurchased)
        parcel.writeInt(isReselling)
        parcel.writeInt(isSamplingEnabled)
        parcel.writeInt(isScheduled)
        parcel.writeString(name)
        parcel.writeInt(orderId)
        parcel.writeInt(samplingDuration)
        parcel.writeString(scheduledFromDate)
        parcel.writeString(scheduledMessage)
        parcel.writeString(scheduledToDate)
        parcel.writeString(updatedAt)
        parcel.writeString(url)
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FreeContent> {
            // Reads the values back in the order writeToParcel wrote them. For example, the 16th
            // value is read with readString because isNew was written as a string. Each readString
            // result is forced non-null with !!, so a null string in the parcel throws
            // NullPointerException here.
            override fun createFromParcel(parcel: Parcel): FreeContent {
                return FreeContent(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            // Returns an array of the requested size whose slots all start as null.
            override fun newArray(size: Int): Array<FreeContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
