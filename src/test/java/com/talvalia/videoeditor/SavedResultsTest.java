/*
 * Tests the saved-results screens. The compress screen's menu opens Saved_Video_Compress. Its two
 * images, and the two on Saved_Video, each start ListviewActivityData with a different "keyoutput"
 * extra. With "1" the list shows the files in the public Movies folder, and with "4" those in
 * Pictures. A tap on a row views the file through a FileProvider content Uri. A long press offers
 * delete or share. The list helper builds and lays out that screen for a given key.
 */
package com.talvalia.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SavedResultsTest {
    private File movies;

    @Before
    public void setUp() throws Exception {
        // As on a device, the public folders lie under the storage root that FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Files written by write() go here, which is the folder listed for key "1".
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // FileProvider keeps the roots of an earlier test's storage in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, hence setAccessible and get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void compressScreenMenuOpensSavedResultsWhoseImagesListMoviesAndPictures() {
        Activity compressor = Robolectric.buildActivity(CompressorActivity.class).setup().get();
        // RoboMenu collects the items inflated by onCreateOptionsMenu, so findItem works without
        // an action bar.
        Menu menu = new RoboMenu(compressor);
        compressor.onCreateOptionsMenu(menu);
        compressor.onOptionsItemSelected(menu.findItem(R.id.saved_audio_video));
        Intent saved = shadowOf(compressor).getNextStartedActivity();
        assertEquals(Saved_Video_Compress.class.getName(), saved.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(Saved_Video_Compress.class, saved).setup().get();
        // The two images on this screen open the list with keys "3" and "4".
        assertEquals("3", keyoutputOnTap(screen, R.id.imageView));
        assertEquals("4", keyoutputOnTap(screen, R.id.imageView1));
    }

    @Test
    public void savedResultsEntryImagesListMoviesAndMusic() {
        Activity screen = Robolectric.buildActivity(Saved_Video.class).setup().get();
        // On this screen the keys are "1" and "2".
        assertEquals("1", keyoutputOnTap(screen, R.id.imageView));
        assertEquals("2", keyoutputOnTap(screen, R.id.imageView1));
    }

    @Test
    public void listShowsOneRowPerPlainFile() throws Exception {
        File first = write("first.mp4");
        File second = write("second.mp4");
        // A subfolder next to the files must not get its own row.
        assertTrue(new File(movies, "folder").mkdir());
        RecyclerView list = list("1");

        assertEquals(2, list.getAdapter().getItemCount());
        Set<String> rows = new HashSet<>();
        // Rows are collected as a set because the order of the listing is not fixed. Each row
        // shows the name and the Date text of its last-modified time.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.textv) + " " + text(row, R.id.lastDate));
        }
        Set<String> expected = new HashSet<>();
        for (File f : new File[]{first, second}) {
            expected.add(f.getName() + " " + new Date(f.lastModified()));
        }
        assertEquals(expected, rows);
    }

    @Test
    public void emptyFolderSaysNothingIsSavedYet() {
        // Key "3" with nothing saved leads to the yetnocreated toast.
        list("3");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yetnocreated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesListShowsALargePhotoScaledDownToItsRow() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A 3000 × 2000 PNG, larger than any row, so scaling can be seen.
        CompressorActivityTest.writeImage(new File(pictures, "photo.png"), 3000, 2000);
        ImageView image = list("4").getChildAt(0).findViewById(R.id.video_link);
        // Glide decodes off the UI thread and posts the result to it.
        CompressorActivityTest.idleUntil(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The decoded bitmap must be no wider than its row's image view.
        assertTrue(shown.getWidth() + " px", shown.getWidth() <= image.getWidth());
    }

    @Test
    public void tapOpensTheFileThroughTheProvider() throws Exception {
        write("clip.mp4");
        RecyclerView list = list("1");
        list.getChildAt(0).performClick();

        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening uses a content Uri of the app's provider, not a file Uri, together with an
        // explicit video/mp4 type.
        assertProviderUri(open.getData());
        assertEquals("video/mp4", open.getType());
    }

    @Test
    public void longPressDeletesTheFileAndItsRow() throws Exception {
        write("first.mp4");
        write("second.mp4");
        RecyclerView list = list("1");
        // Which file comes first is not fixed, so the name is read from the row that is pressed.
        View row = list.getChildAt(0);
        String name = text(row, R.id.textv);
        AlertDialog dialog = longPress(row);

        // Positive is delete: the file goes from disk and the adapter shrinks to one row, leaving
        // the other file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(movies, name).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(new File(movies, name.equals("first.mp4") ? "second.mp4" : "first.mp4").exists());
    }

    @Test
    public void longPressSharesTheFileInAChooser() throws Exception {
        write("clip.mp4");
        RecyclerView list = list("1");
        AlertDialog dialog = longPress(list.getChildAt(0));

        // Negative is share: a chooser wrapping an ACTION_SEND with the file's content Uri as
        // EXTRA_STREAM; the file stays on disk.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(movies, "clip.mp4").exists());
    }

    @Test
    public void onAndroid7TapAndShareStillUseTheProvider() throws Exception {
        write("clip.mp4");
        RecyclerView list = list("1");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        try {
            list.getChildAt(0).performClick();
            assertProviderUri(shadowOf((Activity) list.getContext()).getNextStartedActivity().getData());
            longPress(list.getChildAt(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent chooser = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertProviderUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // Restoring the real level keeps the change from leaking into later tests in the same
            // process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String keyoutputOnTap(Activity screen, int image) {
        screen.findViewById(image).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Every image must target the list screen; only the key differs.
        assertEquals(ListviewActivityData.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("keyoutput");
    }

    private RecyclerView list(String keyoutput) {
        Intent intent = new Intent().putExtra("keyoutput", keyoutput);
        // visible() attaches the window, and idling runs posted work, so the RecyclerView has laid
        // out its child rows before getChildAt is used.
        Activity screen = Robolectric.buildActivity(ListviewActivityData.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.listview);
    }

    private File write(String name) throws Exception {
        File file = new File(movies, name);
        // The content is the file name, so no file is empty.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    private static AlertDialog longPress(View row) {
        // performLongClick returns true only if a long-click listener handled the press. The
        // dialog it opens must carry the choosr message.
        assertTrue(row.performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choosr), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void assertProviderUri(Uri uri) {
        assertEquals("content", uri.getScheme());
        // The provider authority the app's FileProvider is declared under.
        assertEquals("com.talvalia.videoeditor.provider", uri.getAuthority());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
