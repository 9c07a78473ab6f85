// Stand-in for droidninja FilePicker's picking screen (not served): opens the system's image picker
// (or document picker) and answers with the picked Uris under FilePicker's keys, SELECTED_PHOTOS or
// SELECTED_DOCS, at most the count it was given.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
    private static final String EXTRA_DOCS = "EXTRA_DOCS";
    private static final String EXTRA_MAX = "EXTRA_MAX";

    static Intent intent(Context context, boolean docs, int maxCount) {
        return new Intent(context, FilePickerActivity.class).putExtra(EXTRA_DOCS, docs).putExtra(EXTRA_MAX, maxCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        boolean docs = getIntent().getBooleanExtra(EXTRA_DOCS, false);
        Intent pick = docs
                ? new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        int max = Math.max(getIntent().getIntExtra(EXTRA_MAX, 1), 1);
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Picks past the maximum count are silently dropped here, whereas FilePicker's own
                // screen stops the user from selecting more than that count in the first place.
                for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String key = getIntent().getBooleanExtra(EXTRA_DOCS, false) ? KEY_SELECTED_DOCS : KEY_SELECTED_MEDIA;
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, uris));
        }
        finish();
    }
}
