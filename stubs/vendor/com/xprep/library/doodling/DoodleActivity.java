package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xprep.library.doodling.models.SelectedFile;

import java.util.ArrayList;

/**
 * Stand-in for the xprep doodling editor (a private library, not served): it draws nothing and
 * hands the images it was given (extra FILE_PATHS_LIST) back unchanged as EDITED_IMAGE_PATHS.
 */
public class DoodleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SelectedFile> files = getIntent().getParcelableArrayListExtra("FILE_PATHS_LIST");
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EDITED_IMAGE_PATHS", files != null ? files : new ArrayList<>()));
        finish();
    }
}
