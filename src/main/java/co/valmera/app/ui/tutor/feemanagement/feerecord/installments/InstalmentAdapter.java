/*
 * Renders each instalment of a fee record as a row and passes row actions back through
 * OnInstalmentActionListener. Each row is numbered from its position. It shows the discounted
 * amount with tax added by DateUtils2.calculateTotal, using the tax type and percent fixed at
 * construction, along with the formatted due date and the paid or unpaid status. Paid instalments
 * hide edit and delete and show a receipt link unless the record is new. The remarks link appears
 * only when remarks are present. The list belongs to the caller and is only read here.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord.installments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.feerecord.FeeRecordInstalment;

import java.util.ArrayList;
import java.util.Locale;

import databinding.ItemPaymentInstallmentBinding;
import utils.AppConstants;
import utils.CurrencyFormatter;
import utils.DateUtils2;
import utils.DateUtils3;

/**
 * Instalments of a fee record (PaymentsInstallmentsActivity): amount with tax, due date, paid or
 * not. Unpaid ones can be edited or deleted; paid ones offer their receipt; remarks open a sheet.
 */
public class InstalmentAdapter extends RecyclerView.Adapter<InstalmentAdapter.InstalmentViewHolder> {

    private final Context context;
    private final ArrayList<FeeRecordInstalment> instalments;
    /**
     * taxType and taxPercent apply to every row and cannot change, so a different tax needs a new
     * adapter.
     */
    private final int taxType;
    private final float taxPercent;
    private final boolean isNewRecord;
    private OnInstalmentActionListener listener;

    public InstalmentAdapter(Context context, ArrayList<FeeRecordInstalment> instalments, int taxType, float taxPercent, boolean isNewRecord) {
        this.context = context;
        this.instalments = instalments;
        this.taxType = taxType;
        this.taxPercent = taxPercent;
        this.isNewRecord = isNewRecord;
    }

    public void setListener(OnInstalmentActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public InstalmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstalmentViewHolder(ItemPaymentInstallmentBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public int getItemCount() {
        return instalments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InstalmentViewHolder holder, int position) {
        FeeRecordInstalment instalment = instalments.get(position);
        // An instalment counts as paid only when getIsPaid equals YesNo.YES's value; any other
        // value is shown as unpaid, editable and deletable.
        boolean paid = instalment.getIsPaid() == AppConstants.YesNo.YES.getValue();
        // Titles follow list order, not an id: the first row is "instalment 1", and removing a row
        // renumbers the rows after it once they are rebound.
        holder.binding.tvInstalmentTitle.setText(String.format(Locale.getDefault(), context.getString(R.string.installment_d), position + 1));
        holder.binding.tvAmount.setText(CurrencyFormatter.Companion.get().formatAmount(
                String.valueOf(DateUtils2.calculateTotal(instalment.getDiscountedAmount(), taxType, taxPercent))));
        holder.binding.tvDueDate.setText(DateUtils3.formatDate(instalment.getDueDate()));
        holder.binding.tvStatus.setText(paid ? R.string.paid : R.string.unpaid);
        holder.binding.tvInstalmentEdit.setVisibility(paid ? View.GONE : View.VISIBLE);
        holder.binding.tvInstalmentDelete.setVisibility(paid ? View.GONE : View.VISIBLE);
        // A paid row of a new record shows neither edit, delete nor receipt.
        holder.binding.tvReceipt.setVisibility(paid && !isNewRecord ? View.VISIBLE : View.GONE);
        holder.binding.tvRemarks.setVisibility(TextUtils.isEmpty(instalment.getRemarks()) ? View.GONE : View.VISIBLE);
        holder.binding.tvInstalmentEdit.setOnClickListener(v -> {
            // The position is read at click time, so it reflects moves since binding; it can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (listener != null) listener.onEditInstalment(holder.getAdapterPosition(), instalment);
        });
        holder.binding.tvInstalmentDelete.setOnClickListener(v -> {
            if (listener != null) listener.onDeleteInstalment(holder.getAdapterPosition(), instalment);
        });
        holder.binding.tvReceipt.setOnClickListener(v -> {
            if (listener != null) listener.onReceiptClick(holder.getAdapterPosition(), instalment);
        });
        holder.binding.tvRemarks.setOnClickListener(v -> {
            // Only the remarks text is passed, with no position.
            if (listener != null) listener.onRemarksClick(instalment.getRemarks());
        });
    }

    public interface OnInstalmentActionListener {
        void onDeleteInstalment(int position, FeeRecordInstalment instalment);

        void onReceiptClick(int position, FeeRecordInstalment instalment);

        void onRemarksClick(String remarksText);

        void onEditInstalment(int position, FeeRecordInstalment instalment);
    }

    public static class InstalmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * The generated binding gives direct access to the row's views, so binding needs no
         * findViewById.
         */
        public final ItemPaymentInstallmentBinding binding;

        public InstalmentViewHolder(ItemPaymentInstallmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
