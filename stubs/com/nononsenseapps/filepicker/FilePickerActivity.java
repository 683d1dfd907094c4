// Stand-in for the NoNonsense file picker library, which no registry here serves. Lists the
// folder named by the nononsense.intent.START_PATH extra, with ".." first to go up; a tap on a
// folder opens it, a tap on a file finishes with RESULT_OK and the file's Uri as the result data.
package com.nononsenseapps.filepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends ListActivity {
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(new File(getIntent().getStringExtra("nononsense.intent.START_PATH")));
    }

    private void show(File folder) {
        setTitle(folder.getPath());
        entries.clear();
        List<String> names = new ArrayList<>();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                entries.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        File picked = entries.get(position);
        if (picked.isDirectory()) {
            show(picked);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            finish();
        }
    }
}
