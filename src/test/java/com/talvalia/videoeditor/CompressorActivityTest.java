/*
 * Drives CompressorActivity end to end under Robolectric. Each test builds the screen fresh, taps
 * the select button, and gets the storage permission request (code 1) or, once access is granted,
 * the picker launch (code 2). It then hands back a picked file as the picker would and taps
 * compress. Results are checked in three ways: the toasts, the files found by name prefix in the
 * public Pictures or Movies folder, and, for the video test, the compression log. Background work
 * posts to the main looper, so idleUntil pumps it until a condition holds. writeImage and
 * idleUntil are package-visible because SavedResultsTest reuses them.
 */
package com.talvalia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qualezo.transcoder.App;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import protect.videotranscoder.picker.FastScrollerFilePickerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorActivityTest {
    /**
     * Name of the intent extra that the picker reads as the folder to list first; the tests read
     * it back to see where the picker would open.
     */
    private static final String START_PATH = "nononsense.intent.START_PATH";
    /**
     * Both storage permissions; granting them together on the shadow application lets the screen's
     * permission check pass.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private File root;
    private CompressorActivity activity;

    @Before
    public void setUp() {
        // As on a device, the public Movies and Pictures folders lie under the storage root.
        root = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        activity = Robolectric.buildActivity(CompressorActivity.class).setup().get();
    }

    @Test
    public void pickAsksForStorageThenShowsThePickedImageAndStartsNextTimeInItsFolder() throws Exception {
        // Robolectric creates the application class named in the manifest, so this shows that the
        // screen runs under App.
        assertTrue(activity.getApplication() instanceof App);
        activity.findViewById(R.id.selectVideoButton).performClick();
        // Without access, the first tap requests storage permission under code 1 instead of
        // opening the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The grant goes onto the application before the result is delivered, so any later
        // permission check agrees with the granted result.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // With access granted, the picker starts for result under code 2, opening at the storage
        // root.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        assertEquals(root.getPath(), picker.intent.getStringExtra(START_PATH));
        // The image is written after the picker intent is taken but before the picker screen is
        // built, so its first listing already shows DCIM.
        File folder = new File(root, "DCIM");
        writeImage(new File(folder, "photo.png"), 3000, 2000);

        // The user opens the folder, then taps the image.
        FastScrollerFilePickerActivity pickerScreen =
                Robolectric.buildActivity(FastScrollerFilePickerActivity.class, picker.intent).setup().get();
        // Labels are matched as the picker lists them: folders carry a trailing slash, files their
        // bare name.
        tap(pickerScreen, "DCIM/");
        tap(pickerScreen, "photo.png");
        assertEquals(Activity.RESULT_OK, shadowOf(pickerScreen).getResultCode());
        // The picker's result intent is delivered as the answer to the very intent the activity
        // started.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pickerScreen).getResultIntent());

        // The preview is decoded off the UI thread and no wider than its view.
        ImageView preview = activity.findViewById(R.id.imageV);
        idleUntil(() -> preview.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The message shows the actual width if the check fails; a 3000 px wide source must have
        // been scaled down to fit the view.
        assertTrue(shown.getWidth() + " px", shown.getWidth() <= preview.getWidth());
        // The top-left pixel must be the blue of the written file, showing that the picked image
        // is displayed and not some placeholder.
        assertEquals(Color.BLUE, shown.getPixel(0, 0));
        // A second tap opens the picker in DCIM, the folder of the last pick, and no longer at the
        // root.
        activity.findViewById(R.id.selectVideoButton).performClick();
        assertEquals(folder.getPath(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(START_PATH));
    }

    @Test
    public void deniedStorageExplainsAndAsksAgain() {
        activity.findViewById(R.id.selectVideoButton).performClick();
        // A single DENIED entry is enough to send the screen down the explanation path.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.writePermissionExplanation),
                shadowOf(dialog).getMessage().toString());
        // Asking again with access granted in the meantime goes on to the picker.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // In this dialog the negative button is the one that asks again; because access is now
        // granted, it goes straight on to the picker.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click is handled through the main looper, so it must run before the picker
        // launch can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void emptyOrNoPickedFileAsksForAnother() throws Exception {
        // A zero-byte file with an image name: the pick is turned away with a toast and is not
        // kept as the selection.
        File empty = new File(root, "empty.png");
        assertTrue(empty.createNewFile());
        pick(empty);
        assertEquals(activity.getString(R.string.chooserfrist), ShadowToast.getTextOfLatestToast());
        // The compress button then reports that nothing was chosen, showing the empty file was
        // dropped.
        activity.findViewById(R.id.compress_btn).performClick();
        assertEquals(activity.getString(R.string.youdindtchoose), ShadowToast.getTextOfLatestToast());

        // A picker result that holds no file leaves nothing to compress either.
        activity = Robolectric.buildActivity(CompressorActivity.class).setup().get();
        // The earlier pick granted storage on the shared application, so this click on the new
        // screen opens the picker directly.
        activity.findViewById(R.id.selectVideoButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // An empty result intent carries no data Uri, so no file is selected.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.compress_btn).performClick();
        assertEquals(activity.getString(R.string.youdindtchoose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressBeforePickingAsksForAFile() {
        // On a fresh screen nothing is selected, so compress only shows a toast.
        activity.findViewById(R.id.compress_btn).performClick();
        assertEquals(activity.getString(R.string.youdindtchoose), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressImageWritesPngWithLongestSideAtMost1024() throws Exception {
        // A 3000 × 2000 JPEG; the expected output of 750 × 500 keeps the 3:2 ratio at a quarter of
        // the size, with the longest side under 1024.
        pick(writeImage(new File(root, "big.jpg"), 3000, 2000));
        activity.findViewById(R.id.compress_btn).performClick();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Compression runs in the background; the success toast is "compressed--" followed by the
        // output path.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("compressed--"));

        // The output is found by its IMG_COMPRES- prefix and .png suffix, since its full name is
        // not known in advance.
        File output = outputs(pictures, "IMG_COMPRES-", ".png")[0];
        assertEquals("compressed--" + output.getPath(), ShadowToast.getTextOfLatestToast());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which gives width and height without allocating the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), bounds);
        assertEquals(750, bounds.outWidth);
        assertEquals(500, bounds.outHeight);
    }

    @Test
    public void compressVideoWritesHalfSizeMp4AndLogsIt() throws Exception {
        File clip = new File(root, "clip.mp4");
        // jcodec writes a real 25 fps MP4 that the screen can decode.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(clip, 25);
        for (int i = 0; i < 10; i++) {
            Picture frame = Picture.create(64, 48, ColorSpace.RGB);
            // For i from 0 to 9 the fill value runs from -100 to 80 in steps of 20, so each frame
            // differs.
            frame.fill(i * 20 - 100);
            encoder.encodeNativeFrame(frame);
        }
        // finish() completes the MP4 container; without it the clip cannot be read back.
        encoder.finish();
        pick(clip);
        activity.findViewById(R.id.compress_btn).performClick();
        String done = activity.getString(R.string.cmpresscuccs);
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done));

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File[] outputs = outputs(movies, "VID_COMPRES-", ".mp4");
        assertEquals(done + outputs[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The first frame of the output should be 32 × 24, half of the 64 × 48 source in each
        // dimension.
        Picture frame = FrameGrab.createFrameGrab(NIOUtils.readableChannel(outputs[0])).getNativeFrame();
        assertEquals(32, frame.getCroppedWidth());
        assertEquals(24, frame.getCroppedHeight());
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // When the job ends, the bar is left at 100 and hidden.
        assertEquals(100, progress.getProgress());
        assertEquals(ProgressBar.GONE, progress.getVisibility());
        String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "log.txt").toPath()));
        // The regex allows exactly one record (Start, End, Total in whole seconds, then a line of
        // dashes) and nothing before or after it.
        assertTrue(log, log.matches("(?s)Start at: .*\nEnd at: .*\nTotal: \\d+s\n-+\n"));
    }

    @Test
    public void compressFileThatIsNoVideoOrImageFails() throws Exception {
        String failed = activity.getString(R.string.failed);
        File photo = new File(root, "photo.jpg");
        // Text under an image name: decoding fails, so the failure toast appears and no PNG is
        // written.
        Files.write(photo.toPath(), "no image here".getBytes());
        pick(photo);
        activity.findViewById(R.id.compress_btn).performClick();
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(0, outputs(pictures, "IMG_COMPRES-", ".png").length);

        File clip = new File(root, "clip.mp4");
        Files.write(clip.toPath(), "no video here".getBytes());
        // Resetting clears the first failure toast; otherwise the second wait would pass at once
        // on the old toast.
        ShadowToast.reset();
        pick(clip);
        activity.findViewById(R.id.compress_btn).performClick();
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        assertEquals(0, outputs(movies, "VID_COMPRES-", ".mp4").length);
    }

    /** Picks a file as the picker hands it back, with storage access granted. */
    private void pick(File file) {
        // Granting first makes the select tap skip the permission request and start the picker.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.selectVideoButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void tap(FastScrollerFilePickerActivity picker, String name) {
        // Rows are found by comparing the adapter's label strings. performItemClick sends the tap
        // to the picker's item handler with position and id both i.
        ListView list = picker.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing label fails the test here, rather than leading to a wrong tap later.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Creates the parent folders, fills the bitmap with solid blue, and writes it as PNG for .png
     * names and JPEG at quality 90 otherwise.
     */
    static File writeImage(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File[] outputs(File folder, String prefix, String suffix) {
        // Lists only the files in the folder whose names match the given prefix and suffix.
        return folder.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(suffix));
    }

    /** Runs the main looper until the condition holds, as background work posts to it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of pumping the looper and sleeping 50 ms, about 30 s, before giving up.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checking once more after the loop makes a timeout fail the test, not pass silently.
        assertTrue(condition.getAsBoolean());
    }
}
