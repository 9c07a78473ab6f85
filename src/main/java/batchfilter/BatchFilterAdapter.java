/*
 * Lists batches as check boxes for filtering students. The adapter writes each tick straight into
 * the BatchList objects of the list it was given, so whoever holds that list, or calls
 * getSelectedBatches, sees the current choice without any copying step.
 */
package batchfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.batch.list.BatchList;

import java.util.ArrayList;

/** Batches to filter a student list by (StudentListActivity's filter sheet): a check box per batch, select all. */
public class BatchFilterAdapter extends RecyclerView.Adapter<BatchFilterAdapter.Holder> {

    private final Context context;
    /**
     * This is the caller's list and is not copied; changing it from outside needs a notify call so
     * the rows stay in step.
     */
    private final ArrayList<BatchList> batches;

    public BatchFilterAdapter(Context context, ArrayList<BatchList> batches) {
        this.context = context;
        this.batches = batches;
    }

    public void selectAll(boolean selected) {
        // Marks every batch and then redraws all rows, because each visible check box reads its
        // state from the batch when it is bound.
        for (BatchList batch : batches) batch.setIsSelected(selected);
        notifyDataSetChanged();
    }

    /** Every batch, each marked selected or not. */
    public ArrayList<BatchList> getSelectedBatches() {
        return batches;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((CheckBox) LayoutInflater.from(context).inflate(R.layout.item_batch_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BatchList batch = batches.get(position);
        // The old listener is removed first. Otherwise setChecked on a recycled box would fire the
        // previous batch's listener and overwrite that batch's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(batch.getName());
        holder.checkBox.setChecked(batch.isSelected());
        // The new listener is bound to this position's batch, so later taps update the right item.
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> batch.setIsSelected(checked));
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Holder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }
}
