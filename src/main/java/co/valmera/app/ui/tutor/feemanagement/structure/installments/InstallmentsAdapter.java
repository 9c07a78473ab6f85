/*
 * Lists a fee structure's instalments, one card each, showing the amount, trigger, trigger value,
 * and the tax and total worked out from the structure's tax type and rate. Tapping a card hands
 * the listener a new instalment built from that row, along with its position and the EZ EMI flag.
 * When the edited instalment comes back, updateInstallment folds it into the item at that index
 * and redraws. getTotalAmount sums the list so the owning screen can refresh the structure amount.
 */
package co.valmera.app.ui.tutor.feemanagement.structure.installments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.payments.structure.StructureInstalment;

import java.util.ArrayList;
import java.util.Locale;

import utils.AppConstants;

import databinding.ItemInstallmentBinding;

public class InstallmentsAdapter extends RecyclerView.Adapter<InstallmentsAdapter.InstallmentViewHolder> {

    /**
     * The list supplied by the owner; updateInstallment changes its items in place.
     */
    public ArrayList<StructureInstalment> instalments;
    public LayoutInflater inflater;
    public InstallmentEditListener listener;
    public float taxValue;
    public int taxType;
    public int ezEmiAllowed;

    public InstallmentsAdapter(ArrayList<StructureInstalment> instalments, Context context, int taxType, float taxValue, InstallmentEditListener listener,int ezEmiAllowed) {
        this.taxType = taxType;
        this.taxValue = taxValue;
        this.instalments = instalments;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.ezEmiAllowed = ezEmiAllowed;
    }

    @NonNull
    @Override
    public InstallmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstallmentViewHolder(ItemInstallmentBinding.inflate(inflater, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.instalments.size();
    }

    /**
     * Plain sum of the raw amounts without tax; an empty list gives 0. Example: 1000 and 2500.5
     * give 3500.5.
     */
    public double getTotalAmount() {
        double total = 0d;
        for (StructureInstalment item : instalments) {
            total = total + item.getAmount();
        }
        return total;
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onBindViewHolder(final InstallmentViewHolder holder, int position) {
        StructureInstalment instalment = instalments.get(position);
        // Titles count from 1, so position 0 is shown as instalment 1.
        holder.binding.tvInstallmentTitle.setText(String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.installment_d), position + 1));
        holder.binding.tvAmount.setText(String.format(Locale.getDefault(), "%.2f", instalment.getAmount()));
        holder.binding.tvTrigger.setText(AppConstants.InstalmentTrigger.valueOfTrigger(instalment.getTrigger()).getName());
        holder.binding.tvTriggerValue.setText(String.valueOf(instalment.getTriggerValue()));

        if (taxType == AppConstants.TaxType.NO_TAX.getValue()) {
            holder.binding.tvTaxAmount.setText("0");
            holder.binding.tvTotalAmount.setText(String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.total_amount_2f), instalment.getAmount()));
            holder.binding.tvTaxLabel.setText(holder.itemView.getContext().getString(R.string.tax_amount));
        } else if (taxType == AppConstants.TaxType.FEES_INCLUDING_TAX.getValue()) {
            holder.binding.tvTaxAmount.setText(holder.itemView.getContext().getString(R.string.taxes_included));
            holder.binding.tvTotalAmount.setText(String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.total_amount_2f), instalment.getAmount()));
            holder.binding.tvTaxLabel.setText(R.string.tax_amount_inc);
        } else if (taxType == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            // Same formula as the edit screen: at rate 18, an amount of 500 shows a tax of 90.00
            // and a total of 590.00 through the total_amount_2f string.
            holder.binding.tvTaxAmount.setText(String.format(Locale.getDefault(), "%.2f", (taxValue / 100) * instalment.getAmount()));
            holder.binding.tvTotalAmount.setText(String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.total_amount_2f), instalment.getAmount() + Float.parseFloat(String.format(Locale.US, "%.2f", (taxValue / 100) * instalment.getAmount()))));
            holder.binding.tvTaxLabel.setText(R.string.tax_amount_exc);
        }

        // shown only when EZ EMI is allowed
        if(ezEmiAllowed == 1){
            holder.binding.layoutEzEmi.setVisibility(View.VISIBLE);
        }else{
            holder.binding.layoutEzEmi.setVisibility(View.GONE);
        }

        // installement click listener
        holder.binding.layoutInstallment.setOnClickListener(view -> onInstallmentClicked(instalment, holder, view));

    }

    private void onInstallmentClicked(StructureInstalment instalment, InstallmentViewHolder holder, View view) {
        // getAdapterPosition is read at click time, so the index is the row's current position.
        // The instalment sent is newly constructed from the item rather than being the list's item
        // itself.
        listener.onEditInstallment(new StructureInstalment(instalment), holder.getAdapterPosition(), ezEmiAllowed);
    }

    /**
     * Merges the edited values into the existing item through updateStructure instead of replacing
     * it. notifyDataSetChanged then redraws every row, titles and tax figures included.
     */
    public void updateInstallment(int index, StructureInstalment installment) {
        instalments.get(index).updateStructure(installment);
        notifyDataSetChanged();
    }

    public interface InstallmentEditListener {
        void onEditInstallment(StructureInstalment installment, int index, int ezEmiAllowed);
    }

    public class InstallmentViewHolder extends RecyclerView.ViewHolder {
        public ItemInstallmentBinding binding;

        public InstallmentViewHolder(ItemInstallmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
