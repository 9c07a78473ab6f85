/*
 * Gson model that maps the JSON keys "A" to "F" onto six nullable Grade ranges, each with an
 * integer min and max.
 */
package co.valmera.app.data.model.gradingSetting

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GradingSetting {

    @SerializedName(value = "A")
    @Expose
    var gradeA: Grade? = null

    @SerializedName(value = "B")
    @Expose
    var gradeB: Grade? = null

    @SerializedName(value = "C")
    @Expose
    var gradeC: Grade? = null

    @SerializedName(value = "D")
    @Expose
    var gradeD: Grade? = null

    @SerializedName(value = "E")
    @Expose
    var gradeE: Grade? = null

    @SerializedName(value = "F")
    @Expose
    var gradeF: Grade? = null

    /**
     * Grade is declared inner, so each instance is bound to an enclosing GradingSetting.
     */
    inner class Grade {
        @SerializedName(value = "min")
        @Expose
        var min: Int? = -1


        @SerializedName(value = "max")
        @Expose
        var max: Int? = -1
    }


}
