/*
 * Wraps a server response whose "data" array Gson reads into BatchBaseModel items, next to
 * whatever fields BaseResponseModel carries.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatchBaseListModel extends BaseResponseModel {

    /**
     * Stays null, not empty, when the response has no "data" key.
     */
    @Expose
    @SerializedName("data")
    private ArrayList<BatchBaseModel> data;

    public BatchBaseListModel() {
    }

    public ArrayList<BatchBaseModel> getData() {
        return data;
    }

    public void setData(ArrayList<BatchBaseModel> data) {
        this.data = data;
    }
}
