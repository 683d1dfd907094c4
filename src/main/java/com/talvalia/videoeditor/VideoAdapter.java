/*
 * RecyclerView adapter that lists files from three parallel lists of paths, names and dates that
 * the caller owns. Each row shows the name and date and a Glide-loaded preview. A tap opens the
 * file in another app through an ACTION_VIEW intent. A long press offers cancel, delete or share,
 * and delete removes the entry from all three lists at one index. File Uris are used below API 24
 * and FileProvider content Uris from API 24 on.
 */
package com.talvalia.videoeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private Context context;
    /**
     * The three lists are parallel: index i of each describes the same file, so they must stay the
     * same length.
     */
    ArrayList<String> listofFileName;
    ArrayList<String> listofFilesPath;
    ArrayList<String> lastDate;
    String chooser;
    /**
     * Matched as a lowercase name suffix by isImage, so "Photo.JPG" matches "jpg".
     */
    private final String[] okFileExtensions =  new String[] {"jpg", "png","jpeg"};


    /**
     * The lists are stored by reference, so the removals on delete also change the caller's lists.
     */
    public VideoAdapter(Context context,
                        ArrayList<String> listofFilesPath,
                        ArrayList<String> listofFileName,
                        ArrayList<String> lastDate,
                        String chooser) {

        this.context = context;
        this.listofFileName= listofFileName;
        this.listofFilesPath= listofFilesPath;
        this.lastDate= lastDate;
        this.chooser= chooser;


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_list_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,  final int position) {

        viewHolder.textViewItemDescription .setText(listofFileName.get(position));
        viewHolder.lastDateView.setText(lastDate.get(position));

        // A null chooser would throw here. For "2" an audio background sits behind whatever Glide
        // draws.
        if (chooser.equals("2")){
            viewHolder.preview.setBackgroundResource(R.drawable.audio_intro);
        }
        // Every file is loaded through Glide from a file Uri, which decodes off the UI thread and
        // scales a large photo down to the row image.
        Glide.with(context)
                .load(Uri.fromFile(new File(listofFilesPath.get(position))))
                .into(viewHolder.preview);


        // The position is captured at bind time. This stays correct only because delete calls
        // notifyDataSetChanged, which rebinds every row with fresh positions.
        viewHolder.mainLayout.setOnClickListener(view -> {

                openFile(listofFilesPath.get(position));

        });


        // Because the dialog is not cancelable, back and outside taps do nothing and one of the
        // three buttons must be chosen. Returning true consumes the long press so the tap handler
        // does not also fire.
        viewHolder.mainLayout.setOnLongClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.choosr))
                    .setCancelable(false)
                    .setNeutralButton(context.getString(R.string.can), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(context.getString(R.string.det), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The return value of delete is ignored, so the row is dropped from all three
                    // lists at the same index whether or not the file is removed.
                    new File(listofFilesPath.get(position)).delete();
                    listofFileName.remove(position);
                    listofFilesPath.remove(position);
                    lastDate.remove(position);
                    // A full refresh rather than an item removal so every remaining row rebinds
                    // with its shifted position.
                    notifyDataSetChanged();
                    dialog.cancel();
                }
            }).setNegativeButton(context.getString(R.string.share), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    shareFile(new File(listofFilesPath.get(position)));
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

       return true;
        });




    }

    /**
     * From API 24, which rejects file Uris, a FileProvider content Uri is shared instead; the
     * authority string must match the provider declared in the manifest. The MIME type is guessed
     * from the name alone.
     */
    final void shareFile(File file)  {
        // Both branches guess the type from the file name, and only the Uri scheme differs.
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context, "com.talvalia.videoeditor.provider", file);
            intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {

            Uri fileUri = Uri.fromFile(file);
            intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);

        }
        // Wrapping in a chooser makes the app picker appear on each share.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.sharefile)));
    }

    /**
     * Returns true as soon as one extension in okFileExtensions matches, and false when none does.
     */
    public  boolean isImage(File file)
    {
        for (String extension : okFileExtensions) {
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public void openFile(String filename){
        Log.e("Click ", "yo");

            try {

                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filename);
                // The read grant lets the receiving app open the content Uri. Without it, a
                // FileProvider Uri can't be read on API 24 and up.
                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri fileUri;
                String extension;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    fileUri = FileProvider.getUriForFile(context, "com.talvalia.videoeditor.provider", file);
                    // The extension is taken from the Uri string and then mapped to a MIME type.
                    // An unknown extension gives a null type, so the intent is sent with a null
                    // type.
                    extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                    Log.e("fileUri ", "2" + fileUri);
                    Log.e("extension ", "1" + extension);
                }else {

                    fileUri = Uri.fromFile(file);
                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    Log.e("Click ", "2" + fileUri);

                }

                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                openIntent.setDataAndType(fileUri,mimetype);

                Log.e("mimetype ", ""+mimetype);
                context.startActivity(openIntent);

                Log.e("Click 1", "Sucess");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    @Override
    public int getItemCount() {
        // The row count comes from the names list alone, which is why the three lists must match
        // in length.
        return listofFileName.size();
    }
    /**
     * Looks up each row's four views once when the row is inflated, so binding does no view
     * searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView preview;
        TextView textViewItemDescription,lastDateView;
        LinearLayout mainLayout;

        public ViewHolder(View itemView){
            super(itemView);
            preview=itemView.findViewById(R.id.video_link);
            textViewItemDescription = itemView.findViewById(R.id.textv);
            lastDateView = itemView.findViewById(R.id.lastDate);
            mainLayout = itemView.findViewById(R.id.mainLyaout);

        }
    }
}
