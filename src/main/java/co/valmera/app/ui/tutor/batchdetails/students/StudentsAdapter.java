/*
 * Binds one list of StudentBaseModel rows to either the join-request layout or the student layout,
 * chosen for the whole list by listType. The adapter keeps the list reference it is given, and
 * clearStudents and addStudents change that same list. Request rows report approve and reject
 * through RequestActionListener. Student rows report an avatar tap through StudentSelectListener,
 * and a row tap and the action button through StudentClickListener. isReadOnly and showActions are
 * read at bind time to decide the status label and the action button.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import utils.AppConstants;
import utils.ImageLoader;

import databinding.ItemStudentBinding;
import databinding.ItemStudentRequestBinding;

public class StudentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, which this adapter mutates.
     */
    public ArrayList<StudentBaseModel> students;
    public Context context;
    /**
     * setReadOnly redraws every row; setShowActions does not, so it affects only rows bound
     * afterwards.
     */
    public boolean isReadOnly = false, showActions = false;
    /**
     * 99 selects the join-request layout; any other value selects the student layout.
     */
    public int listType;

    public StudentSelectListener studentSelectListener;
    public StudentClickListener studentClickListener;
    public RequestActionListener requestActionListener;

    public StudentsAdapter(Context context, ArrayList<StudentBaseModel> students, int listType) {
        this.context = context;
        this.students = students;
        this.listType = listType;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // getItemViewType returns 99 only for request lists, so each list inflates a single holder
        // type.
        if (viewType == 99) {
            ItemStudentRequestBinding binding = ItemStudentRequestBinding.inflate(inflater, parent, false);
            return new RequestViewHolder(binding);
        } else {
            ItemStudentBinding binding = ItemStudentBinding.inflate(inflater, parent, false);
            return new StudentViewHolder(binding);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // list type 99 shows join requests, every other list shows students
        if (listType == 99)
            return 99;
        else return 98;
    }

    public void clearStudents() {
        students.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Request rows show only the avatar and name; student rows also get a status label and
        // action button.
        StudentBaseModel mStudentBaseModel = students.get(position);
        if (holder.getItemViewType() == 99) {
            RequestViewHolder requestViewHolder = (RequestViewHolder) holder;
            // The image URL is loaded with a drawable built from the name and a fixed color as the
            // fallback.
            ImageLoader.loadImage(requestViewHolder.binding.ivProfile, mStudentBaseModel.getImageUrl(), ImageLoader.getNameDrawable(mStudentBaseModel.getName(), "#1e88f5"));
            requestViewHolder.binding.tvName.setText(mStudentBaseModel.getName());
        } else {
            StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            ImageLoader.loadImage(studentViewHolder.binding.ivProfile, mStudentBaseModel.getImageUrl(), ImageLoader.getNameDrawable(mStudentBaseModel.getName(), "#1e88f5"));
            studentViewHolder.binding.tvName.setText(mStudentBaseModel.getName());
            if (isReadOnly) {
                studentViewHolder.binding.tvStatus.setVisibility(View.GONE);
            } else {
                // Not signed up (0): the label always shows, reading "on sms" or "on sms inactive"
                // by the active flag. Signed up: it is hidden when active and reads "inactive"
                // otherwise. With a null active flag only the visibility set above is applied, so
                // a recycled row keeps its previous text.
                if (mStudentBaseModel.getSignedUp() == 0) {
                    studentViewHolder.binding.tvStatus.setVisibility(View.VISIBLE);
                    if (mStudentBaseModel.getIsStudentActive() != null) {
                        if (mStudentBaseModel.getIsStudentActive() == AppConstants.YesNo.YES.getValue()) {
                            studentViewHolder.binding.tvStatus.setText(R.string.on_sms);
                        } else {
                            studentViewHolder.binding.tvStatus.setText(R.string.on_sms_inactive);
                        }
                    }
                } else {
                    if (mStudentBaseModel.getIsStudentActive() != null) {
                        if (mStudentBaseModel.getIsStudentActive() == AppConstants.YesNo.YES.getValue()) {
                            studentViewHolder.binding.tvStatus.setVisibility(View.GONE);
                        } else {
                            studentViewHolder.binding.tvStatus.setVisibility(View.VISIBLE);
                            studentViewHolder.binding.tvStatus.setText(R.string.inactive);
                        }
                    }
                }
            }

            // The action button needs showActions and not read-only.
            if (showActions && !isReadOnly) {
                studentViewHolder.binding.btnAction.setVisibility(View.VISIBLE);
            } else {
                studentViewHolder.binding.btnAction.setVisibility(View.GONE);
            }

            // Captures the bound model, so the click reports the row as it was at bind time.
            studentViewHolder.binding.btnAction.setOnClickListener(v -> onItemClicked(mStudentBaseModel, v));
        }
    }

    private void onItemClicked(StudentBaseModel studentBaseModel, View view) {
        // Forwards to onStudentClick only while showActions is still true at click time.
        if (showActions) studentClickListener.onStudentClick(studentBaseModel);
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setStudentSelectListener(StudentSelectListener studentSelectListener) {
        this.studentSelectListener = studentSelectListener;
    }

    public void setReadOnly(boolean readOnly) {
        this.isReadOnly = readOnly;
        notifyDataSetChanged();
    }

    public void setRequestActionListener(RequestActionListener requestActionListener) {
        this.requestActionListener = requestActionListener;
    }

    public void setStudentClickListener(StudentClickListener studentClickListener) {
        this.studentClickListener = studentClickListener;
    }

    public interface StudentClickListener {
        void onStudentClick(StudentBaseModel student);

        void onStudentAction(StudentBaseModel student);
    }

    public interface RequestActionListener {
        void onReject(StudentBaseModel request);

        void onApprove(StudentBaseModel request);
    }

    public void addStudents(ArrayList<StudentBaseModel> students) {
        // Appends after the existing rows and redraws the whole list.
        this.students.addAll(students);
        notifyDataSetChanged();
    }

    public interface StudentSelectListener {
        void onStudentSelected(StudentBaseModel student);
    }

    /**
     * Click handlers are attached once here; the row is looked up at click time, so it follows
     * moves. A position of -1 is ignored.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {

        public ItemStudentRequestBinding binding;

        public RequestViewHolder(ItemStudentRequestBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.btnReject.setOnClickListener(this::onRejectClicked);
            binding.btnApprove.setOnClickListener(this::onApproveClicked);
        }

        private void onRejectClicked(View view) {
            rejectStudent();
        }

        private void onApproveClicked(View view) {
            approveStudent();
        }

        public void rejectStudent() {
            if (requestActionListener != null && getAdapterPosition() != -1) {
                requestActionListener.onReject(students.get(getAdapterPosition()));
            }
        }

        public void approveStudent() {
            if (requestActionListener != null && getAdapterPosition() != -1) {
                requestActionListener.onApprove(students.get(getAdapterPosition()));
            }
        }
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        public ItemStudentBinding binding;

        /**
         * An avatar tap goes to the select listener; a tap anywhere else on the row goes to
         * onStudentAction.
         */
        public StudentViewHolder(ItemStudentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.ivProfile.setOnClickListener(this::onSelectClicked);
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onSelectClicked(View view) {
            if (studentSelectListener != null && getAbsoluteAdapterPosition() != -1) {
                // Like the other handlers, a position of -1 (a row being removed or rebound) is
                // ignored.
                studentSelectListener.onStudentSelected(students.get(getAbsoluteAdapterPosition()));
            }
        }

        private void onItemClicked(View view) {
            if (studentClickListener != null && getAbsoluteAdapterPosition() != -1) {
                studentClickListener.onStudentAction(students.get(getAbsoluteAdapterPosition()));
            }
        }
    }
}
