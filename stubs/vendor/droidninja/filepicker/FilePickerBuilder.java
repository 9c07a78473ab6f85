// Stand-in for droidninja FilePicker (com.droidninja:filepicker, not served): FilePickerBuilder as
// the app calls it. pickPhoto and pickFile open FilePickerActivity (over the system's image and
// document pickers) with FilePicker's request codes; it answers as FilePicker does.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sort.SortingTypes;

public class FilePickerBuilder {
    public static final int REQUEST_CODE_PHOTO = 233;
    public static final int REQUEST_CODE_DOC = 234;

    private int maxCount = 1;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selectedFiles) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes sortingType) {
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    public void pickPhoto(Activity activity) {
        activity.startActivityForResult(FilePickerActivity.intent(activity, false, maxCount), REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        activity.startActivityForResult(FilePickerActivity.intent(activity, true, maxCount), REQUEST_CODE_DOC);
    }
}
