/*
 * Shows the files of one public media folder in a list. The "keyoutput" extra chooses the folder:
 * "1" and "3" pick Movies, "2" picks Music and "4" picks Pictures. Each plain file adds its path,
 * name and modification date to three parallel lists at the same index. The VideoAdapter receives
 * these lists together with the key.
 */
package com.talvalia.videoeditor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ListviewActivityData extends AppCompatActivity
{
    private File outputDir;
    private ArrayList<String> listofFilesPath;
    private ArrayList<String> listofFileName;
    private ArrayList<String> lastDate;
    private String chooser;
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager rvLayoutManager;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.list);

        recyclerView = findViewById(R.id.listview);
        rvLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(rvLayoutManager);
        listofFileName = new ArrayList<>();
        listofFilesPath = new ArrayList<>();
        lastDate = new ArrayList<>();
        // Callers must start this activity with a "keyoutput" string extra, since it is read with
        // no fallback.
        chooser = getIntent().getExtras().getString("keyoutput");
        Log.e("chooser-",chooser);
        if (chooser.equals("1")      )
        {
            outputDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        }
        else if (chooser.equals("2")      )
        {
            outputDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            Log.e("outputDir-",outputDir.getAbsolutePath());
        }
        else if (chooser.equals("3")      )
        {
            outputDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        }
        else if (chooser.equals("4")      )
        {
            outputDir = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES);

        }
        File[] files = outputDir.listFiles();
        // A null listing and an empty folder end the same way, with a toast and no list.
        if (files == null)
        {
            Toast.makeText(getApplicationContext(),getString(R.string.yetnocreated), Toast.LENGTH_LONG).show();
        }
      else   if (files.length == 0)
        {
            Toast.makeText(getApplicationContext(),getString(R.string.yetnocreated), Toast.LENGTH_LONG).show();
        }
        else
        {
            for (File f : outputDir.listFiles()) {

                // Subfolders are skipped in all three lists together, so they stay aligned index
                // by index.
                if (!f.isDirectory()) {

                    listofFilesPath.add(f.getAbsolutePath());
                    listofFileName.add(f.getName());
                    Date lastModDate = new Date(f.lastModified());
                    Log.e("File last :", lastModDate.toString());
                    // The date is stored as Date.toString text, so it reaches the adapter already
                    // formatted.
                    lastDate.add(lastModDate.toString());

                }
                adapter = new VideoAdapter(this, listofFilesPath,
                        listofFileName, lastDate, chooser);
                recyclerView.setAdapter(adapter);
            }
            // Reversed once, after all files are in; the adapter holds these same lists.
            Collections.reverse(listofFileName);
            Collections.reverse(listofFilesPath);
            Collections.reverse(lastDate);
        }
    }

}
