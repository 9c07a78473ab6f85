package co.valmera.app.data.model.classes

import co.valmera.app.data.model.base.NameId
import com.google.gson.annotations.SerializedName

/**
 * What a batch offers when classes are scheduled or edited: its subjects and faculties (the
 * pickers' lists), whether its timetable is kept as recurring class series (edited by class id),
 * and whether one-time classes may be created besides regular ones.
 */
class ClassOptionsModel {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("subjects")
        var subjects: ArrayList<NameId>? = null

        @SerializedName("faculties")
        var faculties: ArrayList<NameId>? = null

        @SerializedName("isRecurring")
        var isRecurring: Int = 0

        @SerializedName("isOneTimeClassEnabled")
        var isOneTimeClassEnabled: Int = 0
    }
}
