/*
 * Models a selectable weekday that holds its own list of Timing slots, each set either to its
 * given times or to a default slot.
 */
package co.valmera.app.data.model.days

import java.io.Serializable
import java.util.ArrayList

class DayV2(
    var dayText: String? = null, var dayNumber: Int = 0, var isSelected: Boolean = false
) : Serializable, Cloneable {

    var timingList: ArrayList<Timing>

    init {
        timingList = arrayListOf()
    }


    /**
     * super.clone() copies shallowly, so the clone and the original share timingList.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    class Timing(
        var dayStartTime: String? = null,
        var dayEndTime: String? = null,
        var toUseDefault: Boolean = true
    ) : java.io.Serializable {
        val DEFAULT_START_TIME = "15:00:00"
        val DEFAULT_END_TIME = "16:00:00"

        // Overrides the given times with the default slot when requested
        init {
            // toUseDefault defaults to true, so the given times are kept only when false is
            // passed.
            if (toUseDefault) {
                dayStartTime = DEFAULT_START_TIME
                dayEndTime = DEFAULT_END_TIME
            }
        }
    }
}
