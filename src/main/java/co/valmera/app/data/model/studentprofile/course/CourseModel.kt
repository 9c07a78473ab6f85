/*
 * Adds a purchase date, kept as a raw string, and a permission flag to the course base model; the
 * flag is YES when the JSON omits it.
 */
package co.valmera.app.data.model.studentprofile.course

import co.valmera.app.data.model.videostore.course.CourseBaseModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import utils.AppConstants

class CourseModel(
    @Expose
    @SerializedName("buyDate")
    var buyDate: String? = null,

    @Expose
    @SerializedName("hasPermission")
    var hasPermission: Int = AppConstants.YesNo.YES.value
) : CourseBaseModel()
