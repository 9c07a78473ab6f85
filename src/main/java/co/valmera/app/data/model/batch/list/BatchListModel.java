package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import ls.a_2;
import ls.c_2;

/**
 * Response wrapper whose payload is a list of BatchList. data stays null until it is set.
 */
public class BatchListModel extends BaseResponseModel {

    @a_2
    @c_2("data")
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
