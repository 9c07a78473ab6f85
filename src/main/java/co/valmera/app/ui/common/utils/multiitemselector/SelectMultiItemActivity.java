/*
 * Lets the user pick several Selectable items passed in the "param_selectable_list" intent extra,
 * and returns the picks with RESULT_OK. onCreate reads the list, seeds selectedItems from items
 * already marked selected, then sets up the toolbar and a MultiItemSelectorFragment. The
 * fragment's ready callback attaches a selection listener that keeps selectedItems in sync. Its
 * done callback returns the result only when at least one item is chosen. A menu option switches
 * between selecting and deselecting all items, and allSelected picks its title.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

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

import databinding.ActivitySelectBinding;

public class SelectMultiItemActivity extends BaseActivity {
    public ActivitySelectBinding binding;
    /**
     * items holds the full list from the intent. selectedItems holds the chosen subset, kept free
     * of duplicates by contains checks.
     */
    public ArrayList<Selectable> items, selectedItems;

    /**
     * Starts false even when every item arrives already selected. It decides the menu title.
     */
    public boolean allSelected;

    public MultiItemSelectorFragment selectorFragment;

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySelectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With no intent or no list extra, the activity shows a toast and closes before any field
        // is set up.
        if (getIntent() == null || getIntent().getParcelableArrayListExtra("param_selectable_list") == null) {
            showToast(getString(R.string.error_in_selection));
            finish();
        } else {
            items = getIntent().getParcelableArrayListExtra("param_selectable_list");

            selectedItems = new ArrayList<>();
            // Must come after selectedItems is created. Only items whose isSelected() is true are
            // added.
            collectSelectedItems();

            setupFragment();
        }
    }

    private void setupSelectionListener() {
        // Attached only when the fragment signals it is ready, through the ready listener set in
        // setupFragment.
        selectorFragment.setSelectionListener(new MultiItemSelectorAdapter.SelectionListener() {
            @Override
            public void onItemSelected(Selectable selectable) {
                // The contains check stops an item from being added twice.
                if (!selectedItems.contains(selectable)) {
                    selectedItems.add(selectable);
                }
            }

            @Override
            public void onItemDeselected(Selectable selectable) {
                if (selectedItems.contains(selectable)) {
                    selectedItems.remove(selectable);
                }
                // Any deselection clears allSelected. invalidateOptionsMenu rebuilds the menu, so
                // its title goes back to select all.
                allSelected = false;

                invalidateOptionsMenu();
            }

            @Override
            public void onItemToggled(Selectable selectable, boolean select) {

            }
        });
    }

    private void onDoneClicked() {
        // An empty selection shows a toast and keeps the activity open.
        if (selectedItems != null && selectedItems.size() > 0) {
            returnResult(selectedItems);
        } else {
            showToast(getString(R.string.atleast_one_should_be_selected));
        }
    }

    public final void returnResult(ArrayList<Selectable> selectedItems) {
        Intent intent = new Intent();
        // Returns the chosen items together with the full item list, under separate keys.
        intent.putParcelableArrayListExtra("param_selected_items", selectedItems)
                .putParcelableArrayListExtra("PARAM_ITEMS", items);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupFragment() {
        setupToolbar();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        selectorFragment = MultiItemSelectorFragment.newInstance(items, getString(R.string.done), true);
        // Both callbacks are set before the transaction is committed, so they are in place before
        // the fragment can call them.
        selectorFragment.setReadyListener(() -> setupSelectionListener());
        selectorFragment.setDoneListener(() -> onDoneClicked());

        transaction.replace(R.id.frame_layout, selectorFragment, MultiItemSelectorFragment.TAG);

        transaction.commit();
    }

    public final void collectSelectedItems() {
        for (Selectable item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs when the menu is first created and after each invalidateOptionsMenu call. The title
        // reflects allSelected at that moment.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem optionItem = menu.findItem(R.id.option_1);
        if (allSelected) {
            optionItem.setTitle(R.string.deselect_all);
        } else {
            optionItem.setTitle(R.string.select_all);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // Flips the selection through the fragment and updates allSelected to match.
            if (allSelected) {
                selectorFragment.deselectAll();
                allSelected = false;
            } else {
                selectorFragment.selectAll();
                allSelected = true;
            }
            setupToolbar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
