/*
 * Shows one row per student of an assignment with a profile image, name, answer count, late label
 * and coloured status, and reports the tapped student's id to a StudentClickListener. Rows are
 * bound from the list given to the constructor. addStudents extends that list and replaceStudents
 * refills it in place, and each then refreshes every row.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.homework.AssignmentStudentInfoModel;

import java.util.ArrayList;

import utils.ImageLoader;

import databinding.ItemStudentBinding;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {

    public int listMode;
    /**
     * Receives the id of the student whose row was tapped.
     */
    public interface StudentClickListener {
        void onStudentSelected(int userId);
    }

    public ArrayList<AssignmentStudentInfoModel> students;
    public Context context;
    public LayoutInflater inflater;
    public StudentClickListener clickListener;

    public StudentAdapter(Context context, int listMode, ArrayList<AssignmentStudentInfoModel> students, StudentClickListener clickListener) {
        this.context =  context;
        this.students = students;
        this.listMode = listMode;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The listener is called without a null check, so the constructor must get a non-null one; the
     * view argument is not used.
     */
    private void onItemClicked(AssignmentStudentInfoModel student, View view) {
        this.clickListener.onStudentSelected(student.getId());
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }

    /**
     * Appends without checking for students already present.
     */
    public void addStudents(ArrayList<AssignmentStudentInfoModel> students) {
        this.students.addAll(students);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {

        AssignmentStudentInfoModel student = students.get(position);

        // Passes the name as well as the image URL to the profile image loader.
        ImageLoader.loadProfileImage(holder.binding.ivStudentImage, student.getImageUrl(), student.getName());
        holder.binding.tvStudentName.setText(student.getName());
        // The answers_counts string is formatted with the value of getAttachments.
        holder.binding.tvAnswerCount.setText(context.getString(R.string.answers_counts, student.getAttachments()));
        // Visibilities are reset on every bind because rows are recycled, so a row that earlier
        // hid its status view shows it again here, and the secondary view is always hidden.
        holder.binding.tvAnswerCount.setVisibility(View.VISIBLE);
        holder.binding.tvStatus.setVisibility(View.VISIBLE);
        holder.binding.secondaryView.setVisibility(View.GONE);
        // Only a late value of 1 shows the late label.
        if(student.getLate() == 1) {
            holder.binding.tvLate.setVisibility(View.VISIBLE);
        } else {
            holder.binding.tvLate.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so that a tap reports the student bound now, not one
        // bound before recycling.
        holder.binding.itemContainer.setOnClickListener(view -> onItemClicked(student, view));

        // Text and colour are set only when a status exists. Otherwise the status view is hidden,
        // and a missing or badly formed colour string makes Color.parseColor
        // throw.
        if(student.getStatus() != null) {
            holder.binding.tvStatus.setText(student.getStatus());
            ImageLoader.setDrawableColor(holder.binding.tvStatus.getBackground(), Color.parseColor(student.getStatusColor()));
        } else {
            holder.binding.tvStatus.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemStudentBinding binding = ItemStudentBinding.inflate(inflater, parent, false);
        return new StudentViewHolder(binding);
    }

    /**
     * Refills the same list instance instead of replacing it, so the list passed to the
     * constructor stays the one the adapter reads.
     */
    public void replaceStudents(ArrayList<AssignmentStudentInfoModel> students) {
        this.students.clear();
        this.students.addAll(students);
        notifyDataSetChanged();
    }

    /**
     * Holds the inflated binding so each bind reaches the row's views directly.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public ItemStudentBinding binding;

        public StudentViewHolder(ItemStudentBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }
    }
}
