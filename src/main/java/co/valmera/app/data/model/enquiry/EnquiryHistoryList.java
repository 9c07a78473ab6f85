/*
 * Response wrapper whose JSON data array Gson turns into a list of EnquiryHistory entries,
 * alongside the fields BaseResponseModel holds. The setter returns this for chaining.
 */
package co.valmera.app.data.model.enquiry;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnquiryHistoryList extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private ArrayList<EnquiryHistory> enquiryHistoryList;

    public ArrayList<EnquiryHistory> getEnquiryHistoryList() {
        return enquiryHistoryList;
    }

    public EnquiryHistoryList setEnquiryHistoryList(ArrayList<EnquiryHistory> enquiryHistoryList) {
        this.enquiryHistoryList = enquiryHistoryList;
        return this;
    }
}
