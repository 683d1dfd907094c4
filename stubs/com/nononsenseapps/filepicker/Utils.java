// Stand-in for the NoNonsense file picker library, which no registry here serves: reads the
// result that FilePickerActivity returns.
package com.nononsenseapps.filepicker;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** The picked file's Uri as a list, empty when the result holds none. */
    public static List<Uri> getSelectedFilesFromResult(Intent data) {
        List<Uri> files = new ArrayList<>();
        if (data != null && data.getData() != null) {
            files.add(data.getData());
        }
        return files;
    }

    public static File getFileForUri(Uri uri) {
        return new File(uri.getPath());
    }
}
