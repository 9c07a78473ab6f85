package co.valmera.app.ui.base;

import android.os.Parcelable;

/**
 * An item that a list picker shows and the user can select: an id, a label and a selection flag.
 */
public interface Selectable extends Parcelable {

    String getItemId();

    String getItemName();

    boolean isSelected();

    void setIsSelected(boolean isSelected);
}
