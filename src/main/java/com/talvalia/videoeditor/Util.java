package com.talvalia.videoeditor;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Shared helpers: the compression log and the interstitial ad that the saved-results screens show.
 */
public class Util {
    static InterstitialAd mInterstitialAd;

    /**
     * Creates the shared interstitial and starts loading it; the screens show it only once loaded.
     */
    static void loadInterstitialAd(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Appends text to the compression log, log.txt in the app's external files folder.
     */
    static void writeFile(Context context, String text) {
        try (FileWriter writer = new FileWriter(new File(context.getExternalFilesDir(null), "log.txt"), true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("Util", "Could not write the compression log", e);
        }
    }

    /**
     * Closes one compression record of the log with a separator line.
     */
    static void writeFile(Context context) {
        writeFile(context, "--------------------\n");
    }
}
