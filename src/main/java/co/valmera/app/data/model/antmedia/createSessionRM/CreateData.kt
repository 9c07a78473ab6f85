/*
 * Models the data payload returned when a live session is created: the nested Session, plus
 * branding, trial, timing and promotion fields, all on top of BaseResponseModel.
 */
package co.valmera.app.data.model.antmedia.createSessionRM

import co.valmera.app.data.model.base.BaseResponseModel
import com.google.gson.annotations.Expose

/**
 * The last two fields default to -1 when the object is built in Kotlin, and their nullable types
 * also allow a missing value.
 */
data class CreateData(
        @Expose
        val session: Session,
        @Expose
        val appLogo: String,
        @Expose
        val isTextAnimationEnabled: Int,
        @Expose
        val title: String,
        @Expose
        val tittle: String,
        @Expose
        val tutorLogo: String,
        @Expose
        val tutorName: String,
        val isTrial: Int,
        val baseCourseId: Int,
        val remainingTime: Long?,
        val popUpData: LivePurchasePopupModel?,
        val socialLinksWebsite: SocialLinksWebsite?,
        val promotedCourseId: Int? = -1,
        val expectedEndTime: Long? = -1
) : BaseResponseModel()
