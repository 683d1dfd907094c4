package protect.videotranscoder.picker;

import android.os.Bundle;

import com.nononsenseapps.filepicker.FilePickerActivity;

/**
 * The file picker with fast scrolling turned on, for folders that hold many files.
 */
public class FastScrollerFilePickerActivity extends FilePickerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setFastScrollEnabled(true);
    }
}
