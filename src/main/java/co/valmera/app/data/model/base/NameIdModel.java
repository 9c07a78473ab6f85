/*
 * Maps a response whose data object holds a list of NameId entries, on top of the common fields of
 * BaseResponseModel.
 */
package co.valmera.app.data.model.base;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameIdModel extends BaseResponseModel {
    @Expose
    @SerializedName("data")
    private NameIdData data;

    public NameIdData getData() {
        return data;
    }

    public void setData(NameIdData data) {
        this.data = data;
    }

    public class NameIdData {
        /**
         * The same list field is filled from list, chapters or GST_OPTION_VALUE, so one model
         * covers responses that name the array differently.
         */
        @Expose
        @SerializedName(value = "list", alternate = {"chapters", "GST_OPTION_VALUE"})
        private ArrayList<NameId> list;

        public ArrayList<NameId> getList() {
            return list;
        }

        public void setList(ArrayList<NameId> list) {
            this.list = list;
        }
    }
}
