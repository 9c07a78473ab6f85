/*
 * Shows a tutor's fees in tabs (unpaid, upcoming, paid, plus a students tab for caretakers) and
 * lets a caretaker switch tutors from a bottom sheet. onCreate injects and attaches the presenter,
 * then builds the toolbar, tutor sheet and help video. Caretakers ask the presenter for tutors and
 * get an onTutorsLoaded callback; other users get the pager at once, and reloadTabs rebuilds it.
 * Transactions picked in the unpaid or upcoming tab go to PayFeeActivity under request code 776,
 * and a successful result refreshes that tab and moves to the paid tab. Fee records and payment
 * settings open only when the selected tutor is premium.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import feepayments.MvpPresenter;
import feepayments.PaymentsView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.ui.tutor.feemanagement.transactions.PaidFeesFragment;

import co.valmera.app.ui.base.BaseFragment;

import co.valmera.app.ui.tutor.feemanagement.students.BatchStudentsFragment;

import sheets.PremiumPlanSheet;

import adapters.HomePagerAdapter;

import co.valmera.app.ui.tutor.feemanagement.transactions.UnpaidFeesFragment;

import utils.AppConstants;
import utils.DeeplinkNavigator;
import utils.ImageLoader;

import databinding.ActivityPaymentsBinding;

import co.valmera.app.ui.tutor.feemanagement.transactions.UpcomingFeesFragment;

/**
 * Receives callbacks from the presenter through PaymentsView, from three tab fragments through
 * their listener interfaces, and from the tutor sheet's adapter.
 */
public class PaymentsActivity extends BaseActivity implements PaymentsView,
        UnpaidFeesFragment.UnpaidFeesListener, UpcomingFeesFragment.UpcomingFeesListener,
        BatchStudentsFragment.BatchStudentsListener, TutorListAdapter.OnTutorSelectedListener {

    public ActivityPaymentsBinding binding;
    public HomePagerAdapter pagerAdapter;
    public TutorBaseModel selectedTutor;
    public BottomSheetDialog userListSheet;
    public TutorListAdapter tutorAdapter;
    /**
     * First help video whose type matches the payments type; it stays null when none matches, and
     * the help button is then hidden.
     */
    public HelpVideoData helpVideo = null;
    /**
     * Both fee fragment references are set only in setupViewPager, so they stay null for
     * caretakers until the pager is built.
     */
    public UpcomingFeesFragment upcomingFragment;
    public UnpaidFeesFragment unpaidFragment;
    /**
     * Set by the fee fragments while they are in a selection mode; it decides whether
     * non-caretakers see the Pay menu item, and any page change resets it to false.
     */
    public boolean singleOptionMode;
    /**
     * Tab title to open at start; it is upper-cased before it is matched against the pager titles.
     */
    public String initialTabName = null;

    @Inject
    public MvpPresenter<PaymentsView> presenter;

    @Override
    public void onClearData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (getIntent() != null && getIntent().hasExtra("EXTRA_TAB_NAME")) {
            initialTabName = getIntent().getStringExtra("EXTRA_TAB_NAME");
        }

        // The presenter is injected and attached here and is null before this call, so this must
        // run before initViews, which asks it for the user's role.
        setupPresenter();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Caretakers always get the add and settings items. Others get a single item, retitled
        // Pay, only while a fragment is in selection mode; otherwise the menu is empty.
        if (presenter.isCaretaker()) {
            getMenuInflater().inflate(R.menu.menu_payments, menu);
        } else if (singleOptionMode) {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
            menu.findItem(R.id.option_1).setTitle(R.string.pay);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.item_add) {

            /*
             * If selected tutor is a free user and payments
             * is not allowed then show premium lock
             */

            if (selectedTutor != null && selectedTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                openFeeRecords();
            } else {
                new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
            }
            return true;
        } else if (item.getItemId() == R.id.item_settings) {

            /*
             * If selected tutor is a free user and payments
             * is not allowed then show premium lock
             */

            if (selectedTutor != null && selectedTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                openPaymentSettings();
            } else {
                new PremiumPlanSheet().show(getSupportFragmentManager(), PremiumPlanSheet.TAG);
            }
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            openPayFee();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from PayFeeActivity, started with 776, is handled here; results
        // for 991 from the fee records screen fall through.
        if (requestCode == 776 && resultCode == RESULT_OK) {
            refreshAfterPayment();
        }
    }

    @Override
    public void refreshPayments() {
        // Loads the unpaid tab only if it is attached and has no data yet, so repeated calls don't
        // reload it.
        if (unpaidFragment != null && unpaidFragment.isAdded() && !unpaidFragment.isDataLoaded()) {
            unpaidFragment.loadData();
        }
    }

    public final void initViews() {

        setupToolbar();
        setupUserListSheet();

        // For caretakers the pager is not built here, so pagerAdapter and the fee fragments stay
        // null until setupViewPager runs, for example through reloadTabs.
        if (presenter.isCaretaker()) {
            presenter.loadTutors();
        } else {
            setupViewPager();
        }

        setupHelpVideo();
        setupUserSheetTrigger();
    }

    public final void openFeeRecords() {
        Intent intent = new Intent(this, FeeRecordActivity.class);
        startActivityForResult(intent, 991);
    }

    public final void openPayFee() {

        // The tab currently on screen decides which fragment's selection is paid. Nothing starts
        // when no transaction is selected, or when the paid or students tab is showing.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(binding.viewPager.getCurrentItem());
        Intent intent = new Intent(this, PayFeeActivity.class);

        if (fragment instanceof UnpaidFeesFragment) {
            ArrayList<FeeTransaction> feeTransactions = unpaidFragment.getSelectedTransactions();
            if (feeTransactions != null && feeTransactions.size() > 0) {
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", feeTransactions);
                startActivityForResult(intent, 776);
            }
        } else if (fragment instanceof UpcomingFeesFragment) {
            ArrayList<FeeTransaction> feeTransactions = upcomingFragment.getSelectedTransactions();
            if (feeTransactions != null && feeTransactions.size() > 0) {
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", feeTransactions);
                startActivityForResult(intent, 776);
            }
        }
    }

    private void dismissUserListSheet(View v) {
        userListSheet.dismiss();
    }

    private void openHelpVideo(View v) {
        DeeplinkNavigator.INSTANCE.openHelpVideo(this, helpVideo);
    }

    public final void openPaymentSettings() {
        Intent intent = new Intent(this, PaymentSettingsActivity.class)
                .putExtra("PARAM_CURRENT_TUTOR_ID", selectedTutor.getTutorId());
        startActivity(intent);
    }

    public void showUserListSheet() {
        userListSheet.show();
    }

    @Override
    public void onTutorsLoaded(GetTutorsModel getTutorsModel) {
        // With no tutors the screen closes. With exactly one, it is used only if premium and the
        // switcher is hidden. With two or more, only premium tutors are listed.
        if (getTutorsModel.getGetTutors().getTutorsList().size() < 1) {
            showMessage(getString(R.string.error_fetching_data_please_try_again));
            finish();
        } else if (getTutorsModel.getGetTutors().getTutorsList().size() < 2) {

            TutorBaseModel model = getTutorsModel.getGetTutors().getTutorsList().get(0);

            if (model.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                selectTutor(model);
                binding.tutorSwitcher.setVisibility(View.GONE);
            } else {
                showMessage(getString(R.string.premium_only_access));
                finish();
            }
        } else {

            binding.tutorSwitcher.setVisibility(View.VISIBLE);
            // Clearing first keeps a second load from adding the same tutors twice.
            tutorAdapter.clearTutors();
            boolean isTutorFound = false;

            for (TutorBaseModel model : getTutorsModel.getGetTutors().getTutorsList()) {
                if (model.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                    tutorAdapter.addTutor(model);

                    // Example: tutors A (free), B (premium, id 7) and C (premium, id 9) with a
                    // saved id of 9 list B and C and select C; a saved id of 5 matches nothing, so
                    // B, the first listed, is selected below.
                    if (model.getTutorId() == presenter.getSelectedTutorId()) {
                        selectTutor(model);
                        isTutorFound = true;
                    }
                }
            }

            if (!isTutorFound) {
                // No premium tutor among several means nothing can be shown, so the screen closes
                // as in the single-tutor case.
                if (tutorAdapter.getItemCount() < 1) {
                    showMessage(getString(R.string.premium_only_access));
                    finish();
                } else {
                    selectTutor(tutorAdapter.getTutorList().get(0));
                }
            }
        }
    }

    public void refreshAfterPayment() {
        // Turns refresh back on for the tab that started the payment, then scrolls with animation
        // to the paid tab.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(binding.viewPager.getCurrentItem());

        if (fragment instanceof UnpaidFeesFragment) {
            unpaidFragment.setRefreshEnabled(true);
            unpaidFragment.refreshFees();
        } else if (fragment instanceof UpcomingFeesFragment) {
            upcomingFragment.setRefreshEnabled(true);
            upcomingFragment.refreshFees();
        }

        binding.viewPager.setCurrentItem(pagerAdapter.getTitlePosition(getString(R.string.paid_caps)), true);
    }

    @Override
    public void onSingleOptionModeChanged(boolean mode) {
        singleOptionMode = mode;
        // setupToolbar sets the toolbar as the action bar again, so the action bar and its menu
        // are set up afresh for the new mode.
        setupToolbar();
    }

    public final void selectTutor(TutorBaseModel tutor) {
        selectedTutor = tutor;
        // Updates the sheet's check mark, the header name and image, and the presenter's stored
        // choice.
        tutorAdapter.setSelectedTutorId(tutor.getTutorId());
        binding.tutorName.setText(tutor.getName());
        ImageLoader.loadImage(binding.tutorImage, tutor.getImageUrl(), tutor.getName());
        // The current tutor itself is stored as -1
        presenter.updateSelectedTutor(tutor.getTutorId() == presenter.getCurrentTutorId() ? -1 : tutor.getTutorId());
    }

    @Override
    public void onTabSelected(int pos) {
        presenter.onTabPositionChanged(pos);
    }

    public final void setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The navigation icon is set before the toolbar becomes the action bar, and
        // android.R.id.home taps then finish the activity.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(getString(R.string.drawer_option_payments));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupUserListSheet() {

        userListSheet = new BottomSheetDialog(this);

        // The view is inflated with no parent because the bottom sheet dialog takes it as content
        // below.
        View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_user_list, null);
        TextView headerView = sheetView.findViewById(R.id.tv_heading);
        RecyclerView userListView = sheetView.findViewById(R.id.rv_users);
        TextView cancelView = sheetView.findViewById(R.id.tv_cancel);

        headerView.setText(R.string.view_as);

        // The adapter starts with an empty list and -1 as its selected id, so no row shows a check
        // mark until selectTutor sets one.
        tutorAdapter = new TutorListAdapter(this, new ArrayList<>(), -1, this);
        userListView.setAdapter(tutorAdapter);
        userListView.setLayoutManager(new LinearLayoutManager(this));

        cancelView.setOnClickListener(this::dismissUserListSheet);

        userListSheet.setContentView(sheetView);
    }

    public final void setupUserSheetTrigger() {
        binding.tutorSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switcher becomes visible only when more than one tutor is loaded, so this
                // sheet is normally reached only from that state.
                showUserListSheet();
            }
        });
    }

    public final void setupPresenter() {
        // Injection has to come before attachView, since the presenter field is null until
        // injected.
        getAppComponent().inject(this);
        presenter.attachView(this);
    }

    @Override
    public void reloadTabs() {
        setupViewPager();
    }

    public final void setupHelpVideo() {

        // A null list leaves helpVideo null and skips everything below, including the click
        // listener.
        if (presenter.getHelpVideos() == null) {
            return;
        }

        for (HelpVideoData data : presenter.getHelpVideos()) {
            if (data != null && data.getType().equals(AppConstants.HelpVideoType.PAYMENTS.getValue())) {
                helpVideo = data;
                break;
            }
        }

        // Only caretakers see the button, even when a matching video exists.
        if (helpVideo != null && presenter.isCaretaker()) {

            binding.helpVideoLayout.getRoot().setVisibility(View.VISIBLE);
            binding.helpVideoLayout.helpVideoButton.setText(helpVideo.getButtonText());
        } else {
            binding.helpVideoLayout.getRoot().setVisibility(View.GONE);
        }

        // The listener is set even when the layout is hidden; it passes helpVideo to the deeplink
        // navigator.
        binding.helpVideoLayout.getRoot().setOnClickListener(this::openHelpVideo);
    }

    public final void setupViewPager() {
        // A new adapter is created on each call, so reloadTabs replaces all tabs.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

        // Titles are added before fragments so getTitlePosition can give each fragment's position
        // for the tag lookup. Fragments must then be added in the same order as their titles.
        pagerAdapter.addTitle(getString(R.string.unpaid));
        pagerAdapter.addTitle(getString(R.string.upcoming_caps));
        pagerAdapter.addTitle(getString(R.string.paid_caps));

        if (presenter.isCaretaker()) {
            pagerAdapter.addTitle(getString(R.string.view_pager_batch_details_students));
        }

        // Reuses a fragment the FragmentManager already holds for this pager id and position, as
        // after the activity is recreated. It creates a new one only when none is found, passing
        // whether the user is admin or owner.
        unpaidFragment = (UnpaidFeesFragment) HomePagerAdapter.findFragmentByTag(getSupportFragmentManager(),
                binding.viewPager.getId(), pagerAdapter.getTitlePosition(getString(R.string.unpaid)));
        if (unpaidFragment == null) {
            unpaidFragment = UnpaidFeesFragment.newInstance(presenter.isAdmin() || presenter.isOwner());
        }

        pagerAdapter.addFragment(unpaidFragment);

        upcomingFragment = (UpcomingFeesFragment) HomePagerAdapter.findFragmentByTag(getSupportFragmentManager(),
                binding.viewPager.getId(), pagerAdapter.getTitlePosition(getString(R.string.upcoming_caps)));
        if (upcomingFragment == null) {
            upcomingFragment = UpcomingFeesFragment.newInstance(presenter.isAdmin() || presenter.isOwner());
        }

        pagerAdapter.addFragment(upcomingFragment);

        PaidFeesFragment paidFeesFragment = (PaidFeesFragment) HomePagerAdapter.findFragmentByTag(getSupportFragmentManager(),
                binding.viewPager.getId(), pagerAdapter.getTitlePosition(getString(R.string.paid_caps)));
        if (paidFeesFragment == null) {
            paidFeesFragment = PaidFeesFragment.newInstance(presenter.isAdmin() || presenter.isOwner());
        }

        pagerAdapter.addFragment(paidFeesFragment);


        if (presenter.isCaretaker()) {

            BatchStudentsFragment studentsFragment = (BatchStudentsFragment) HomePagerAdapter
                    .findFragmentByTag(getSupportFragmentManager(), binding.viewPager.getId(),
                            pagerAdapter.getTitlePosition(getString(R.string.view_pager_batch_details_students)));

            if (studentsFragment == null) {
                studentsFragment = BatchStudentsFragment.newInstance();
            }

            pagerAdapter.addFragment(studentsFragment);
        }

        binding.viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every tab's fragment alive, so the fragment fields
        // stay attached while the user swipes.
        binding.viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each tab loads its data only the first time it is shown. Both fee fragments are
                // then told about the change, and selection mode is cleared, which sets up the
                // toolbar again.
                BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(i);

                if (!fragment.isDataLoaded()) {
                    fragment.loadData();
                }

                upcomingFragment.onPageSelected();
                unpaidFragment.onPageSelected();
                onSingleOptionModeChanged(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Open the tab named in the intent once the pager is set up
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 250 ms after setup. A getTitlePosition result of -1 means no tab has that
                // title, and the pager then stays on its first tab; for example, if the paid tab's
                // title is PAID, an extra of paid selects it.
                if (!TextUtils.isEmpty(initialTabName) && pagerAdapter.getTitlePosition(initialTabName.toUpperCase()) != -1) {
                    binding.viewPager.setCurrentItem(pagerAdapter.getTitlePosition(initialTabName.toUpperCase()));
                }
            }
        }, 250);
    }

    @Override
    public void onTutorSelected(TutorBaseModel tutor) {
        // Instead of swapping data in place, the id is saved and the activity restarts, so the
        // tutor list and tabs are rebuilt for the new tutor.
        presenter.saveSelectedTutorId(tutor.getTutorId());
        startActivity(new Intent(this, PaymentsActivity.class));
        finish();
    }
}
