/*
 * Shows a list of Selectable items as single-choice rows, with a topic mode that uses a different
 * row layout, a preview link and a note when a topic was assigned before. Tapping a row stores its
 * id in selectedItemId, reports it through ItemSelectListener and redraws every row, so only the
 * row with that id shows the filled marker. getFilter narrows the shown items by name. items holds
 * what is displayed, while filteredItems keeps the full list the filter searches, so each query
 * starts from all items rather than from the previous result. EmptyStateListener and
 * PreviewListener are optional and are set through the public fields.
 */
package co.valmera.app.ui.common.videostore.editCourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import base.BaseViewHolder;

import utils.DateUtils2;
import utils.DateUtils3;

public class TopicSelectAdapter extends RecyclerView.Adapter<TopicSelectAdapter.TopicViewHolder> implements Filterable {

    public ArrayList<Selectable> items;
    public Context context;
    public boolean topicMode;
    public ItemSelectListener selectionListener;
    public EmptyStateListener emptyListener;
    public PreviewListener previewListener;
    public String selectedItemId;
    public ArrayList<Selectable> filteredItems;
     public boolean filterActive = false;


    /**
     * Both lists start as the same instance. In topic mode every item must be a Topic, because
     * binding and preview cast items to Topic.
     */
    public TopicSelectAdapter(Context context, ArrayList<? extends Selectable> items, Boolean topicMode, ItemSelectListener listener) {
        this.context = context;
        this.items = (ArrayList<Selectable>) items;
        this.filteredItems=(ArrayList<Selectable>)items;
        this.topicMode = topicMode;
        selectionListener = listener;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Selectable> tempList = new ArrayList<>();
                // Falls back to the displayed list if the source list is null.
                if(filteredItems ==null)
                    filteredItems = items;
                // A null constraint leaves values null, which publishResults treats as no change.
                // A non-null constraint, even an empty one, yields a list that may be empty.
                if (constraint != null) {
                    if (filteredItems != null && filteredItems.size() > 0) {
                        // Searches filteredItems, the list given to the constructor, because
                        // publishResults replaces only items. For example, typing "ab" and then
                        // "a" still searches every item, not only those that matched "ab".
                        for (Selectable item : filteredItems) {
                           if(DateUtils2.matches(item.getItemName(),String.valueOf(constraint))) tempList.add(item);
                        }
                    }
                    filterResults.values = tempList;
                }
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {

                if (filterResults.values != null) {

                    items = (ArrayList<Selectable>) filterResults.values;

                    // Runs on every published result when a listener is set, so an empty match
                    // shows the empty state and any later match hides it again.
                    if(emptyListener!=null){
                        if (items.size() < 1) {
                            emptyListener.showEmptyState();
                        } else {
                            emptyListener.hideEmptyState();
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }




    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (topicMode)
            v = LayoutInflater.from(context).inflate(R.layout.item_select_single_topic, parent, false);
        else
            v = LayoutInflater.from(context).inflate(R.layout.item_select_single_new, parent, false);
        return new TopicViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getItemName());
        // Rows are recycled, so each branch resets both the marker background and the visibility
        // of the assigned note left from a previous item.
        if (selectedItemId != null && selectedItemId.equals(items.get(position).getItemId())) {
            holder.selectedBackground.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
            // The assigned-note views exist only in some row layouts, so a null from findViewById
            // skips them.
            if (holder.assignFlagText != null && holder.assignFlagLayout != null) {
                // The note shows only for a topic whose isAssigned is 1 and whose creation date is
                // non-empty. That date is reformatted from DateUtils3's input format to its
                // default format and appended to the message.
                if (topicMode && ((Topic) items.get(position)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(position)).getCreatedAt())) {
                    String temp = context.getString(R.string.this_test_has_been_assigned_before) + DateUtils3.INSTANCE.formatDate(((Topic) items.get(position)).getCreatedAt(),DateUtils3.INSTANCE.getInputFormat(), DateUtils3.DEFAULT_FORMAT);
                    holder.assignFlagText.setText(temp);
                    holder.assignFlagLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.assignFlagLayout.setVisibility(View.GONE);
                }
            }
        }
        else {
            if (holder.assignFlagLayout != null) {
                holder.assignFlagLayout.setVisibility(View.GONE);
            }
            holder.selectedBackground.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_gray_outline));
        }

        if (topicMode) {
            holder.previewView.setVisibility(View.VISIBLE);

            // The label's colour tells whether a preview URL exists; the label stays visible and
            // clickable either way.
            if (!TextUtils.isEmpty(((Topic)items.get(position)).getPreviewUrl()))
                holder.previewView.setTextColor(ContextCompat.getColor(context, R.color.link));

            else
                holder.previewView.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText));
        }
        else
            holder.previewView.setVisibility(View.GONE);
    }

    public class TopicViewHolder extends BaseViewHolder implements View.OnClickListener {

        public TextView nameView;
        public RelativeLayout selectedBackground;
        public TextView previewView;
        public LinearLayout assignFlagLayout;
        public TextView assignFlagText;

        public TopicViewHolder(View itemView) {
            // As an inner class, the holder reads the adapter's context, topicMode, items and
            // listeners directly.
            super(context, itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            selectedBackground = itemView.findViewById(R.id.rl_selected);
            previewView = itemView.findViewById(R.id.tv_preview);
            assignFlagText = (TextView)itemView.findViewById(R.id.tv_assign_flag);
            assignFlagLayout = (LinearLayout) itemView.findViewById(R.id.ll_assignFlag);
            itemView.setOnClickListener(this);

            if (!topicMode)
                previewView.setVisibility(View.GONE);

            // The preview label gets its own click handler, so tapping it opens the preview
            // instead of selecting the row.
            itemView.findViewById(R.id.tv_preview).setOnClickListener(this::onPreviewClicked);
        }

        private void onPreviewClicked(View v) {
            openPreview();
        }


        public void openPreview() {

            // Position -1 means the holder is no longer bound to an item, so there is nothing to
            // preview.
            if (previewListener == null || getAdapterPosition() == -1)
                return;

            Topic topic = (Topic) items.get(getAdapterPosition());

            if (!TextUtils.isEmpty(topic.getPreviewUrl()))
                previewListener.onPreviewRequested(topic);

            else
                showMessage(context.getString(R.string.test_preview_not_available));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            // A position of -1, as for a holder being removed, makes the tap do nothing.
            int pos = getAdapterPosition();
            if (pos != -1) {
                // Marks this row at once. notifyDataSetChanged below then rebinds every row, so
                // the previously selected row returns to the outlined marker.
                selectedBackground.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_green));
                selectedItemId = items.get(pos).getItemId();

                if (selectionListener != null)
                    selectionListener.onItemSelected(selectedItemId);
                if((assignFlagLayout != null) && (assignFlagText != null)) {
                    if (selectedItemId != null && selectedItemId.equals(items.get(pos).getItemId())) {
                        if (topicMode && ((Topic) items.get(pos)).getIsAssigned() == 1 && !TextUtils.isEmpty(((Topic) items.get(pos)).getCreatedAt())) {
                            String temp = context.getString(R.string.this_test_has_been_assigned_before) + DateUtils3.INSTANCE.formatDate(((Topic) items.get(pos)).getCreatedAt(),DateUtils3.INSTANCE.getInputFormat(), DateUtils3.DEFAULT_FORMAT);
                            assignFlagText.setText(temp);
                            assignFlagLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        assignFlagLayout.setVisibility(View.GONE);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the id of the tapped item, not the item itself.
     */
    public interface ItemSelectListener {
        void onItemSelected(String id);
    }


    public interface EmptyStateListener {
        void showEmptyState();
        void hideEmptyState();
    }

    public interface PreviewListener {
        void onPreviewRequested(Topic topic);
    }

}
