/*
 * Binds one list of selectable filter options to RecyclerView rows. The adapter-wide type, not the
 * per-row view type, picks both the row layout and the click behaviour. onCreateViewHolder builds
 * a FollowupViewHolder for type 12 and an OptionViewHolder for the other handled types, and
 * onBindViewHolder casts each item to the model that type expects. Selection state lives on the
 * Selectable items themselves: every toggle writes it back there and reports it through
 * FilterSelectionListener. Type 18 rows act as a single-choice group through onDateChecked, which
 * can also pass the chosen date to the hosting EnquiryFilterActivity.
 */
package co.valmera.app.ui.tutor.enquiry.list.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.enquiry.EnquiryDate;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;
import java.util.Collections;

import base.BaseViewHolder;

import utils.ErrorLogger;
import utils.ImageLoader;

public class EnquiryFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * A shared, mutable list. Binding, the check listeners, setLimited's sort and clearSelection
     * all read or change it in place, so the caller's list sees the same selection flags and the
     * same order.
     */
    public ArrayList<? extends Selectable> items;
    public FilterSelectionListener listener;
    /**
     * Fixed for the adapter's life. It chooses both the holder class created and the branch used
     * on bind, so every row in one adapter follows the same layout.
     */
    public int type;
    // When set, at most five items are shown
    public boolean limited = false;
    // Set while binding so programmatic check changes don't trigger a full refresh
    public boolean ignoreCheckChanges;

    /**
     * The listener may be null; every callback site checks it before calling.
     */
    public EnquiryFilterAdapter(Context context, ArrayList<? extends Selectable> items, int type,
                                FilterSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Replaces the list reference without sorting. A limited adapter therefore shows the first
     * five items of the new list in the order given, until setLimited runs again.
     */
    public void setItems(ArrayList<? extends Selectable> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The sort runs even when the limit is turned off. List sorting is stable, so items keep their
     * original order within the selected group and within the unselected group. Example: with
     * seven items where the sixth and seventh are selected, those two move to the front and stay
     * inside the five shown rows.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        // Selected items first
        Collections.sort(items, (o1, o2) ->
                Boolean.compare(o2.isSelected(), o1.isSelected()));
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Example: 3 items give a count of 3 and 8 items give 5 when limited. Rows hidden for an
        // empty name still use up one of the five.
        if (!limited) {
            return items.size();
        } else {
            return items.size() < 5 ? items.size() : 5;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder optionViewHolder;
        FollowupViewHolder followupViewHolder;

        NameId item;
        EnquiryDate dateItem;
        EnquiryFollowup followup;

        // Each branch assumes the holder built by onCreateViewHolder and the item class for this
        // type. A mismatch throws ClassCastException.
        switch (type) {
            case 12:

                followupViewHolder = (FollowupViewHolder) holder;
                followup = (EnquiryFollowup) items.get(position);
                followupViewHolder.icon.setImageDrawable(ErrorLogger.getDrawable(followup.getIcon(), context));
                followupViewHolder.label.setText(followup.getItemName());
                int followupColor = ContextCompat.getColor(context,
                        followup.isSelected() ? R.color.royalblue : R.color.colorSecondaryText);
                followupViewHolder.label.setTextColor(followupColor);
                followupViewHolder.icon.setColorFilter(followupColor);
                // The tint is set on bind from the item's selected state, so a selected follow-up
                // still shows as selected after rebinding.
                followupViewHolder.container.setOnClickListener(v -> {
                    // The click flips the flag and repaints the label and icon directly instead of
                    // rebinding. It then reports the follow-up's item name with the new state.
                    if (followup.isSelected()) {
                        followup.setIsSelected(false);
                        followupViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
                        followupViewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondaryText));
                        if (listener != null) {
                            listener.onFilterSelected(false, followup.getItemName());
                        }
                    } else {
                        followup.setIsSelected(true);
                        followupViewHolder.label.setTextColor(ContextCompat.getColor(context, R.color.royalblue));
                        followupViewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.royalblue));
                        if (listener != null) {
                            listener.onFilterSelected(true, followup.getItemName());
                        }
                    }
                });
                break;
            case 15:
                optionViewHolder = (OptionViewHolder) holder;
                EnquiryStatus status = (EnquiryStatus) items.get(position);
                optionViewHolder.label.setText(status.getName());
                ViewGroup.LayoutParams params = optionViewHolder.icon.getLayoutParams();
                params.width = ImageLoader.dpToPx(15f);
                params.height = ImageLoader.dpToPx(15f);
                optionViewHolder.icon.setLayoutParams(params);
                optionViewHolder.icon.setImageDrawable(
                        ErrorLogger.getDrawable(R.drawable.shape_circle_color_primary, context));
                // Color.parseColor throws IllegalArgumentException if the status's colour code is
                // not a parsable colour string.
                optionViewHolder.icon.setColorFilter(Color.parseColor(status.getColorCode()));
                optionViewHolder.checkBox.setChecked(status.isSelected());

                break;
            case 22:
                item = (NameId) items.get(position);
                // Rows with an empty name stay in the item count but are collapsed with GONE
                // rather than removed.
                if (!TextUtils.isEmpty(item.getName())) {
                    optionViewHolder = (OptionViewHolder) holder;
                    optionViewHolder.label.setText(item.getName());
                    optionViewHolder.icon.setVisibility(View.GONE);
                    // Clearing the listener before setChecked keeps the bind-time change from
                    // being reported. It also drops the constructor's listener, so this row
                    // reports only through the lambda set below.
                    optionViewHolder.checkBox.setOnCheckedChangeListener(null);
                    optionViewHolder.checkBox.setChecked(item.isSelected());
                    optionViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                        if (listener != null) {
                            // Sends a fixed mode string instead of the item name, so the listener
                            // learns only the new checked state.
                            listener.onClassSubjectSelected(checked, "class-subject");
                        }
                        items.get(position).setIsSelected(checked);
                    });
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
                break;
            case 20:
                item = (NameId) items.get(position);
                if (!TextUtils.isEmpty(item.getName())) {
                    optionViewHolder = (OptionViewHolder) holder;
                    optionViewHolder.label.setText(item.getName());
                    optionViewHolder.icon.setVisibility(View.GONE);
                    optionViewHolder.checkBox.setOnCheckedChangeListener(null);
                    optionViewHolder.checkBox.setChecked(item.isSelected());
                    optionViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                        if (listener != null) {
                            // Same pattern as type 22, but reported through onFilterSelected with
                            // the fixed mode "other".
                            listener.onFilterSelected(checked, "other");
                        }
                        items.get(position).setIsSelected(checked);
                    });
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
                break;
            case 18:
                optionViewHolder = (OptionViewHolder) holder;
                dateItem = (EnquiryDate) items.get(position);
                optionViewHolder.label.setText(dateItem.getName());
                ViewGroup.LayoutParams dateParam = optionViewHolder.icon.getLayoutParams();
                dateParam.width = ImageLoader.dpToPx(15f);
                dateParam.height = ImageLoader.dpToPx(15f);
                optionViewHolder.icon.setLayoutParams(dateParam);
                optionViewHolder.icon.setImageDrawable(
                        ErrorLogger.getDrawable(R.drawable.shape_circle_color_primary, context));
                optionViewHolder.radioButton.setOnCheckedChangeListener(null);
                ignoreCheckChanges = true;
                optionViewHolder.radioButton.setChecked(dateItem.isSelected());
                ignoreCheckChanges = false;
                // The old listener is removed and the new one attached after setChecked, so a
                // recycled row doesn't report the bind-time change for its previous position.
                optionViewHolder.radioButton.setOnCheckedChangeListener((button, checked) ->
                        onDateChecked(position, dateItem, button, checked));
                break;
            case 19:
                optionViewHolder = (OptionViewHolder) holder;
                dateItem = (EnquiryDate) items.get(position);
                optionViewHolder.label.setText(dateItem.getName());
                ViewGroup.LayoutParams dateParam2 = optionViewHolder.icon.getLayoutParams();
                dateParam2.width = ImageLoader.dpToPx(25f);
                dateParam2.height = ImageLoader.dpToPx(25f);
                optionViewHolder.icon.setLayoutParams(dateParam2);
                // Unlike type 18, the icon comes from the date item itself and is drawn at 25dp
                // instead of 15dp.
                optionViewHolder.icon.setImageDrawable(ErrorLogger.getDrawable(dateItem.getIcon(), context));
                optionViewHolder.checkBox.setChecked(dateItem.isSelected());
                break;
            default:
                // Types 23 and 24 land here. They report through onTypedItemSelected with the list
                // type and the item's name.
                item = (NameId) items.get(position);
                if (!TextUtils.isEmpty(item.getName())) {
                    optionViewHolder = (OptionViewHolder) holder;
                    optionViewHolder.label.setText(item.getName());
                    optionViewHolder.icon.setVisibility(View.GONE);
                    optionViewHolder.checkBox.setOnCheckedChangeListener(null);
                    optionViewHolder.checkBox.setChecked(item.isSelected());
                    optionViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                        if (listener != null) {
                            listener.onTypedItemSelected(checked, type, items.get(position).getItemName());
                        }
                        items.get(position).setIsSelected(checked);
                    });
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
                break;
        }
    }
    // Single-choice selection: only the checked date stays selected
    private void onDateChecked(int position, EnquiryDate dateItem,
                               CompoundButton compoundButton, boolean checked) {
        for (Selectable item : items) {
            item.setIsSelected(false);
        }
        items.get(position).setIsSelected(checked);
        // Skipped while a bind is setting the button, so a full refresh is never started from
        // inside binding.
        if (!ignoreCheckChanges)
            notifyDataSetChanged();
        if (checked) {
            // The date reaches applyDateFilter only when the context is that activity. Otherwise
            // the listener call below is the only signal.
            if (context instanceof EnquiryFilterActivity)
                ((EnquiryFilterActivity) context).applyDateFilter(dateItem);
        }
        if (listener != null) {
            listener.onFilterSelected(checked, items.get(position).getItemName());
        }
    }

    /**
     * Used for every type except 12. It reads the outer adapter's type at construction and shows
     * either the radio button (type 18) or the checkbox, never both.
     */
    public class OptionViewHolder extends BaseViewHolder {

        public ImageView icon;
        public TextView label;
        public CheckBox checkBox;
        public RadioButton radioButton;
        public LinearLayout container;

        public OptionViewHolder(Context context, final View itemView) {
            super(context, itemView);
            icon = itemView.findViewById(R.id.iv_option);
            label = itemView.findViewById(R.id.tv_option);
            checkBox = itemView.findViewById(R.id.cb_option_select);
            radioButton = itemView.findViewById(R.id.rb_option_select);
            container = itemView.findViewById(R.id.ll_option);
            if (type == 18) {
                radioButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                radioButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }
            // A click anywhere on the row goes through toggleSelection, so the whole row acts like
            // the button.
            container.setOnClickListener(this::onContainerClick);
            // The default checkbox listener. Binds for type 20, type 22 and the default branch
            // replace it each time, while types 15 and 19 keep it.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    // getAdapterPosition returns NO_POSITION (-1) while the row is detached or
                    // pending layout, so the change is skipped then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (listener != null) {
                        // Reads the position again on each call and reports the item's name, not a
                        // fixed mode string.
                        listener.onFilterSelected(checked, items.get(getAdapterPosition()).getItemName());
                    }
                    items.get(getAdapterPosition()).setIsSelected(checked);
                }
            });

        }

        private void onContainerClick(View view) {
            toggleSelection();
        }

        /**
         * For type 18, a selected row is unchecked through setChecked, which fires the radio
         * listener with false and so leaves every date cleared. An unselected row uses
         * performClick, so the radio button checks itself and its listener runs as it would on a
         * tap. Other types click the checkbox, which flips it and fires whichever check listener
         * is attached.
         */
        public void toggleSelection() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (type == 18) {
                if (items.get(getAdapterPosition()).isSelected()) {
                    radioButton.setChecked(false);
                } else {
                    radioButton.performClick();
                }
            } else {
                checkBox.performClick();
            }
        }
    }

    /**
     * Holds views only. Its click handling is attached on each bind in the type 12 branch.
     */
    public class FollowupViewHolder extends BaseViewHolder {

        public ImageView icon;
        public TextView label;
        public RelativeLayout container;

        public FollowupViewHolder(Context context, final View itemView) {
            super(context, itemView);
            icon = itemView.findViewById(R.id.iv_option);
            label = itemView.findViewById(R.id.tv_option);
            container = itemView.findViewById(R.id.rl_option);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The switch ignores viewType and uses the adapter-wide type. Any type outside this list
        // gets null instead of a holder.
        switch (type) {
            case 12:
                return new FollowupViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_enquiry_new, parent, false));
            case 15:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
                return new OptionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_enquiry_select, parent, false));
            default:
                return null;
        }
    }

    /**
     * onFilterSelected carries either an item name or a fixed mode string. onTypedItemSelected
     * also carries the list type. onClassSubjectSelected is called only from type 22 rows.
     */
    public interface FilterSelectionListener {
        void onFilterSelected(boolean isChecked, String mode);

        void onTypedItemSelected(boolean isChecked, int listType, String mode);

        void onClassSubjectSelected(boolean isChecked, String mode);
    }

    /**
     * Does nothing on a null or empty list. No listener callbacks fire here, so the listener is
     * not told which items were cleared.
     */
    public void clearSelection() {
        if (items != null && items.size() > 0) {
            for (Selectable item : items) {
                item.setIsSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees later selection
     * changes and reordering.
     */
    public ArrayList<? extends Selectable> getItems() {
        return items;
    }
}
