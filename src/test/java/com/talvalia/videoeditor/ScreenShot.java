/*
 * Renders the launcher screen's decor view into an ARGB bitmap of the same size and saves it as a
 * PNG, printing its absolute path. It asserts nothing, so it passes whenever drawing and writing
 * succeed.
 */
package com.talvalia.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the launcher screen in Robolectric and writes its window to target/screen.png.
 * Run with: mvn -q test -Dtest=ScreenShot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShot {
    @Test
    public void writeScreen() throws Exception {
        View window = Robolectric.buildActivity(CompressorActivity.class).setup().get().getWindow().getDecorView();
        // The size comes from the laid-out window, which setup() has measured.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + screen.getAbsolutePath());
    }
}
