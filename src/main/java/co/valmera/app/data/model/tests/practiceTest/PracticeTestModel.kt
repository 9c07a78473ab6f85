/*
 * Carries practice-test selection and marking settings as Gson-mapped fields, and makes them
 * Parcelable so they can be passed between Android components. writeToParcel flattens every field
 * into ints, each preceded by a presence flag. Creator.createFromParcel reads them back in the
 * same order to rebuild the object. Nothing but this shared layout links the two sides, so adding,
 * removing or reordering a field means changing both methods together; otherwise later reads take
 * flags as values.
 */
package co.valmera.app.data.model.tests.practiceTest

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PracticeTestModel(

    @SerializedName("selectedIdArray")
    var selectedIdArray: List<Int>?,
    @SerializedName("unselectedIdArray")
    var unselectedIdArray: List<Int>?,
    @SerializedName("isAllSelected")
    var isAllSelected: Int?,
    @SerializedName("totalQuestions")
    var totalQuestions: Int?,
    @SerializedName("correctMarks")
    var correctMarks: Int?,
    @SerializedName("incorrectMarks")
    var incorrectMarks: Int?,
    @SerializedName("maxMarks")
    var maxMarks: Int?,
    @SerializedName("batchId")
    var batchId: Int?


) : Parcelable {
    /**
     * No file descriptors or other special objects are written, so this returns no flags.
     */
    override fun describeContents() = 0

    /**
     * Each field is written as a flag followed by its value when present, or as a lone 0 when it
     * is null. Lists write their size before their elements: selectedIdArray = [4, 7] writes 1, 2,
     * 4, 7, and null writes only 0.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        if (selectedIdArray == null) {
            out.writeInt(0)
        } else {
            // An empty list writes 1 then 0, so it reads back as an empty list rather than null.
            out.writeInt(1)
            out.writeInt(selectedIdArray!!.size)
            selectedIdArray!!.map { out.writeInt(it) }
        }

        if (unselectedIdArray == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(unselectedIdArray!!.size)
            unselectedIdArray!!.map { out.writeInt(it) }
        }

        if (isAllSelected == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(isAllSelected!!)
        }

        if (totalQuestions == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(totalQuestions!!)
        }

        if (correctMarks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(correctMarks!!)
        }

        if (incorrectMarks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(incorrectMarks!!)
        }

        if (maxMarks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(maxMarks!!)
        }

        if (batchId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(batchId!!)
        }
    }

    class Creator : Parcelable.Creator<PracticeTestModel> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them. Each flag decides whether a
         * value or a list follows, so position in the stream is the only thing that identifies a
         * field.
         */
        override fun createFromParcel(parcel: Parcel): PracticeTestModel {

            val hasSelectedIdArray = parcel.readInt()
            var selectedIdArrayItem: MutableList<Int>? = null
            if (hasSelectedIdArray == 0) {
                selectedIdArrayItem = null
            } else {
                val selectedIdArrayItemSize = parcel.readInt()
                selectedIdArrayItem = mutableListOf()
                // When size is 0, the range 0..-1 is empty, which leaves an empty list as
                // writeToParcel recorded it.
                for (i in 0..selectedIdArrayItemSize - 1) {
                    selectedIdArrayItem.add(parcel.readInt())
                }
            }

            val hasUnselectedIdArray = parcel.readInt()
            var unselectedIdArrayItem: MutableList<Int>? = null
            if (hasUnselectedIdArray == 0) {
                unselectedIdArrayItem = null
            } else {
                val unselectedIdArrayItemSize = parcel.readInt()
                unselectedIdArrayItem = mutableListOf()
                for (i in 0..unselectedIdArrayItemSize - 1) {
                    unselectedIdArrayItem.add(parcel.readInt())
                }
            }

            val hasIsAllSelected = parcel.readInt()
            var isAllSelectedItem: Int? = null
            // Any nonzero flag counts as present, but writeToParcel only ever writes 1.
            if (hasIsAllSelected != 0) {
                isAllSelectedItem = parcel.readInt()
            }

            val hasTotalQuestions = parcel.readInt()
            var totalQuestionsItem: Int? = null
            if (hasTotalQuestions != 0) {
                totalQuestionsItem = parcel.readInt()
            }

            val hasCorrectMarks = parcel.readInt()
            var correctMarksItem: Int? = null
            if (hasCorrectMarks != 0) {
                correctMarksItem = parcel.readInt()
            }

            val hasIncorrectMarks = parcel.readInt()
            var incorrectMarksItem: Int? = null
            if (hasIncorrectMarks != 0) {
                incorrectMarksItem = parcel.readInt()
            }

            val hasMaxMarks = parcel.readInt()
            var maxMarksItem: Int? = null
            if (hasMaxMarks != 0) {
                maxMarksItem = parcel.readInt()
            }

            val hasBatchId = parcel.readInt()
            var batchIdItem: Int? = null
            if (hasBatchId != 0) {
                batchIdItem = parcel.readInt()
            }

            // Arguments must follow the constructor's parameter order. Swapping two of the same
            // type would still compile but would mix up the values.
            return PracticeTestModel(
                selectedIdArrayItem,
                unselectedIdArrayItem,
                isAllSelectedItem,
                totalQuestionsItem,
                correctMarksItem,
                incorrectMarksItem,
                maxMarksItem,
                batchIdItem
            )
        }

        override fun newArray(size: Int): Array<PracticeTestModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PracticeTestModel> = Creator()
    }
}
