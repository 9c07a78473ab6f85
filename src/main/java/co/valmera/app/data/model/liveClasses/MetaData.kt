package co.valmera.app.data.model.liveClasses

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Meta data of the course a live session belongs to.
 */
@Parcelize
class MetaData : Parcelable
