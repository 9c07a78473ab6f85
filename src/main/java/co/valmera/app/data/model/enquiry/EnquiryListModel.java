/*
 * Response wrapper whose JSON data object carries totalCount and an enquiries array, which Gson
 * maps into the inner EnquiryModel.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnquiryListModel extends BaseResponseModel {

    /**
     * Starts as an empty EnquiryModel, so getEnquiryModel gives a non-null object when the
     * response omits data.
     */
    @SerializedName("data")
    @Expose
    private EnquiryModel enquiryModel = new EnquiryModel();

    public EnquiryModel getEnquiryModel() {
        return enquiryModel;
    }

    public class EnquiryModel {
        @SerializedName("totalCount")
        @Expose
        private int totalCount;

        /**
         * Starts as an empty list when the model is created through the outer field initializer.
         */
        @SerializedName("enquiries")
        @Expose
        public ArrayList<Enquiry> enquiries = new ArrayList<>();

        public ArrayList<Enquiry> getEnquiries() {
            return enquiries;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
