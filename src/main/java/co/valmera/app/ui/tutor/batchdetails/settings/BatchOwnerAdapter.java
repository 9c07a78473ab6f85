/*
 * RecyclerView adapter that lists batch owners with image, name and mobile, and supports text
 * search over them. owners is the list on screen; allOwners holds the full set and is captured
 * from owners the first time a filter runs. Filtering builds a new list from allOwners and swaps
 * it into owners when results are published. Taps on a row's edit icon and image are passed to the
 * listener with the owner at that row's current position.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.batch.settings.BatchOwner;

import java.util.ArrayList;
import java.util.List;

import utils.ImageLoader;
import utils.StringUtils;

import databinding.ItemBatchOwnerBinding;

public class BatchOwnerAdapter extends RecyclerView.Adapter<BatchOwnerAdapter.OwnerViewHolder> implements Filterable {

    public Context context;
    /**
     * At construction this is the caller's own list, so updateOwners changes the caller's list in
     * place until a filter result replaces the reference.
     */
    public ArrayList<BatchOwner> owners;
    /**
     * Null until the first filter run; after that it holds the unfiltered owners that every search
     * scans.
     */
    public ArrayList<BatchOwner> allOwners;
    public OwnerClickListener listener;

    public BatchOwnerAdapter(Context context, ArrayList<BatchOwner> owners, OwnerClickListener listener) {
        this.context = context;
        this.owners = owners;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OwnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemBatchOwnerBinding binding = ItemBatchOwnerBinding.inflate(LayoutInflater.from(context), parent,
                false);
        return new OwnerViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull OwnerViewHolder holder, int position) {
        BatchOwner owner = owners.get(position);
        ImageLoader.loadProfileImage(holder.binding.ivOwnerImage, owner.getImageUrl(), owner.getName());
        holder.binding.tvOwnerName.setText(owner.getName());
        holder.binding.tvOwnerMobile.setText(owner.getMobile());
    }

    @Override
    public int getItemCount() {
        return owners.size();
    }

    public class OwnerViewHolder extends RecyclerView.ViewHolder{
        public ItemBatchOwnerBinding binding;

        public OwnerViewHolder(@NonNull ItemBatchOwnerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The edit icon reports an edit, and tapping the owner image reports a delete.
            binding.ivEdit.setOnClickListener(this::onEditClicked);
            binding.ivOwnerImage.setOnClickListener(this::onDeleteClicked);
        }

        private void onEditClicked(View v){
            // getAdapterPosition returns -1 while a row is being removed or laid out, so the check
            // keeps owners from being indexed with -1.
            if (listener != null && getAdapterPosition() != -1) {
                listener.onOwnerEditClicked(owners.get(getAdapterPosition()));
            }
        }

        private void onDeleteClicked(View v){
            if (listener != null && getAdapterPosition() != -1) {
                listener.onOwnerDeleteClicked(owners.get(getAdapterPosition()));
            }
        }
    }

    public interface OwnerClickListener {
        void onOwnerDeleteClicked(BatchOwner owner);

        void onOwnerEditClicked(BatchOwner owner);
    }

    /**
     * Refills the current lists in place rather than replacing them. allOwners is refreshed only
     * if a filter has already captured it, so later searches scan the new data.
     */
    public void updateOwners(ArrayList<BatchOwner> owners) {
        this.owners.clear();
        this.owners.addAll(owners);

        if (allOwners != null) {
            allOwners.clear();
            allOwners.addAll(owners);
        }

        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<BatchOwner> filteredOwners = new ArrayList<>();

                // Captures the full list on the first search; publishResults then points owners at
                // a new list, leaving allOwners on the full set.
                if (allOwners == null) {
                    allOwners = owners;
                }
                // A null query leaves results.values null, so publishResults changes nothing and
                // the current list stays on screen.
                if (charSequence != null) {
                    if (allOwners != null && allOwners.size() > 0) {
                        for (BatchOwner owner : allOwners) {
                            boolean nameContains = StringUtils.isContainsIgnoreCase(
                                    owner.getName(), String.valueOf(charSequence));

                            boolean numberContains = StringUtils.isContainsIgnoreCase(
                                    owner.getMobile(), String.valueOf(charSequence)
                            );

                            // An owner is kept when either its name check or its mobile check
                            // passes.
                            if (nameContains || numberContains) {
                                filteredOwners.add(owner);
                            }
                        }
                    }
                    results.values = filteredOwners;
                }
                return results;

            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.values != null) {
                    owners = (ArrayList<BatchOwner>) filterResults.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

}
