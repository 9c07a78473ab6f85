/*
 * Backs a RecyclerView list of Selectable rows that the user toggles by tapping. It keeps a map
 * from item id to item alongside each item's own selected flag. Binding reconciles the two: when
 * the map is non-empty it overrides each row's flag, so ids added through addSelected or
 * setSelectedItems show as selected on the next bind. Taps, selectAll and deselectAll update both
 * the flags and the map, and report through SelectionListener. A Filter narrows the displayed list
 * by name, while the list given at construction stays in filteredItems as the search source. For
 * student rows, an info icon opens a bottom sheet with contact details that can start a dial or an
 * email.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.base.Selectable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import utils.DateUtils2;
import utils.ImageLoader;

import databinding.ItemSelectableBinding;

public class MultiItemSelectorAdapter extends RecyclerView.Adapter<MultiItemSelectorAdapter.ItemViewHolder> implements Filterable {
    // Item drawn as selected that cannot be toggled
    private Selectable lockedItem;
    /**
     * Rows currently displayed. This starts as the constructor list and is replaced by each filter
     * result, so getItemCount, binding, selectAll, deselectAll and isAllSelected all act on the
     * visible subset.
     */
    private ArrayList<Selectable> items;
    /**
     * Keeps the constructor list object. Filtering always searches this list rather than the
     * narrowed items, so each new query starts from the full list.
     */
    private ArrayList<Selectable> filteredItems;
    /**
     * Selected items keyed by getItemId, so a duplicate id keeps only one entry. getSelectedList
     * reads from here, so it can include items that are not in the current rows.
     */
    private ArrayMap<String, Selectable> selectedItems;
    private Context context;
    /**
     * When true, binding casts each item to StudentBaseModel, so turn it on through
     * enableMobileDisplay only for student lists.
     */
    private boolean mobileVisible = false;

    private SelectionListener listener;
    private ListUpdateListener listUpdateListener = null;

    /**
     * With isAlreadySelected true, items whose own flag is set seed the selection map. Otherwise
     * the map starts empty and each row is drawn from its own flag.
     */
    public MultiItemSelectorAdapter(Context context, boolean isAlreadySelected, ArrayList<Selectable> items, ListUpdateListener listUpdateListener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.selectedItems = new ArrayMap<>();
        this.listUpdateListener = listUpdateListener;
        if (isAlreadySelected) {
            for (Selectable selectable : items) {
                if (selectable.isSelected()) {
                    selectedItems.put(selectable.getItemId(), selectable);
                }
            }
        }
    }

    public void enableMobileDisplay() {
        this.mobileVisible = true;
    }

    /**
     * Same as the other constructor but without a list update listener, so filter results notify
     * no one.
     */
    public MultiItemSelectorAdapter(Context context, boolean isAlreadySelected, ArrayList<Selectable> items) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.selectedItems = new ArrayMap<>();
        if (isAlreadySelected) {
            for (Selectable selectable : items) {
                if (selectable.isSelected()) {
                    selectedItems.put(selectable.getItemId(), selectable);
                }
            }
        }
    }

//    overriding methods

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSelectableBinding dr = ItemSelectableBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ItemViewHolder(dr);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        // Indexes items, the displayed list, so after a search position i refers to the filtered
        // subset.
        final Selectable currentItem = items.get(i);
        holder.binding.tvName.setText(currentItem.getItemName());
        // Only a non-empty map overrides the flag. With one selected id stored, every other row is
        // reset to unselected; with an empty map, each row keeps the flag it came with.
        if (selectedItems != null && selectedItems.size() > 0) {
            currentItem.setIsSelected(selectedItems.containsKey(currentItem.getItemId()));
        }

        // The locked item is matched by id and drawn as selected even if its flag is false, and
        // its indicator is disabled.
        if (lockedItem != null && currentItem.getItemId().equals(lockedItem.getItemId())) {
            holder.binding.selectionIndicator.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_green));
            holder.binding.selectionIndicator.setEnabled(false);
        } else {
            if (items.get(i).isSelected()) {
                holder.binding.selectionIndicator.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_green));
            } else {
                holder.binding.selectionIndicator.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_white_gray_outline));
            }
            holder.binding.selectionIndicator.setEnabled(true);
        }

        // The info icon and mobile number are only set up here. An item that is not a
        // StudentBaseModel throws ClassCastException on this cast.
        if (this.mobileVisible) {
            holder.binding.ivInfo.setVisibility(View.VISIBLE);
            holder.binding.tvMobile.setText(((StudentBaseModel) currentItem).getMobile());
        }

        // Captures currentItem and holder for this bind. The listener is replaced on each rebind,
        // so it acts on the item now shown in this row.
        holder.binding.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps on the locked item are ignored, so it is never toggled or reported.
                if (lockedItem != null && currentItem.getItemId().equals(lockedItem.getItemId())) {
                    return;
                }

                // Listener order is onItemToggled with the new state first, then onItemSelected or
                // onItemDeselected, then the map update. Listeners that call getSelectedList
                // during these callbacks still see the old selection.
                boolean wasSelected = currentItem.isSelected();
                currentItem.setIsSelected(!wasSelected);
                if (listener != null) {
                    listener.onItemToggled(currentItem, currentItem.isSelected());
                }

                if (wasSelected) {
                    holder.binding.selectionIndicator.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_white_gray_outline));

                    if (listener != null) {
                        listener.onItemDeselected(currentItem);
                    }

                    if (selectedItems.containsKey(currentItem.getItemId())) {
                        selectedItems.remove(currentItem.getItemId());
                    }
                } else {
                    holder.binding.selectionIndicator.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_green));

                    if (listener != null) {
                        listener.onItemSelected(currentItem);
                    }

                    if (!selectedItems.containsKey(currentItem.getItemId())) {
                        selectedItems.put(currentItem.getItemId(), currentItem);
                    }
                }


                // Rebinds every row so they all redraw from the updated map and flags.
                notifyDataSetChanged();
            }
        });

        holder.binding.ivInfo.setOnClickListener(view -> onInfoClicked(currentItem, view));

    }

    private void onInfoClicked(Selectable item, View v) {
        // Assumes a student list, as with mobile display; any other Selectable type throws here.
        StudentBaseModel studentEntity = (StudentBaseModel) item;
        showStudentDetails(studentEntity);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. Per the Android Filter contract, performFiltering
        // runs off the main thread and publishResults runs on it.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<Selectable> filteredList = new ArrayList<>();

                // Falls back to the displayed list if the source was never set.
                if (filteredItems == null) {
                    filteredItems = items;
                }
                // A null query leaves results.values null, which publishResults treats as no
                // change. Any other query yields a list, possibly empty, so an unmatched query
                // shows the empty state.
                if (charSequence != null) {
                    if ((filteredItems != null) && (filteredItems.size() > 0)) {

                        for (Selectable u : filteredItems) {

                            // Matching is delegated to DateUtils2.matchesSearch with the item name
                            // and the query text.
                            if (DateUtils2.matchesSearch(u.getItemName(), String.valueOf(charSequence))) {
                                filteredList.add(u);
                            }
                        }

                    }
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.values != null) {
                    // Uses the result list object itself as the displayed list, so later changes
                    // to items apply to this list and not to the source.
                    items = (ArrayList<Selectable>) filterResults.values;
                    notifyDataSetChanged();
                    if (listUpdateListener != null) {
                        listUpdateListener.onListUpdated();
                    }
                }

            }
        };
    }

//    public methods

    public void addSelected(Selectable selectable) {
        // Updates only the map, not the item's flag. The row shows as selected on its next bind,
        // because a non-empty map sets the flag there.
        selectedItems.put(selectable.getItemId(), selectable);
    }

    /**
     * Only rows in the current, possibly filtered list are cleared and reported. Map entries for
     * ids outside that list stay.
     */
    public void deselectAll() {
        for (Selectable item : items) {
            if (item.isSelected()) {
                item.setIsSelected(false);
                if (selectedItems.containsKey(item.getItemId())) {
                    selectedItems.remove(item.getItemId());
                }

                if (listener != null) {
                    listener.onItemDeselected(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reports onItemSelected for every displayed row, including rows already selected, so
     * listeners can get repeats.
     */
    public void selectAll() {
        for (Selectable item : items) {
            item.setIsSelected(true);
            if (!selectedItems.containsKey(item.getItemId())) {
                selectedItems.put(item.getItemId(), item);
            }

            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only the value 1 selects; 0 or any other number deselects.
     */
    public void setAllSelected(int allSelected) {
        if (allSelected == 1) {
            selectAll();
        } else {
            deselectAll();
        }
    }

    public void updateItems(ArrayList<? extends Selectable> list) {
        // Clears before copying. When items and filteredItems are the same object, the second
        // clear and copy leave it holding the new list exactly once.
        items.clear();
        items.addAll(list);
        if (filteredItems != null) {
            filteredItems.clear();
            filteredItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty argument leaves the previous map in place instead of clearing it. For example,
     * passing two items with ids a and b replaces the map with exactly those two. Item flags are
     * not touched here; binding applies the map.
     */
    public void setSelectedItems(ArrayList<Selectable> selectedItems) {
        ArrayMap<String, Selectable> itemsMap = new ArrayMap<>();
        for (Selectable selectable : selectedItems) {
            itemsMap.put(selectable.getItemId(), selectable);
        }
        if (itemsMap.size() > 0) {
            this.selectedItems = itemsMap;
        }
    }

    public ArrayList<Selectable> getSelectedList() {
        // Returns a new list, so callers can change it without affecting the map. The order is
        // that of the ArrayMap, not the display.
        return new ArrayList<>(selectedItems.values());
    }

    public ArrayList<Selectable> getFilteredList() {
        // Returns the source list object itself, not a copy and not the narrowed rows.
        return filteredItems;
    }

    public ArrayList<StudentBaseModel> getSelectedStudents() {
        ArrayList<StudentBaseModel> selectedStudents = new ArrayList<>();
        // Reads the flags on the displayed rows, not the map, and casts each selected row to
        // StudentBaseModel.
        for (Selectable item : items) {
            if (item.isSelected()) {
                selectedStudents.add((StudentBaseModel) item);
            }
        }
        return selectedStudents;
    }

    public boolean isAllSelected() {
        // An empty list reports false, so an empty search result does not count as all selected.
        if (items.size() == 0) {
            return false;
        }
        boolean selectedAll = true;
        for (Selectable item : items) {
            if (!item.isSelected()) {
                selectedAll = false;
                break;
            }
        }
        return selectedAll;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

//    class and interface

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemSelectableBinding binding;

        public ItemViewHolder(ItemSelectableBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Returns early on NO_POSITION, which means the holder is no longer bound to an
            // adapter position.
            int pos = getAbsoluteAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Selectable item = items.get(pos);
        }

    }

///adapter methods

    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    public void sendEmail(StudentBaseModel studentModel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type and the package restriction aim the intent at one mail app.
        // resolveActivity is checked first, so a missing app shows a toast instead of throwing
        // ActivityNotFoundException.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{studentModel.getEmail()});
        intent.setPackage("com.google.android.gm");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.gmail_app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showStudentDetails(StudentBaseModel studentModel) {
        ImageView ivStudent;
        TextView phone, name, email, batchName, done;
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Inflated with a null parent because the dialog supplies its own container through
        // setContentView.
        View sheetView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_sheet_student_details, null);
        ivStudent = sheetView.findViewById(R.id.iv_sheet_student);
        phone = sheetView.findViewById(R.id.tv_sheet_student_mobile);
        name = sheetView.findViewById(R.id.tv_sheet_student_name);
        email = sheetView.findViewById(R.id.tv_sheet_student_email);
        batchName = sheetView.findViewById(R.id.tv_sheet_student_batch);
        done = sheetView.findViewById(R.id.tv_sheet_done);
        ImageLoader.loadProfileImage(ivStudent, null, studentModel.getName());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Without a mobile number, the phone field keeps its layout text and gets no click
        // handler.
        if (!TextUtils.isEmpty(studentModel.getMobile())) {
            phone.setText(studentModel.getMobile());
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialPhone(studentModel.getMobile());
                }
            });
        }

        if (!TextUtils.isEmpty(studentModel.getEmail())) {
            email.setTextColor(context.getResources().getColor(R.color.royalblue));
            email.setText(studentModel.getEmail());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(studentModel);
                }
            });
        } else {
            email.setText(R.string.email_not_available);
        }

        name.setText(studentModel.getName());
        // Only null falls back to the no-batches text; an empty string is shown as is.
        if (studentModel.getBatchData() != null) {
            batchName.setText(studentModel.getBatchData());
        } else {
            batchName.setText(R.string.no_batches_found);
        }
        dialog.setContentView(sheetView);
        dialog.show();

    }

    public interface SelectionListener {
        void onItemSelected(Selectable item);

        void onItemDeselected(Selectable item);

        void onItemToggled(Selectable item, boolean isSelected);

    }

    public interface ListUpdateListener {
        void onListUpdated();
    }

}
