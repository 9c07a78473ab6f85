/*
 * Keeps the options and the single selected option in the fragment. The list comes from the
 * arguments in onCreate, or later from setItems, and the selection starts as the last option
 * flagged selected. Each later change of selection goes through setSelectedItem, which flags the
 * option whose id matches, clears the rest, and rebinds the whole list. A tap selects its row and,
 * when the fragment was created with return-on-select and a ready listener is set, runs that
 * listener at once. Options added by the host are appended and selected the same way.
 */
package selectablelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.Selectable;
import databinding.FragmentSelectableListBinding;
import databinding.ItemSelectableRowBinding;

/**
 * A single-choice list of a picker's options (SelectActivity, SelectSingleItemActivity): a tap
 * selects one option; with "select and return" the host is told at once (its ready listener).
 * Options added while the picker is open (a new course, a new faculty) join the list selected.
 */
public class SelectableListFragment extends Fragment {

    public static final String TAG = "SelectableListFragment";
    /**
     * Same value as TAG, for callers that use the lower-case name.
     */
    public static final String tag = TAG;

    private static final String ARG_LIST = "ARG_LIST";
    private static final String ARG_SEARCHABLE = "ARG_SEARCHABLE";
    private static final String ARG_RETURN_ON_SELECT = "ARG_RETURN_ON_SELECT";
    private static final String ARG_SHOW_HEADER = "ARG_SHOW_HEADER";
    private static final String ARG_HEADER_TEXT = "ARG_HEADER_TEXT";

    /** The host of a picker that can add options. */
    public interface ItemListener {
        void onNameIdSelected(NameId item);

        void refreshList();
    }

    /**
     * The rows shown; the adapter reads this list directly, so each change to it is followed by a
     * notify call.
     */
    private final ArrayList<Selectable> items = new ArrayList<>();
    /**
     * Compared by reference in onBindViewHolder, so it must be an element of items and not an
     * equal copy.
     */
    private Selectable selectedItem;
    private ItemListener itemListener;
    private Runnable readyListener;
    private FragmentSelectableListBinding binding;
    private final Adapter adapter = new Adapter();

    public static SelectableListFragment newInstance(ArrayList<? extends Selectable> list, boolean searchable, boolean returnOnSelect) {
        // The three extra flags are false, and there is no header text.
        return newInstance(list, searchable, returnOnSelect, false, false, false, null);
    }

    /** [isFeeStructure] and [unused] name the kind of list only; the rows are the same. */
    public static SelectableListFragment newInstance(ArrayList<? extends Selectable> list, boolean searchable, boolean returnOnSelect,
                                                     boolean unused, boolean isFeeStructure, boolean showHeader, String headerText) {
        SelectableListFragment fragment = new SelectableListFragment();
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so onCreate always reads a list.
        args.putParcelableArrayList(ARG_LIST, list != null ? new ArrayList<>(list) : new ArrayList<>());
        args.putBoolean(ARG_SEARCHABLE, searchable);
        args.putBoolean(ARG_RETURN_ON_SELECT, returnOnSelect);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        args.putString(ARG_HEADER_TEXT, headerText);
        fragment.setArguments(args);
        return fragment;
    }

    /** The assignee picker's form: [singleChoice] only names the kind of list; the rows are the same. */
    public static SelectableListFragment newInstance(boolean singleChoice, ArrayList<? extends Selectable> list, boolean searchable, boolean returnOnSelect) {
        return newInstance(list, searchable, returnOnSelect);
    }

    public void setOnSelectionListener(Runnable listener) {
        // The same listener as setReadyListener; it runs on taps only when return-on-select is
        // set.
        setReadyListener(listener);
    }

    /** The options arrived after the picker opened (the assignees). */
    public void setItems(ArrayList<? extends Selectable> list) {
        items.clear();
        selectedItem = null;
        if (list != null) items.addAll(list);
        // When several options arrive flagged, the last one becomes the checked row, and the
        // others keep their own flags.
        for (Selectable item : items) if (item.isSelected()) selectedItem = item;
        adapter.notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setReadyListener(Runnable readyListener) {
        this.readyListener = readyListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment rebuilds its options from the arguments stored here.
        ArrayList<Selectable> list = requireArguments().getParcelableArrayList(ARG_LIST);
        if (list != null) items.addAll(list);
        for (Selectable item : items) if (item.isSelected()) selectedItem = item;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSelectableListBinding.inflate(inflater, container, false);
        binding.rvItems.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvItems.setAdapter(adapter);
        boolean showHeader = requireArguments().getBoolean(ARG_SHOW_HEADER);
        binding.tvHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        binding.tvHeader.setText(requireArguments().getString(ARG_HEADER_TEXT));
        return binding.getRoot();
    }

    public Selectable getSelectedItem() {
        return selectedItem;
    }

    /** Marks the option with the same id as [item] selected. */
    public void setSelectedItem(Selectable item) {
        selectedItem = null;
        for (Selectable option : items) {
            // Matching is by non-null id, so a null item or null ids leave nothing selected. For
            // example, selecting id 4 sets the flag on the option with id 4 and clears it on all
            // the others.
            boolean same = item != null && option.getItemId() != null && option.getItemId().equals(item.getItemId());
            option.setIsSelected(same);
            if (same) selectedItem = option;
        }
        adapter.notifyDataSetChanged();
    }

    public void selectItem(Selectable item) {
        setSelectedItem(item);
    }

    /** An option added while the picker is open: it joins the list, selected. */
    public void addNameId(NameId item) {
        items.add(item);
        // The added item becomes the selection only if its id is non-null, because selection
        // matches by id.
        setSelectedItem(item);
    }

    private void onItemTapped(int position) {
        // Skips NO_POSITION (-1) from a holder that is no longer bound.
        if (position < 0 || position >= items.size()) return;
        setSelectedItem(items.get(position));
        if (requireArguments().getBoolean(ARG_RETURN_ON_SELECT) && readyListener != null) readyListener.run();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final ItemSelectableRowBinding row;

            Holder(ItemSelectableRowBinding row) {
                super(row.getRoot());
                this.row = row;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ItemSelectableRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Selectable item = items.get(position);
            holder.row.tvName.setText(item.getItemName());
            // Reference equality with selectedItem decides which single row shows as checked.
            holder.row.rbSelected.setChecked(item == selectedItem);
            // The row and its radio button both go to the same tap handler, with the position read
            // at tap time.
            holder.itemView.setOnClickListener(v -> onItemTapped(holder.getBindingAdapterPosition()));
            holder.row.rbSelected.setOnClickListener(v -> onItemTapped(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
