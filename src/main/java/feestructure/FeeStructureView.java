package feestructure;

import co.valmera.app.data.model.payments.structure.FeeStructure;
import java.util.ArrayList;
import mvp.BaseView;

/** What the fee structure screens (StructureInstallmentsActivity, FeeStructureActivity, StructuresSettingsActivity) are told. */
public interface FeeStructureView extends BaseView {
    default void onFeeStructureAdded(FeeStructure feeStructure) {
    }

    default void onFeeStructureUpdated(FeeStructure feeStructure) {
    }

    default void onFeeStructuresLoaded(ArrayList<FeeStructure> structures) {
    }
}
