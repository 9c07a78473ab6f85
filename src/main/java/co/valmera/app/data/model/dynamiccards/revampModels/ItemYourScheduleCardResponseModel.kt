package co.valmera.app.data.model.dynamiccards.revampModels

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The data of one "your schedule" card.
 */
@Parcelize
class ItemYourScheduleCardResponseModel : Parcelable
