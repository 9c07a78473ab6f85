/*
 * Draws enquiry rows in a RecyclerView: name, selection circle, assigned lead, status, and the
 * most recent follow-up type and time. Selection lives in each Enquiry's selected flag.
 * setEnquiries, setSelectAllState and row taps change that flag, and the adapter redraws after
 * each change. The presenter passed as dateHelper is used only to check whether a follow-up time
 * is today and to format it. Row clicks, detail taps, batch taps and selection toggles go to an
 * EnquiryItemListener. If no listener is set, the click handlers do nothing.
 */
package co.valmera.app.ui.tutor.enquiry.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;

import java.util.ArrayList;
import java.util.Locale;

import base.BaseViewHolder;

import databinding.ItemEnquiryBinding;

import enquiries.EnquiriesPresenter;
import enquiries.EnquiriesView;

import androidx.core.content.ContextCompat;

public class EnquiryListAdapter extends RecyclerView.Adapter<EnquiryListAdapter.EnquiryViewHolder> {

    public Context context;
    public ArrayList<Enquiry> enquiries;
    public EnquiryItemListener listener;
    /**
     * An enquiry id that opens automatically when its row is bound. The value 0 turns this off.
     */
    public int selectedId = 0;

    public EnquiriesPresenter<EnquiriesView> dateHelper;

    public EnquiryListAdapter(Context context, ArrayList<Enquiry> enquiries, EnquiriesPresenter<EnquiriesView> dateHelper) {
        this.context = context;
        this.enquiries = enquiries;
        this.dateHelper = dateHelper;
    }

    @Override
    public EnquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemEnquiryBinding binding = ItemEnquiryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new EnquiryViewHolder(context, binding);
    }

    @Override
    public void onBindViewHolder(EnquiryViewHolder holder, int position) {
        Enquiry enquiry = enquiries.get(position);

        holder.binding.tvName.setText(enquiry.getName());

        // The circle is filled green for selected rows and drawn with a gray outline otherwise. It
        // is set on every bind so that recycled views do not keep the previous row's look.
        if (enquiry.isSelected()) {
            holder.binding.ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
        } else {
            holder.binding.ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
        }

        if (!TextUtils.isEmpty(enquiry.getAssignedLeadName())) {
            holder.binding.tvAssignedTo.setVisibility(View.VISIBLE);
            holder.binding.tvAssignedTo.setText(String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.assigned_to_someone),
                    enquiry.getAssignedLeadName()));
        } else {
            holder.binding.tvAssignedTo.setVisibility(View.GONE);
        }

        // An unknown status value or a blank status name hides the status text, the status icon
        // and the separator together.
        EnquiryStatus enquiryStatus = EnquiryStatus.valueOfStatusValue(enquiry.getStatus(), context);
        if (enquiryStatus != null && !TextUtils.isEmpty(enquiryStatus.getName())) {
            holder.binding.tvStatus.setText(enquiryStatus.getName());
            // The color code has to be in a form Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise parseColor throws while the row is being bound.
            holder.binding.ivStatus.setColorFilter(Color.parseColor(enquiryStatus.getColorCode()));
            holder.binding.tvStatus.setVisibility(View.VISIBLE);
            holder.binding.ivStatus.setVisibility(View.VISIBLE);
            holder.binding.statusSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.binding.ivStatus.setVisibility(View.GONE);
            holder.binding.tvStatus.setVisibility(View.GONE);
            holder.binding.statusSeparator.setVisibility(View.GONE);
        }

        // Follow-up details are shown only when the most recent follow-up status is exactly
        // "created". In every other case all three follow-up views are hidden.
        if (enquiry.getRecentFollowUpStatus() != null && enquiry.getRecentFollowUpStatus().equals("created")) {
            holder.binding.tvFollowupType.setVisibility(View.VISIBLE);
            holder.binding.tvFollowupToday.setVisibility(View.VISIBLE);
            holder.binding.tvFollowupDate.setVisibility(View.VISIBLE);

            if (enquiry.getRecentFollowUpType() != null) {
                EnquiryFollowup followup = EnquiryFollowup.valueOfFollowupValue(enquiry.getRecentFollowUpType(), context);
                holder.binding.tvFollowupType.setVisibility(View.VISIBLE);
                if (followup != null) {
                    holder.binding.tvFollowupType.setText(followup.getName());
                } else {
                    // A follow-up type with no matching EnquiryFollowup value is shown as its raw
                    // value in upper case.
                    holder.binding.tvFollowupType.setText(enquiry.getRecentFollowUpType().toUpperCase());
                }
            } else {
                // With no follow-up type, the status separator is hidden as well, even if the
                // status block above showed it.
                holder.binding.statusSeparator.setVisibility(View.GONE);
                holder.binding.tvFollowupType.setVisibility(View.GONE);
                holder.binding.tvFollowupType.setText("");
            }

            if (enquiry.getRecentFollowUpTime() != null) {
                // The time is parsed in ISO-8601 UTC form with milliseconds. A time that falls
                // today shows the "today" view, which is also tappable for details. Any other date
                // shows the formatted date instead.
                if (dateHelper.isToday(enquiry.getRecentFollowUpTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")) {
                    holder.binding.tvFollowupToday.setVisibility(View.VISIBLE);
                    holder.binding.tvFollowupDate.setVisibility(View.GONE);
                } else {
                    holder.binding.tvFollowupToday.setVisibility(View.GONE);
                    holder.binding.tvFollowupDate.setVisibility(View.VISIBLE);
                    holder.binding.tvFollowupDate.setText(dateHelper.formatDate(enquiry.getRecentFollowUpTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                }
            } else {
                // With no follow-up time, the date view stays visible but empty, so the row keeps
                // the same layout.
                holder.binding.tvFollowupToday.setVisibility(View.GONE);
                holder.binding.tvFollowupDate.setVisibility(View.VISIBLE);
                holder.binding.tvFollowupDate.setText("");
            }
        } else {
            holder.binding.tvFollowupType.setVisibility(View.GONE);
            holder.binding.tvFollowupToday.setVisibility(View.GONE);
            holder.binding.tvFollowupDate.setVisibility(View.GONE);
        }

        // The last row drops its divider and shows extra bottom space instead.
        if (position == enquiries.size() - 1) {
            holder.binding.divider.setVisibility(View.GONE);
            holder.binding.layoutBottom.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder.binding.divider.setVisibility(View.VISIBLE);
            holder.binding.layoutBottom.bottomSpace.setVisibility(View.GONE);
        }

        // The listener fires on every bind of the matching row, including rebinds after
        // notifyDataSetChanged or scrolling.
        if (selectedId > 0 && selectedId == enquiry.getId()) {
            if (listener != null) listener.onEnquiryClicked(enquiry);
        }

    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    /**
     * An empty list counts as not all selected, so a "select all" state cannot show for zero rows.
     */
    public boolean areAllSelected() {
        if (enquiries.size() == 0) {
            return false;
        } else {
            for (Enquiry enquiry : enquiries) {
                if (!enquiry.isSelected()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Enquiries are matched by id only, not by object identity. A fresh copy of a selected enquiry
     * still counts as a match.
     */
    public final boolean containsEnquiry(Enquiry enquiry, ArrayList<Enquiry> selectionList) {
        for (Enquiry enqury : selectionList) {
            if (enqury.getId() == enquiry.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A value of 1 selects every row. Any other value clears the selection on every row.
     */
    public void setSelectAllState(int value) {
        for (Enquiry enquiry : enquiries) {
            enquiry.setSelected(value == 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from freshData and resolves each item's selection. Explicitly selected ids
     * come first, then explicitly unselected ids, then the selectAll flag. For example, with
     * selectAll = 1, an item found only in unselectedEnquiries ends up unselected and every other
     * item ends up selected.
     */
    public void setEnquiries(ArrayList<Enquiry> freshData, int selectAll, ArrayList<Enquiry> selectedEnquiries, ArrayList<Enquiry> unselectedEnquiries) {
        enquiries.clear();
        for (Enquiry enquiry : freshData) {
            if (containsEnquiry(enquiry, selectedEnquiries)) {
                enquiry.setSelected(true);
            } else if (containsEnquiry(enquiry, unselectedEnquiries)) {
                enquiry.setSelected(false);
            } else {
                enquiry.setSelected(selectAll == 1);
            }
            enquiries.add(enquiry);
        }
        notifyDataSetChanged();
    }

    public void setListener(EnquiryItemListener mListener) {
        this.listener = mListener;
    }

    /**
     * Every enquiry whose id matches is passed to the listener. Nothing happens if no id matches
     * or no listener is set.
     */
    public void openEnquiry(int enquiryId) {
        if (enquiries != null) {
            for (Enquiry enquiry : enquiries) {
                if (enquiry.getId() == enquiryId) {
                    if (listener != null)
                        listener.onEnquiryClicked(enquiry);
                }
            }
        }
    }

    /**
     * Click listeners are set up once per holder. They read the holder's current adapter position
     * when tapped, so a recycled holder acts on whichever enquiry it now shows.
     */
    public class EnquiryViewHolder extends BaseViewHolder {

        public ItemEnquiryBinding binding;

        public EnquiryViewHolder(Context context, ItemEnquiryBinding binding) {
            super(context, binding.getRoot());
            this.binding = binding;

            binding.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            });

            binding.tvFollowupToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick();
                }
            });

            binding.batchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBatchClick();
                }
            });

            binding.selectionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectionToggled();
                }
            });
        }

        public void onItemClick() {
            int position = getAdapterPosition();
            // NO_POSITION is checked before indexing, because a tap can arrive while the item is
            // being removed or rebound.
            if (listener != null && position != RecyclerView.NO_POSITION && enquiries.get(position) != null) {
                listener.onEnquiryClicked(enquiries.get(position));
            }
        }

        public void onSelectionToggled() {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION && enquiries.get(getAdapterPosition()) != null) {
                // The flag is flipped first, so the listener gets the new state. Then only this
                // row is redrawn.
                enquiries.get(getAdapterPosition()).setSelected(!enquiries.get(getAdapterPosition()).isSelected());
                listener.onEnquirySelected(enquiries.get(getAdapterPosition()), enquiries.get(getAdapterPosition()).isSelected());
                notifyItemChanged(getAdapterPosition());
            }
        }

        public void onActionClick() {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION && enquiries.get(position) != null) {
                listener.onEnquiryDetailsClicked(enquiries.get(position));
            }
        }

        public void onBatchClick() {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION && enquiries.get(getAdapterPosition()) != null) {
                // The batch text is handed to the listener to be shown in full.
                listener.onShowFullText(enquiries.get(getAdapterPosition()).getBatchData());
            }
        }
    }

    /**
     * The screen that owns the adapter implements this to get row events.
     */
    public interface EnquiryItemListener {

        void onEnquiryDetailsClicked(Enquiry enquiry);

        void onEnquiryClicked(Enquiry enquiry);

        void onEnquirySelected(Enquiry enquiry, boolean isSelected);

        void onShowFullText(String text);
    }

}
