/*
 * Hosts a searchable multi-select list. Factory methods pack the items, button text, top text and
 * flags into arguments, and onCreateView reads them back. setupViews then builds the adapter and
 * wires up search, the done button and the empty view. The fragment itself is the adapter's
 * ListUpdateListener, so each filter result, and each setItems or addItem call, re-evaluates the
 * empty state. Most public methods forward to the adapter and work only after setupViews has
 * created it; readyListener fires at that point. onPause collapses and clears the search.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.valmera.app.R;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseFragment;

import databinding.FragmentMultiItemSelectorBinding;

import callbacks.SelectionDoneCallback;

public class MultiItemSelectorFragment extends BaseFragment implements MultiItemSelectorAdapter.ListUpdateListener {

    public static final String TAG = MultiItemSelectorFragment.class.getSimpleName();
    /**
     * Same object handed to the adapter as its items, so changes made here show in the rows until
     * a search replaces the adapter's list.
     */
    private ArrayList<Selectable> selectableList;
    private boolean showDoneButton;
    private MultiItemSelectorAdapter adapter;
    // data binding variables
    private FragmentMultiItemSelectorBinding binding; // assign in on create view
    private SelectionDoneCallback doneListener;
    private SelectionDoneCallback readyListener;
    /**
     * Read from IS_FROM_COURSE and passed to the adapter as isAlreadySelected. Only course-created
     * instances start with the items' own selected flags in the selection map.
     */
    private boolean isFromCourse = false;
    private String topText = "";

    public static MultiItemSelectorFragment newInstance(ArrayList<? extends Selectable> selectableList, String doneText, boolean showDoneButton) {
        MultiItemSelectorFragment fragment = new MultiItemSelectorFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", doneText);
        // Stored empty so that setupViews hides the top text.
        args.putString("PARAM_TOP_TEXT", "");
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        return fragment;
    }

    public static MultiItemSelectorFragment newInstanceWithTopText(ArrayList<? extends Selectable> selectableList, String doneText, boolean showDoneButton, String topText) {
        MultiItemSelectorFragment fragment = new MultiItemSelectorFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", doneText);
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        // Added after setArguments, but the Bundle is the same object, so the fragment still sees
        // it.
        args.putString("PARAM_TOP_TEXT", topText);
        return fragment;
    }

    public static MultiItemSelectorFragment newInstanceFromCourse(ArrayList<? extends Selectable> selectableList, boolean isFromCourse, String doneText, boolean showDoneButton) {
        MultiItemSelectorFragment fragment = new MultiItemSelectorFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", doneText);
        args.putBoolean("IS_FROM_COURSE", isFromCourse);
        args.putString("PARAM_TOP_TEXT", "");
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMultiItemSelectorBinding.inflate(inflater, container, false);

        // getArguments is expected to be non-null, so the fragment must be created through one of
        // the factory methods.
        selectableList = getArguments().getParcelableArrayList("param_selectable_list");
        showDoneButton = getArguments().getBoolean("param_show_done_button");
        // Defaults to false for the factories that never store this key.
        isFromCourse = getArguments().getBoolean("IS_FROM_COURSE", false);
        topText = getArguments().getString("PARAM_TOP_TEXT");

        return binding.getRoot();
    }

    @Override
    public void setupViews(View rootView) {
        setupSearch();
        setupDoneText();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, not in onCreateView, so every method that uses adapter
        // depends on this having run.
        adapter = new MultiItemSelectorAdapter(getActivity(), isFromCourse, selectableList, this);
        binding.recyclerView.setAdapter(adapter);
        // Called directly because the adapter reports back only after filtering; this sets the
        // empty view for the initial list.
        onListUpdated();
        if (showDoneButton) {
            binding.doneLayout.setVisibility(View.VISIBLE);
        } else {
            binding.doneLayout.setVisibility(View.GONE);
        }

        binding.tvTopText.setText(topText);

        if (TextUtils.isEmpty(topText)) {
            binding.tvTopText.setVisibility(View.GONE);
        } else {
            binding.tvTopText.setVisibility(View.VISIBLE);
        }
        // Fires after the adapter exists, so a ready callback can already call selectAll or
        // setSelectionListener.
        if (readyListener != null) {
            readyListener.onAction();
        }
        setupButtons();
    }

    private void setupButtons() {
        binding.btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });

        binding.searchLayout.searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSearch();
            }
        });
    }

    private void resetSearch() {
        // setQuery with submit false clears the text without submitting it, and setIconified(true)
        // collapses the view.
        binding.searchLayout.searchView.setQuery("", false);
        binding.searchLayout.searchView.clearFocus();
        binding.searchLayout.searchView.setIconified(true);
    }

//    setup methods for the fragment

    private void setupDoneText() {
        String doneText = getArguments().getString("PARAM_DONE_TEXT");
        // Null or empty text keeps the button label from the layout.
        if (!TextUtils.isEmpty(doneText)) {
            binding.btnDone.setText(doneText);
        }
    }

    private void setupSearch() {
        // search_plate is the SearchView's query area; this gives it a white background in place
        // of its default one.
        binding.searchLayout.searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        binding.searchLayout.searchView.setOnSearchClickListener(this::onSearchClick);
        binding.searchLayout.searchView.setOnCloseListener(this::onSearchClose);
        binding.searchLayout.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Both branches call the same filter. An empty query is passed as "" rather than
                // null, so the adapter still runs a match instead of keeping the current rows.
                if (TextUtils.isEmpty(newText)) {
                    adapter.getFilter().filter("");
                } else {
                    adapter.getFilter().filter(newText);
                }
                // Returning true marks the change as handled.
                return true;
            }
        });
    }

    //    Implementation for MultiItemSelectorAdapter.ListUpdateListener
    @Override
    public void onListUpdated() {
        // getItemCount counts the displayed rows, so a search with no matches also shows the empty
        // view.
        if (adapter.getItemCount() < 1) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
        }

    }

    public void onDoneClicked() {
        if (doneListener != null) {
            doneListener.onAction();
        }
    }

    public void expandSearch() {
        // Acts only while the view is collapsed, so further taps on the container do nothing once
        // search is open.
        if (binding.searchLayout.searchView.isIconified()) {
            binding.searchLayout.searchTitle.setVisibility(View.GONE);
            binding.searchLayout.searchView.setIconified(false);
        }
    }

//    public methods

    public void selectAll() {
        adapter.selectAll();
    }

    public void setSelectionListener(MultiItemSelectorAdapter.SelectionListener listener) {
        adapter.setListener(listener);
    }

    private boolean onSearchClose() {
        binding.searchLayout.searchTitle.setVisibility(View.VISIBLE);
        // Returning false lets SearchView run its default close behaviour.
        return false;
    }

    private void onSearchClick(View view) {
        binding.searchLayout.searchTitle.setVisibility(View.GONE);
    }

    public void deselectAll() {
        adapter.deselectAll();
    }

    public void setItems(ArrayList<? extends Selectable> list) {
        // Clears and refills the shared list before the adapter copies the same data into its own
        // lists.
        selectableList.clear();
        selectableList.addAll(list);
        adapter.updateItems(list);
        onListUpdated();
    }

    public void setDoneListener(SelectionDoneCallback doneListener) {
        this.doneListener = doneListener;
    }

    public void setReadyListener(SelectionDoneCallback readyListener) {
        this.readyListener = readyListener;
    }

    public void setSelectedItems(ArrayList<Selectable> selectedItems) {
        adapter.setSelectedItems(selectedItems);
    }

    public void addItem(Selectable item) {
        // The item goes into the selection map and to index 0 of the shared list, so after the
        // rebind it appears first and is drawn as selected.
        adapter.addSelected(item);
        selectableList.add(0, item);
        adapter.notifyDataSetChanged();
        onListUpdated();
    }

    public ArrayList<Selectable> getSelectedItems() {
        // Comes from the adapter's map, so it includes selected items hidden by the current
        // search.
        return adapter.getSelectedList();
    }

    public ArrayList<Selectable> getFilteredItems() {
        return adapter.getFilteredList();
    }

    @Override
    public void onPause() {
        super.onPause();
        resetSearch();
    }
}
