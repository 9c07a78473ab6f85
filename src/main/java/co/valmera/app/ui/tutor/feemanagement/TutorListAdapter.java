/*
 * Lists tutors in a RecyclerView with image and name, shows a check mark on the row whose id
 * equals selectedTutorId, and passes row taps to an OnTutorSelectedListener. clearTutors and
 * addTutor change the list given to the constructor directly, and getTutorList returns that same
 * list.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.data.model.base.TutorBaseModel;

import java.util.ArrayList;

import utils.ImageLoader;

import databinding.ItemTutorBinding;

public class TutorListAdapter extends RecyclerView.Adapter<TutorListAdapter.TutorViewHolder> {

    public LayoutInflater inflater;
    public ArrayList<TutorBaseModel> tutors;
    /**
     * -1 means no tutor is selected; rows are then bound without touching the check mark.
     */
    public int selectedTutorId;
    public OnTutorSelectedListener listener;

    public TutorListAdapter(Context context, ArrayList<TutorBaseModel> tutors, int selectedTutorId, OnTutorSelectedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tutors = tutors;
        this.selectedTutorId = selectedTutorId;
        this.listener = listener;
    }

    @Override
    public TutorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemTutorBinding binding = ItemTutorBinding
                .inflate(inflater, viewGroup, false);
        return new TutorViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(TutorViewHolder tutorViewHolder, int i) {
        TutorBaseModel user = tutors.get(i);
        ImageLoader.loadImage(tutorViewHolder.binding.tutorImage, user.getImageUrl(), user.getName());
        tutorViewHolder.binding.tutorName.setText(user.getName());

        // With -1 the icon keeps whatever visibility the layout or a reused row already had.
        if (selectedTutorId != -1) {
            if (user.getTutorId() == selectedTutorId) {
                tutorViewHolder.binding.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                tutorViewHolder.binding.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tutors.size();
    }

    public void clearTutors() {
        tutors.clear();
        notifyDataSetChanged();
    }

    public void addTutor(TutorBaseModel model) {
        tutors.add(model);
        // The new tutor is always appended, so the inserted position is the last index.
        notifyItemInserted(tutors.size() - 1);
    }

    public ArrayList<TutorBaseModel> getTutorList() {
        return tutors;
    }

    public class TutorViewHolder extends RecyclerView.ViewHolder {

        public ItemTutorBinding binding;

        public TutorViewHolder(ItemTutorBinding view) {
            super(view.getRoot());
            this.binding = view;
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // A position of -1 means the holder is no longer bound to an item, so the tap is
            // ignored.
            if (getAbsoluteAdapterPosition() == -1)
                return;

            listener.onTutorSelected(tutors.get(getAbsoluteAdapterPosition()));
        }
    }

    public interface OnTutorSelectedListener {

        void onTutorSelected(TutorBaseModel tutor);
    }

    public void setSelectedTutorId(int tutorId) {
        // No change is signalled to the RecyclerView here, so rows already on screen show the new
        // check mark only when they are bound again.
        this.selectedTutorId = tutorId;
    }
}
