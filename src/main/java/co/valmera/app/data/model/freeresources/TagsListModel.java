/*
 * Maps a response whose data object wraps a single list array of NameId tags;
 * getTagsList().getList() reaches the list, and either step is null when its key is missing from
 * the JSON.
 */
package co.valmera.app.data.model.freeresources;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagsListModel extends BaseResponseModel {

    @SerializedName("data")
    @Expose
    private TagsList tagsList;

    public TagsList getTagsList() {
        return tagsList;
    }

    public void setTagsList(TagsList tagsList) {
        this.tagsList = tagsList;
    }

    public class TagsList {

        @SerializedName("list")
        @Expose
        private ArrayList<NameId> list;

        public ArrayList<NameId> getList() {
            return list;
        }

        public void setList(ArrayList<NameId> list) {
            this.list = list;
        }
    }
}
