/*
 * Response wrapper whose JSON data object holds a batchData string and an enquiryActivities array,
 * which Gson reads into the inner EnquiryActivityModel.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnquiryListActivityModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private EnquiryActivityModel enquiryActivityModel;

    /**
     * Returns null when the response has no data key, since the field has no initial value.
     */
    public EnquiryActivityModel getEnquiryActivityModel() {
        return enquiryActivityModel;
    }

    /**
     * A non-static inner class, so each instance belongs to an outer EnquiryListActivityModel.
     */
    public class EnquiryActivityModel {
        @SerializedName("batchData")
        @Expose
        public String batchData;

        @SerializedName("enquiryActivities")
        @Expose
        public ArrayList<EnquiryActivity> enquiryActivities;

        public String getBatchData() {
            return batchData;
        }

        public ArrayList<EnquiryActivity> getEnquiryActivities() {
            return enquiryActivities;
        }
    }
}
