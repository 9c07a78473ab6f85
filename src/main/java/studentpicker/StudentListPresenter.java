/*
 * Loads an org's students in pages of 20 through DataManager and keeps the paging state between
 * calls; it also loads the org's batches for the filter. offset, morePages and loading carry over
 * from one fetchStudents call to the next, and every later fetch reads searchText as search left
 * it. Results arrive on the UI scheduler and reach the view only while it is attached.
 */
package studentpicker;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import javax.inject.Inject;
import scheduler.SchedulerProvider;

/**
 * Presenter of StudentListActivity: the org's students page by page, narrowed by a search text and
 * by batches, and the batches to filter by.
 */
public class StudentListPresenter<V extends StudentListView> extends BasePresenter<V> {

    private static final int PAGE_SIZE = 20;

    private final DataManager dataManager;
    private final SchedulerProvider schedulerProvider;
    /**
     * Count of students received so far. It is sent as the next page's start and grows by each
     * page's size.
     */
    private int offset = 0;
    private boolean loading = false;
    /**
     * Turns false once a page comes back with fewer than PAGE_SIZE students.
     */
    private boolean morePages = true;
    private String searchText;

    @Inject
    public StudentListPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
        this.dataManager = dataManager;
        this.schedulerProvider = schedulerProvider;
    }

    public boolean isLoading() { return loading; }

    public void setLoading(boolean loading) { this.loading = loading; }

    public boolean hasMorePages() { return morePages; }

    /**
     * Call this alongside search before a new query, or the next fetch starts at the old offset.
     */
    public void resetPagination() {
        offset = 0;
        morePages = true;
    }

    /** The next search narrows the students by this text (null: all). */
    public void search(String text) { searchText = text; }

    /** The next page of students; batchFilters is a batch id list like "[3,5]", or null for every batch. */
    public void fetchStudents(String batchFilters) {
        loading = true;
        getCompositeDisposable().add(dataManager.fetchOrgStudents(dataManager.getOrgId(), offset, PAGE_SIZE, searchText, batchFilters)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Cleared before the attach check, so loading is false again even when the
                    // view has gone.
                    loading = false;
                    if (!isViewAttached()) return;
                    // A missing model or list counts as an empty page: offset stays the same and
                    // morePages turns false.
                    ArrayList<StudentBaseModel> students = response.getAllStudentsModel() != null
                            && response.getAllStudentsModel().getStudentsList() != null
                            ? response.getAllStudentsModel().getStudentsList() : new ArrayList<>();
                    offset += students.size();
                    // Example: pages of 20, 20 and 13 take offset from 0 to 20, 40 and then 53,
                    // and paging ends at 13. With exactly 40 students, a third, empty page ends
                    // it.
                    morePages = students.size() == PAGE_SIZE;
                    getMvpView().onFetchStudents(students);
                }, error -> {
                    // Any failure ends loading, but only RetrofitException errors are passed to
                    // handleApiError under the name API_FEE_STUDENTS.
                    loading = false;
                    if (isViewAttached() && error instanceof RetrofitException)
                        handleApiError((RetrofitException) error, null, "API_FEE_STUDENTS");
                }));
    }

    public void loadBatches() {
        getCompositeDisposable().add(dataManager.fetchOrgBatches(dataManager.getOrgId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(batches -> {
                    if (isViewAttached()) getMvpView().onBatchesFetched(batches);
                }, error -> {
                    // A failed load reaches the view as null batches.
                    if (isViewAttached()) getMvpView().onBatchesFetched(null);
                }));
    }
}
