/*
 * Maps a student-search response: the JSON "data" array becomes studentsList, which stays null if
 * the key is missing, while the remaining response fields come from BaseResponseModel.
 */
package co.valmera.app.data.model.parent.searchstudent;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchStudentModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private ArrayList<StudentBaseModel> studentsList;

    public ArrayList<StudentBaseModel> getStudentsList() {
        return studentsList;
    }

    public void setStudentsList(ArrayList<StudentBaseModel> studentsList) {
        this.studentsList = studentsList;
    }

}
