package co.valmera.app.data.model.notices.history

import android.os.Parcel
import android.os.Parcelable

/**
 * One announcement in the announcement history: a NoticeHistory (text, time, tutor, attachments,
 * editable flag), passed between the list and the preview screen as a Parcelable of its own type.
 */
class NoticeHistoryItem : NoticeHistory {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeHistoryItem> = object : Parcelable.Creator<NoticeHistoryItem> {
            override fun createFromParcel(parcel: Parcel) = NoticeHistoryItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<NoticeHistoryItem>(size)
        }
    }
}
