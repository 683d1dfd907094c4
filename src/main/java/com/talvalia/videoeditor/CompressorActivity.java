/*
 * Lets the user pick one file through a file-picker screen, preview it, and compress it. Names
 * ending in jpg, jpeg or png go through a downscaling PNG re-encode into the Pictures folder, and
 * any other file goes to a medium-quality MP4 compression into the Movies folder. The select
 * button first obtains storage permission through getPermission, and its callback opens the
 * picker. onActivityResult then stores the chosen file in a field and enables the compress button,
 * which hands that file to one of two background tasks. Two flags, canPick and canCompress, gate
 * the buttons; video progress clears them and the end of the video compression sets them again.
 */
package com.talvalia.videoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nononsenseapps.filepicker.Utils;
import com.qualezo.transcoder.ResultCallbackHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import protect.videotranscoder.picker.FastScrollerFilePickerActivity;

import videocompressor.VideoCompress;

public class CompressorActivity extends AppCompatActivity
{
    /**
     * Opens the file picker once storage permission is in place.
     */
    private ImageButton selectVideoButton;
    private ImageButton compress_btn;
    /**
     * The compress button acts only while this is true. A picker result with a non-empty file sets
     * it, video progress clears it, and the end of a video compression sets it again.
     */
    boolean canCompress;
    /**
     * The picked file, shared between onActivityResult and the compress button; it stays null
     * until a picker result arrives with at least one file.
     */
    private File file;
    private ImageView imageV;
    boolean image_flag;
    /**
     * Set in the video onStart callback and read in onSuccess to report the elapsed seconds.
     */
    private long startTime;
    private long endTime;
    private CircleProgressBar mSolidProgressBar;

    /**
     * The select button opens the picker only while this is true; it starts true, video progress
     * clears it, and video success or failure sets it again.
     */
    boolean canPick;
    /**
     * Matched against the lowercased end of the file name in isImage, without a leading dot.
     */
    private final String[] okFileExtensions = new String[]{"jpg", "png", "jpeg"};
    /**
     * Output folders: compressed images are written into picturesDir and compressed videos into
     * moviesDir.
     */
    private File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    /**
     * Holds the callback across a runtime permission request, from getPermission until
     * onRequestPermissionsResult answers for request code 1.
     */
    private ResultCallbackHandler<Boolean> permissionSuccessCallback;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.compress);



        mSolidProgressBar = findViewById(R.id.progressBar);
        selectVideoButton = findViewById(R.id.selectVideoButton);
        imageV = findViewById(R.id.imageV);

        canCompress = false;
        canPick = true;
        compress_btn = findViewById(R.id.compress_btn);

        // The callback's granted value is not read; reaching the callback at all means permission
        // is in place, so the picker opens.
        selectVideoButton.setOnClickListener(v -> {
            if (canPick)
            {
                getPermission(granted -> {
                    selectFile();
                });
            }
            else
            {
                Toast.makeText(getApplicationContext(),getString(R.string.youdindtchoose), Toast.LENGTH_LONG).show();
                Log.e("here","why");
            }
        });
        compress_btn.setOnClickListener(v -> {
            if (canCompress)
            {

                // The extension test decides the path: an image is re-encoded by decodeFile, and
                // any other file goes to the video compressor.
                if (isImage(file))
                {
                    new ImageCompressTask(file).execute();
                }
                else
                {
                    new VideoCompressTask(file).execute();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(),getString(R.string.youdindtchoose), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Builds the picker intent with a start folder and launches it with request code 2, which
     * onActivityResult checks before reading a result.
     */
    private void selectFile() {

        //Open File Picker
        Intent intent = new Intent(CompressorActivity.this, FastScrollerFilePickerActivity.class);

        // Set these depending on your use case.
        intent.putExtra("nononsense.intent.SINGLE_CLICK", false);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 0);

        // Configure initial directory
        File startPath = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "last-used" and any unknown value leave startPath null, which falls through to the saved
        // picker path below. Only "external" starts at the storage root.
        switch (preferences.getString("fileSearchPath", "last-used")) {
            case "last-used":
                startPath = null;
                break;
            case "external":
                startPath = Environment.getExternalStorageDirectory();
                break;
        }

        // A null startPath uses the folder saved by the last successful pick, or the storage root
        // when nothing was saved yet; the "external" setting also lands on the storage root.
        if (startPath == null) {
            SharedPreferences sp = getSharedPreferences("protect.videoEncoder", MODE_PRIVATE);
            String path = sp.getString("picker-start-path", Environment.getExternalStorageDirectory().getPath());
            startPath = new File(path);
        } else {
            startPath = Environment.getExternalStorageDirectory();
        }

        intent.putExtra("nononsense.intent.START_PATH", startPath.getPath());

        startActivityForResult(intent, 2);


    }
    /**
     * Handles only the picker's request code 2 with RESULT_OK; a cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            List<Uri> files = Utils.getSelectedFilesFromResult(data);

            if (files.size() > 0)
            {

                // Only the first selected file is used, and its parent folder is saved as the next
                // picker start path.
                file =  Utils.getFileForUri(files.get(0));
                Log.e("file-0-",file.getAbsolutePath());
                String parent = file.getParent();
                // save the path
                SharedPreferences sp = getSharedPreferences("protect.videoEncoder", MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("picker-start-path", parent).apply();



                // An empty file is refused with a toast, and the check further down then leaves
                // the compress button disabled.
                if (file.length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.chooserfrist), Toast.LENGTH_LONG).show();
                } else {

                    if (isImage(file))
                    {
                        image_flag = true;
                        // Glide decodes the preview off the UI thread, scaled down to the view,
                        // so a large photo neither stalls the screen nor runs out of memory.
                        Glide.with(getApplicationContext()).load(Uri.fromFile(file)).into(imageV);

                    }
                    else
                    {
                        image_flag = false;

                        Log.e("file-", file.getAbsolutePath());
                        Glide.with(getApplicationContext()).load(Uri.fromFile(file)).into(imageV);
                    }


                }
            }

            // Compress acts only on a picked file that holds data.
            canCompress = file != null && file.length() > 0;
        }
    }
    /**
     * The stamp is formatted once as yyyyMMddHHmmss, so the success toast names the same
     * VID_COMPRES file that was written.
     */
    private void compressVideo(File file)
    {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        VideoCompress.compressVideoMedium(file.getAbsolutePath(),
                moviesDir.getAbsolutePath() + File.separator + "VID_COMPRES-" + stamp + ".mp4", new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                //开始压缩
                startTime = System.currentTimeMillis();
                Util.writeFile(CompressorActivity.this, "Start at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");

            }

            @Override
            public void onSuccess() {
                canCompress = true;
                canPick = true;
                mSolidProgressBar.setVisibility(View.GONE);
                //压缩成功
                endTime = System.currentTimeMillis();
                Util.writeFile(CompressorActivity.this, "End at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                // Integer division truncates to whole seconds: 65900 ms gives "Total: 65s".
                Util.writeFile(CompressorActivity.this, "Total: " + ((endTime - startTime) / 1000) + "s" + "\n");
                Util.writeFile(CompressorActivity.this);
                Toast.makeText(getApplicationContext(),getString(R.string.cmpresscuccs)
                         + moviesDir.getAbsolutePath() + File.separator + "VID_COMPRES-" + stamp + ".mp4" ,Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFail() {
//压缩失败
                mSolidProgressBar.setVisibility(View.GONE);
                // Failure re-enables both buttons, canPick a few lines further down, so the user
                // can retry or pick another file.
                canCompress = true;
                endTime = System.currentTimeMillis();
                Util.writeFile(CompressorActivity.this, "Failed Compress!!!" + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()));
                Toast.makeText(getApplicationContext(),getString(R.string.failed), Toast.LENGTH_LONG).show();

                canPick = true;
            }

            @Override
            public void onProgress(float percent) {
                //进度
                mSolidProgressBar.setVisibility(View.VISIBLE);
                // The float percent is truncated, so 42.9 shows as 42.
                mSolidProgressBar.setProgress((int) percent);
                // Both buttons stay locked for as long as progress keeps arriving.
                canCompress = false;
                canPick = false;
            }
        });

    }
    /**
     * Returns the first configured locale, through getLocales on Android N and newer and the older
     * locale field before that; it only formats the time-of-day lines logged during video
     * compression.
     */
    private Locale getLocale()
    {
        Configuration config = getResources().getConfiguration();
        Locale sysLocale = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }

        return sysLocale;
    }
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch(item.getItemId())
        {
            case R.id.saved_audio_video:


                Intent i = new Intent(CompressorActivity.this,Saved_Video_Compress.class);
                startActivity(i);

                return true;

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Decodes the whole file at full size; returns null for a path that does not exist, and
     * BitmapFactory also yields null for content it cannot decode.
     */
    public static Bitmap bitmapFromFile(String imgPath) {
        File imgFile = new File(imgPath);
        if (imgFile.exists()){
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());        }
        return null;
    }

    /**
     * Case-insensitive suffix test: PHOTO.JPG and pic.png count as images, clip.mp4 does not.
     */
    public boolean isImage(File file
    )
    {
        boolean imageTest = false;
        for (String extension : okFileExtensions) {
            if (file.getName().toLowerCase().endsWith(extension)) {
                imageTest = true;
                break;
            }
        }
        return imageTest;
    }
    /**
     * Runs the callback directly when storage access is already there; otherwise stores it and
     * asks the system with request code 1.
     */
    private void getPermission(ResultCallbackHandler<Boolean> callback) {


        // Before Android M storage permissions are granted at install time, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {

            callback.onResult(true);
            return;
        }

        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionStorage != PackageManager.PERMISSION_GRANTED)
        {

            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }




        // An empty list becomes null, so the null check below covers the case where nothing is
        // missing.
        String[] aryPermissions = permissions.isEmpty() ? null : permissions.toArray(new String[permissions.size()]);
        if (aryPermissions == null || aryPermissions.length <= 0) {

            callback.onResult(true);
            permissionSuccessCallback = null;
            return;
        }

        permissionSuccessCallback = callback;
        ActivityCompat.requestPermissions(this, aryPermissions, 1);

    }

    /**
     * Handles only request code 1 from getPermission. A grant runs and clears the stored callback;
     * a denial shows an explanation whose second button calls getPermission again with the same
     * stored callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
            {   // If request is cancelled, the result arrays are empty.
                // The first grant result decides; when both permissions were requested, that is
                // the write permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionSuccessCallback.onResult(true);
                    permissionSuccessCallback = null;
                } else {
                    new  AlertDialog.Builder(this)
                            .setMessage(R.string.writePermissionExplanation)
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.permissionRequestAgain, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    getPermission(permissionSuccessCallback);
                                }
                            })
                            .show();
                }
                break;
            }
        }
    }
    /**
     * onPreExecute and onPostExecute run on the main thread and show and hide the progress bar
     * around decodeFile, which runs on a worker thread.
     */
    private class ImageCompressTask extends AsyncTask<Void, Void, Void>
    {
        File file;
        public ImageCompressTask(File file)
        {
            this.file = file;
        }
        @Override
        protected void onPreExecute() {
            mSolidProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... voids)
            {
         decodeFile(file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            mSolidProgressBar.setVisibility(View.GONE);
            compress_btn.setVisibility(View.VISIBLE);
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Two passes: the first reads only the dimensions, and the second decodes with a power-of-two
     * sample size that brings the longest side to 1024 or below. The result is written as PNG to
     * the Pictures folder and also returned; null, with a failure toast, when nothing decodes.
     */
    private Bitmap decodeFile(File f)
    {
        Bitmap b = null;

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        FileInputStream fis;
        try {
            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        int IMAGE_MAX_SIZE = 1024;
        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE)
        {
            // Finds the smallest power of two that brings the longest side to 1024 or below: for
            // 4000x3000, 1024/4000 = 0.256, log base 0.5 of that is about 1.97, ceil gives 2 and
            // scale 4, so 1000x750. A longest side of exactly 2048 gives scale 2.
            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                    (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // Without this the second pass would decode at full resolution.
        o2.inSampleSize = scale;
        try {
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e0) {
            e0.printStackTrace();
        }
        // A missing, empty or undecodable file leaves no bitmap to write.
        if (b == null) {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_LONG).show());
            return null;
        }
        Log.d("HEY--", "Width :" + b.getWidth() + " Height :" +
                b.getHeight());

        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        try {
            FileOutputStream out = new FileOutputStream(picturesDir +
                    File.separator + "IMG_COMPRES-" + stamp + ".png");
            // PNG is lossless and ignores the quality argument, so only the smaller dimensions
            // reduce the size.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // decodeFile runs on a worker thread, and a toast needs the main thread.
            runOnUiThread(() -> Toast.makeText(getApplicationContext(),"compressed--" + picturesDir +
                    File.separator + "IMG_COMPRES-" + stamp + ".png",Toast.LENGTH_LONG).show());

        } catch (Exception ea) {

            ea.printStackTrace();
        }

        return b;
    }
    /**
     * doInBackground hands the file to compressVideo; the compression listener callbacks, not this
     * task, drive the progress bar and the button flags.
     */
    private class VideoCompressTask extends AsyncTask<Void, Integer, Void>
    {
        File file;
        public VideoCompressTask(File file)
        {
            this.file = file;
        }
        @Override
        protected Void doInBackground(Void... voids)
            {

          compressVideo(file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            compress_btn.setVisibility(View.VISIBLE);
            super.onPostExecute(aVoid);
        }
    }
}
