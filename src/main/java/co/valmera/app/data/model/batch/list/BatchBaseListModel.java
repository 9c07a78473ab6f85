package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.BatchBaseModel;

import java.util.ArrayList;

import ls.a_2;
import ls.c_2;

/**
 * Response wrapper whose payload is a list of BatchBaseModel; getData returns null until setData
 * is called or the field is filled.
 */
public class BatchBaseListModel extends BaseResponseModel {

    @a_2
    @c_2("data")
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
