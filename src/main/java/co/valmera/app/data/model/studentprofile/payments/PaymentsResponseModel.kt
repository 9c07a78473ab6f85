/*
 * Maps the student payments response. data.responseData nests a StudentSummary and a data object
 * that splits FeeTransaction items into due, upcoming and paid instalments. Every constructor
 * parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 */
package co.valmera.app.data.model.studentprofile.payments

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.payments.studentpayments.StudentSummary
import co.valmera.app.data.model.payments.transactions.FeeTransaction

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentsResponseModel(
    @Expose
    @SerializedName("data")
    var data: Data? = null
) : BaseResponseModel() {

    class Data(
        @Expose
        @SerializedName("responseData")
        var responseData: ResponseData? = null
    ) {

        class ResponseData(
            @Expose
            @SerializedName("summary")
            var summary: StudentSummary? = null,
            @Expose
            @SerializedName("data")
            var instalmentData: InstalmentData? = null
        ) {

            /**
             * Read from the inner "data" key. Each list starts empty, so a key missing from the
             * JSON leaves an empty list rather than null.
             */
            class InstalmentData(
                @Expose
                @SerializedName("dueInstalments")
                var dueInstalments: ArrayList<FeeTransaction> = arrayListOf(),

                @Expose
                @SerializedName("upcomingInstalments")
                var upcomingInstalments: ArrayList<FeeTransaction> = arrayListOf(),

                @Expose
                @SerializedName("paidInstalments")
                var paidInstalments: ArrayList<FeeTransaction> = arrayListOf()
            )
        }
    }
}
