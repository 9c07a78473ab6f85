/*
 * Gson response wrapper whose "data" array is read into BatchList items, next to the shared
 * response fields from BaseResponseModel.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchListModel extends BaseResponseModel {

    /**
     * Null when the response has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<BatchList> data;

    public BatchListModel() {
    }

    public ArrayList<BatchList> getData() {
        return data;
    }

    public void setData(ArrayList<BatchList> data) {
        this.data = data;
    }
}
