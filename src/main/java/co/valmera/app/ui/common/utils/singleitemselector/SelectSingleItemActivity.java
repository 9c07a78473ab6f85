/*
 * Lets the user pick one item from a list passed in by the caller and returns it as an activity
 * result. onCreate reads the list and any preselected item from the launching intent.
 * setupFragment then installs the toolbar and a SelectableListFragment holding that list. Tapping
 * the Done menu option reads the fragment's current selection and hands it to returnSelectedItem,
 * which packs it into the result intent and finishes. Back and the toolbar close icon finish
 * without setting a result.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import selectablelist.SelectableListFragment;
import databinding.ActivitySelectBinding;

public class SelectSingleItemActivity extends BaseActivity {

    public static final String PARAM_SELECTED_ITEM = "param_selected_item";
    public static final String PARAM_SELECTABLE_LIST = "param_selectable_list";
    public static final String PARAM_EXTRA_DATA = "param_extra_data";
    public ActivitySelectBinding binding;

    public ArrayList<Selectable> selectableList;
    public Selectable selectedItem;
    public SelectableListFragment listFragment;

    /**
     * Finishes directly instead of popping the fragment back stack, so the caller receives
     * RESULT_CANCELED with no data.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());



        // Without a list there is nothing to show, so the activity reports an error and closes;
        // the preselected item is optional and may stay null.
        if (getIntent() == null || getIntent().getParcelableArrayListExtra(PARAM_SELECTABLE_LIST) == null) {
            showToast(getString(R.string.error_in_selection));
            finish();
        } else {
            selectableList = getIntent().getParcelableArrayListExtra(PARAM_SELECTABLE_LIST);
            selectedItem = getIntent().getParcelableExtra(PARAM_SELECTED_ITEM);

            setupFragment();
        }
    }


    /**
     * Reapplies the selected item to the list fragment when the back stack changes.
     */
    private void applySelectionToFragment() {
        // Skipped when no item was preselected, which leaves the fragment's own selection
        // untouched.
        if (selectedItem != null)
            listFragment.setSelectedItem(selectedItem);
    }

    /**
     * Sends the chosen item back under PARAM_SELECTED_ITEM. If the caller supplied a
     * PARAM_EXTRA_DATA string, it is echoed back unchanged so the caller can tell which request
     * this result answers.
     */
    public final void returnSelectedItem(Selectable selectedItem) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_SELECTED_ITEM, selectedItem);

        if (getIntent().hasExtra(PARAM_EXTRA_DATA))
            intent.putExtra(PARAM_EXTRA_DATA, getIntent().getStringExtra(PARAM_EXTRA_DATA));

        setResult(RESULT_OK, intent);
        finish();
    }


    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets up SelectableListFragment
     */
    public final void setupFragment() {
        setupToolbar();

        // Looks up an existing fragment by tag first, so after recreation the one restored by the
        // fragment manager is reused instead of a second one being stacked.
        listFragment = (SelectableListFragment) getSupportFragmentManager().findFragmentByTag(SelectableListFragment.tag);
        if (listFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            listFragment = SelectableListFragment.newInstance(selectableList, false, false);
            transaction.replace(R.id.frame_layout, listFragment, SelectableListFragment.tag).addToBackStack(SelectableListFragment.tag);
            transaction.commit();

            // The back-stack listener is registered only when the fragment is created here, not
            // when an existing one was found by tag.
            getSupportFragmentManager().addOnBackStackChangedListener(this::applySelectionToFragment);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // With no selection the Done tap is consumed but does nothing, so the screen stays
            // open.
            if (listFragment.getSelectedItem() != null)
                returnSelectedItem(listFragment.getSelectedItem());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
