package studentpicker;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import java.util.ArrayList;
import mvp.BaseView;

/** What the student picker of a fee record (StudentListActivity) is told: a page of students, the batches to filter by. */
public interface StudentListView extends BaseView {
    void onFetchStudents(ArrayList<StudentBaseModel> studentList);

    void onBatchesFetched(TotalBatchesModel batches);
}
