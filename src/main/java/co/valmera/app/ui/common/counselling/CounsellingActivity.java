package co.valmera.app.ui.common.counselling;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.base.BaseActivity;

import g9.CounsellingAdapter;
import g9.CounsellingPresenter;
import g9.CounsellingView;

import java.util.ArrayList;

import javax.inject.Inject;

import androidx.core.view.ViewCompat;

import databinding.ActivityCounsellingBinding;

public class CounsellingActivity extends BaseActivity implements CounsellingView {

    public ActivityCounsellingBinding binding;
    @Inject
    public CounsellingPresenter<CounsellingView> presenter;
    public CounsellingAdapter adapter;

    /**
     * Initializes the activity and sets up the initial state of the counselling screen.
     *
     * @param savedInstanceState the saved instance state Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the binding must exist before setupViews, and the presenter must be
        // attached before loadVideos calls into it.
        super.onCreate(savedInstanceState);
        binding = ActivityCounsellingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupPresenter();
        setupViews();
        loadVideos(true);
    }

    /**
     * Loads more videos if the user is at the bottom of the list and more data is available.
     */
    private void loadMoreIfAtBottom() {
        View view = binding.nestedScrollView.findViewById(R.id.rv_videos);
        // The gap is zero only when the list's bottom edge lines up exactly with the visible
        // bottom of the scroll view, so paging triggers at the true end.
        int lastVisibleItem = view.getBottom() - (binding.nestedScrollView.getHeight() + binding.nestedScrollView.getScrollY());
        // The loading check stops a burst of scroll events from firing several page requests for
        // the same page.
        if (lastVisibleItem == 0 && !presenter.isLoading()) {
            if (presenter.hasMoreItems()) {
                loadVideos(false);
            }
        }
    }


    /**
     * Handles the refresh action to reload the videos list.
     */
    private void onRefresh() {
        // The spinner is hidden at once; the reload runs without it.
        binding.swipeRefreshLayout.setRefreshing(false);
        loadVideos(true);
    }


    /**
     * Loads the video data from the server.
     *
     * @param clearItems whether to clear the current video list before loading new data
     */
    public final void loadVideos(boolean clearItems) {
        // A full reload clears the adapter and resets pagination first, otherwise new results
        // would append to stale items and start from a later page.
        if (clearItems) {
            adapter.clear();
            presenter.resetPagination();
        }
        presenter.fetchCounsellingData();
    }

    /**
     * Initializes the presenter associated with this activity from the application component.
     */
    public final void setupPresenter() {
        getAppComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Sets up the toolbar with the app name and back button functionality.
     */
    public final void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets up the RecyclerView adapter, layout manager, and event listeners for scrolling and refreshing.
     */
    public final void setupViews() {
        setupToolbar();
        ViewCompat.setNestedScrollingEnabled(binding.rvVideos, false);
        adapter = new CounsellingAdapter(new ArrayList<>(), this);
        binding.rvVideos.setLayoutManager(new LinearLayoutManager(this));
        binding.rvVideos.setAdapter(adapter);
        // The RecyclerView has nested scrolling disabled, so scroll position comes from the outer
        // NestedScrollView.
        binding.nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> loadMoreIfAtBottom());
        binding.swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
    }


    /**
     * Displays the counselling data fetched from the server.
     *
     * @param counsellingModel the model containing the counselling data
     */
    @Override
    public void showCounsellingData(CounsellingModel counsellingModel) {
        // The two-argument fromHtml needs API 24; older devices fall back to the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvHeading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            binding.tvHeading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading()));
        }
        adapter.addItems(counsellingModel.getCounsellingData().getVideosList());
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so any menu selection counts as handled here.
        return true;
    }
}
